package app.form.select.item;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;

public abstract class BaseItemHolder extends d.a.a.b_2 {

	public BaseItemHolder(View view, eu.davidea.flexibleadapter.b_2 adapter) {
		super(view, adapter);
	}

	/**
	 * The cast is unchecked; a wrong target type fails with ClassCastException where the result is
	 * assigned.
	 */
	public <T extends View> T findView(@IdRes int id) {
		//noinspection unchecked
		return (T) itemView.findViewById(id);
	}

	/**
	 * Context of the bound view, used to resolve item titles.
	 */
	public Context getItemContext() {
		return itemView.getContext();
	}

	public BaseItemHolder(View view, eu.davidea.flexibleadapter.b_2 adapter, boolean headerViz) {
		super(view, adapter, headerViz);
	}
}
