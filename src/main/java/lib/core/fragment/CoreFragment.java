package lib.core.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.app.fragment.BaseDialogFragment;

/**
 * A dialog fragment that can be set to close on a touch outside it.
 */
public abstract class CoreFragment extends BaseDialogFragment {

    /** Null leaves the dialog's own setting. */
    private Boolean canceledOnTouchOutside;

    /** Call before the dialog is shown. */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (canceledOnTouchOutside != null)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
