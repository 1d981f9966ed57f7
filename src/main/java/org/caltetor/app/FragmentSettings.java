/*
 * Shows the download settings screen and keeps its three controls in step with two stored
 * preferences. When the view is ready, onActivityCreated reads the download mode, falling back to
 * "auto", and the Wi-Fi-only flag. It sets the radio buttons and the checkbox to match, and only
 * after that attaches their listeners, so setting the initial state writes nothing back. Each
 * later tap writes the new value straight to the app preferences.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.fragment.BuildInfo;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;

public class FragmentSettings extends AppFragment {
  /**
   * The same string serves as the toolbar title and as the label passed to setScreenInfo.
   */
  @Nullable @Override public String getAnalyticsLabel(Context context) {
    return context.getString(R.string.section_settings);
  }

  @NonNull @Override public String getFragmentName() {
    return "FragmentSettings";
  }

  public static FragmentSettings newInstance() {
    return new FragmentSettings();
  }

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.btnDownloadManually) RadioButton btnDownloadManually;
  @BindView(R.id.btnDownloadAuto) RadioButton btnDownloadAuto;
  @BindView(R.id.cbWifiOnly) CheckBox cbWifiOnly;
  @BindView(R.id.appBarLayout) AppBarLayout appBarLayout;
  @BindView(R.id.constraintLayout) ConstraintLayout constraintLayout;
  @BindView(R.id.tvVersion) TextView tvVersion;

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    toolbar.setTitle(getAnalyticsLabel(getContext()));
    toolbar.setNavigationOnClickListener(view -> handleBackPress());
    tvVersion.setText("Version " + BuildInfo.version);
    setScreenInfo(true, getAnalyticsLabel(getContext()));

    // A stored mode other than "auto" or "manual" leaves both radio buttons unchecked, and through
    // the enabled check below it also leaves the Wi-Fi checkbox disabled.
    String mode = getApp().getPrefs().downloadModePref.getOrDefault("auto");
    boolean wifiOnly = getApp().getPrefs().downloadWifiOnlyPref.getValue();

    btnDownloadAuto.setChecked(mode.equals("auto"));
    btnDownloadManually.setChecked(mode.equals("manual"));
    cbWifiOnly.setChecked(wifiOnly);
    // The checkbox can be used only while auto is selected, and the two mode listeners below keep
    // that rule on every later switch.
    cbWifiOnly.setEnabled(btnDownloadAuto.isChecked());

    // Only the call with isChecked true writes. A button being unchecked stores nothing and leaves
    // the mode to the listener of the button being checked.
    btnDownloadManually.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          getApp().getPrefs().downloadModePref.set("manual");
          cbWifiOnly.setEnabled(false);
        }
      }
    });

    btnDownloadAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          getApp().getPrefs().downloadModePref.set("auto");
          cbWifiOnly.setEnabled(true);
        }
      }
    });

    // Unlike the radio listeners, this one writes on every change in either direction.
    cbWifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getApp().getPrefs().downloadWifiOnlyPref.set(isChecked);
      }
    });
  }

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindButterKnife(view);
  }
}
