/*
 * Contract for components that contribute to debug reports; CrashlyticsHelper calls
 * prepareDebugReport on them.
 */
package com.zenrirex.testing;

import android.net.Uri;

import java.util.ArrayList;

public interface DebugReporter {
    
    public void prepareDebugReport();
    public void appendDebugReport(StringBuilder reportString, String label, ArrayList<Uri> additionalFiles);
    
}
