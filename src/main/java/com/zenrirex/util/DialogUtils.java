package com.zenrirex.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

    /** Shows a message with one button that closes it; a null title shows none. */
    public static void showMessage(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }
}
