/*
 * Dialog for choosing the queue sort order, newest to oldest or oldest to newest, which stores the
 * choice in the app preferences and refreshes the queue. show must be called with the activity
 * first, because onActivityCreated reads preferences through it; the view is inflated in
 * onCreateView and bound in onViewCreated before that.
 */
package org.caltetor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.app.fragment.BaseDialogFragment;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.caltetor.app.media.QueueRepository;

public class DFragmentQueueFilter extends BaseFragment {
  @BindView(R.id.btnClose) ImageButton btnClose;
  @BindView(R.id.radioGroupSort) RadioGroup radioGroupSort;
  @BindView(R.id.radioButtonNewestToOldest) RadioButton radioButtonNewestToOldest;
  @BindView(R.id.radioButtonOldestToNewest) RadioButton radioButtonOldestToNewest;

  private AppActivity activity;

  public void show(AppActivity activity) {
    this.activity = activity;
    // Always shown as a dialog, dismissed by a tap outside it.
    setDisplayMode(BaseDialogFragment.DisplayMode.ALWAYS_DIALOG);
    setDialogTheme(androidx.appcompat.R.style.Theme_AppCompat_Dialog);
    setCanceledOnTouchOutside(true);
    super.show(activity);
  }

  @OnClick void close() {
    dismiss();
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A missing preference counts as newest_oldest; any other stored value selects the
    // oldest-first button.
    if (activity.getApp().getPrefs().queueSortPref.getOrDefault("newest_oldest").equals("newest_oldest")) {
      // The saved choice is checked before the listener is attached, so restoring it neither
      // writes the preference nor refreshes.
      radioGroupSort.check(R.id.radioButtonNewestToOldest);
    } else {
      radioGroupSort.check(R.id.radioButtonOldestToNewest);
    }
    radioGroupSort.setOnCheckedChangeListener((radioGroup, resId) -> {
      String filter = null;
      if (resId == R.id.radioButtonNewestToOldest) {
        filter = "newest_oldest";
      }
      if (resId == R.id.radioButtonOldestToNewest) {
        filter = "oldest_newest";
      }

      if (filter != null) {
        activity.getApp().getPrefs().queueSortPref.set(filter);

        // The refresh runs on the IO scheduler and completes on the main thread; its subscription
        // is added to the activity's disposables, not this dialog's.
        activity.addDisposable(QueueRepository.getInstance(activity).refreshQueue()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe());
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.df_queue_sort, container, false);
  }

  @Override
  public void onDestroyView() {
    // A later onActivityCreated needs show to have set the activity again.
    activity = null;
    super.onDestroyView();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    bindViews(view);
  }

  @NonNull @Override
  public String getFragmentTag() {
    return "DFragmentQueueSort";
  }
}
