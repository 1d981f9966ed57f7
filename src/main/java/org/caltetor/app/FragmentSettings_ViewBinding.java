/*
 * Attaches the settings fragment's views to its fields and detaches them again. The constructor
 * looks up each view by id in the inflated layout and casts it to the field's type. unbind clears
 * those fields and then lets the base binding clear its own.
 */
package org.caltetor.app;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

public class FragmentSettings_ViewBinding extends AppFragment_ViewBinding {
  private FragmentSettings target;

  @UiThread
  public FragmentSettings_ViewBinding(FragmentSettings target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a mismatched layout fails here instead of later with a null field.
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.btnDownloadManually = Utils.findRequiredViewAsType(source, R.id.btnDownloadManually, "field 'btnDownloadManually'", RadioButton.class);
    target.btnDownloadAuto = Utils.findRequiredViewAsType(source, R.id.btnDownloadAuto, "field 'btnDownloadAuto'", RadioButton.class);
    target.cbWifiOnly = Utils.findRequiredViewAsType(source, R.id.cbWifiOnly, "field 'cbWifiOnly'", CheckBox.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    FragmentSettings target = this.target;
    // Because target is cleared before the fields, a second unbind fails at once with this
    // exception instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraintLayout = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.btnDownloadManually = null;
    target.btnDownloadAuto = null;
    target.cbWifiOnly = null;
    target.tvVersion = null;

    super.unbind();
  }
}
