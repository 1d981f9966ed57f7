/*
 * Shows the build's version name as the summary of a preference row that cannot be selected. The
 * summary is set each time the row is attached to a hierarchy.
 */
package com.zenrirex.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import app.fragment.BuildInfo;

public class VersionPreference extends Preference {
    
    public VersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        setSummary(BuildInfo.versionName);
    }
    
    @Override
    public boolean isSelectable() {
        return false;
    }
    
}
