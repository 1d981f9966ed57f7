/*
 * Finds each view of a queue row in the inflated source view and stores it in the matching Holder
 * field. It also routes clicks on the row content, the action button and the delete button to the
 * Holder's handlers through debouncing listeners. The constructor must run before any Holder field
 * is read. unbind reverses it by nulling every field and detaching the three listeners; the target
 * field doubles as a guard, so a second unbind throws.
 */
package org.caltetor.app.flex;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zenrirex.widget.RxAwareView;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import org.caltetor.app.R;

public class FlexItemQueue$Holder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views. It is set in the constructor and nulled by unbind, which is
   * how a repeated unbind is detected.
   */
  private FlexItemQueue.Holder target;

  /**
   * Kept here so unbind can still remove the listener after the Holder's own field has been
   * nulled; the same holds for the two fields below.
   */
  private View rootClickView;

  private View actionClickView;

  private View deleteClickView;

  @UiThread
  public FlexItemQueue$Holder_ViewBinding(final FlexItemQueue.Holder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // string names the field in that error.
    target.swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipeRevealLayout, "field 'swipeRevealLayout'", SwipeHorizontalMenuLayout.class);
    // Looked up as a plain View first because the same view is both stored in a field and given a
    // click handler, which is why the description names both.
    view = Utils.findRequiredView(source, R.id.smContentView, "field 'smContentView' and method 'onRootClicked'");
    target.smContentView = Utils.castView(view, R.id.smContentView, "field 'smContentView'", ConstraintLayout.class);
    rootClickView = view;
    // The debouncing listener keeps rapid repeat taps from each reaching onRootClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRootClicked(clicked);
      }
    });
    target.rxAwareView = Utils.findRequiredViewAsType(source, R.id.rxAwareView, "field 'rxAwareView'", RxAwareView.class);
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'ivAvatar'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tvTeacher, "field 'tvTeacher'", TextView.class);
    target.tvMinLeft = Utils.findRequiredViewAsType(source, R.id.tvMinLeft, "field 'tvMinLeft'", TextView.class);
    target.tvDateRelative = Utils.findRequiredViewAsType(source, R.id.tvDateRelative, "field 'tvDateRelative'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAction, "field 'btnAction' and method 'onActionClicked'");
    target.btnAction = Utils.castView(view, R.id.btnAction, "field 'btnAction'", ImageButton.class);
    actionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // onActionClicked takes no argument, so the clicked view is dropped here.
        target.onActionClicked();
      }
    });
    target.circularProgressBar = Utils.findRequiredViewAsType(source, R.id.circularProgressBar, "field 'circularProgressBar'", CircularProgressBar.class);
    target.smMenuViewRight = Utils.findRequiredViewAsType(source, R.id.smMenuViewRight, "field 'smMenuViewRight'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'onDeleteClicked'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ImageButton.class);
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlexItemQueue.Holder target = this.target;
    // Only the first call finds a non-null target; any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRevealLayout = null;
    target.smContentView = null;
    target.rxAwareView = null;
    target.ivAvatar = null;
    target.tvTitle = null;
    target.tvTeacher = null;
    target.tvMinLeft = null;
    target.tvDateRelative = null;
    target.btnAction = null;
    target.circularProgressBar = null;
    target.smMenuViewRight = null;
    target.btnDelete = null;

    // The anonymous listeners capture target, so detaching them stops these views from keeping the
    // Holder reachable.
    rootClickView.setOnClickListener(null);
    rootClickView = null;
    actionClickView.setOnClickListener(null);
    actionClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
  }
}
