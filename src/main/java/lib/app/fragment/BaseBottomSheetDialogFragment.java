/*
 * Builds the sheet's dialog from the subclass's content view, then lets the subclass finish wiring
 * it, and can fix the height the sheet first opens at. onCreateDialog asks for the content view,
 * puts it in the dialog and only then calls onContentViewCreated. onStart applies the stored
 * height to the sheet's behaviour once the dialog exists.
 */
package lib.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet whose content view the subclass creates for the sheet's dialog.
 */
public abstract class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Zero, the default, leaves the sheet's own peek height.
     */
    private int sheetHeight;

    protected abstract View onCreateContentView(FragmentActivity activity, Dialog dialog, Bundle savedInstanceState);

    /**
     * Called once the content view is in the dialog.
     */
    protected void onContentViewCreated(FragmentActivity activity, Dialog dialog, Bundle savedInstanceState, View contentView) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The content view is set before onContentViewCreated runs, so the subclass can rely on it
        // being inside the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View contentView = onCreateContentView(requireActivity(), dialog, savedInstanceState);
        dialog.setContentView(contentView);
        onContentViewCreated(requireActivity(), dialog, savedInstanceState, contentView);
        return dialog;
    }

    /**
     * The height in pixels the sheet opens at; call before showing.
     */
    public void setSheetHeight(int sheetHeight) {
        this.sheetHeight = sheetHeight;
    }

    public void showIn(FragmentActivity activity) {
        // The subclass's tag names the fragment in the activity's fragment manager.
        show(activity.getSupportFragmentManager(), getFragmentTag());
    }

    @NonNull
    public abstract String getFragmentTag();

    @Override
    public void onStart() {
        super.onStart();
        // Only a positive height is applied; by onStart the dialog exists, so its behaviour can be
        // reached.
        if (sheetHeight > 0)
            ((BottomSheetDialog) getDialog()).getBehavior().setPeekHeight(sheetHeight);
    }
}
