/*
 * Base view holder for the select list rows, adding a generic findView lookup in the row view and
 * access to the row's context. The three-argument constructor forwards a flag to
 * FlexibleViewHolder, and HeaderHolder uses it with true.
 */
package app.form.select.item;

import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class BaseItemHolder extends FlexibleViewHolder {

	public BaseItemHolder(View view, FlexibleAdapter adapter) {
		super(view, adapter);
	}

	public <T extends View> T findView(@IdRes int id) {
		//noinspection unchecked
		return (T) itemView.findViewById(id);
	}

	public Context getItemContext() {
		return itemView.getContext();
	}

	public BaseItemHolder(View view, FlexibleAdapter adapter, boolean headerViz) {
		super(view, adapter, headerViz);
	}
}
