/*
 * Loading row for an endless-scroll FlexibleAdapter, whose progress bar shows only in the
 * MORE_TO_LOAD state. bindViewHolder first hides the bar, then updates loadState from the adapter
 * and the payloads. It then either shows the bar, or resets a finished, cancelled or failed state
 * to MORE_TO_LOAD for the next bind. Other code sets the state through setLoadState.
 */
package org.caltetor.app.flex;

import android.animation.Animator;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

public class ProgressItem extends AbstractFlexibleItem<ProgressItem.ProgressViewHolder> {

	public enum LoadState {
		MORE_TO_LOAD,
		DISABLE_ENDLESS,
		NO_MORE_LOAD,
		ON_CANCEL,
		ON_ERROR,
	}

	/**
	 * Starts as MORE_TO_LOAD, so the first bind on an endless adapter with no NO_MORE_LOAD payload
	 * shows the bar.
	 */
	private LoadState loadState = LoadState.MORE_TO_LOAD;

	@Override
	public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, ProgressViewHolder holder, int position, List payloads) {
		holder.progressBar.setVisibility(View.GONE);

		if (!adapter.isEndlessScrollEnabled()) {
			//Adapter not endless: disable endless
			setLoadState(LoadState.DISABLE_ENDLESS);
		} else if (payloads.contains(Payload.NO_MORE_LOAD)) {
			setLoadState(LoadState.NO_MORE_LOAD);
		}

		//Retrieve current state
		switch (loadState) {
			// NO_MORE_LOAD, ON_CANCEL and ON_ERROR keep the bar hidden for this bind and reset to
			// MORE_TO_LOAD. Example: with ON_ERROR set, this bind hides the bar and the state
			// becomes MORE_TO_LOAD, so a later bind with no payload shows the bar again.
			case NO_MORE_LOAD:
				setLoadState(LoadState.MORE_TO_LOAD);
				break;
			// DISABLE_ENDLESS is not reset here. It is applied again on every bind while the
			// adapter is not endless.
			case DISABLE_ENDLESS:
				break;
			case ON_CANCEL:
				setLoadState(LoadState.MORE_TO_LOAD);
				break;
			case ON_ERROR:
				setLoadState(LoadState.MORE_TO_LOAD);
				break;
			default:
				//Show progress bar
				holder.progressBar.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public ProgressViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
		return new ProgressViewHolder(view, adapter);
	}

	public void setLoadState(LoadState state) {
		loadState = state;
	}

	@Override
	public int getLayoutRes() {
		return org.caltetor.app.R.layout.progress_item;
	}

	@Override
	public boolean equals(Object o) {
		// Uses identity equality, so only this same instance matches.
		return this == o;
	}

	static class ProgressViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
		@BindView(com.facebook.login.R.id.progress_bar) ProgressBar progressBar;

		ProgressViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
			super(view, adapter);
			ButterKnife.bind(this, view);
		}

		@Override
		public void scrollAnimators(@NonNull List<Animator> animators, int position, boolean animated) {
			// Each row starts at scale 0 when its scroll animation runs.
			eu.davidea.flexibleadapter.helpers.AnimatorHelper.scaleAnimator(animators, itemView, 0f);
		}
	}
}
