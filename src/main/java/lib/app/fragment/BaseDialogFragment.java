package lib.app.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.DisposableUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * A dialog fragment shown from another fragment, with subscriptions that end with its view.
 */
public abstract class BaseDialogFragment extends app.fragment.BaseDialogFragment {

    public enum DisplayMode {
        ALWAYS_DIALOG
    }

    private boolean autoDismiss;
    private CompositeDisposable disposables;

    /** Whether back and touches outside close the dialog. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        setShowsDialog(displayMode == DisplayMode.ALWAYS_DIALOG);
    }

    /**
     * With autoDismiss, a dialog that the system re-creates from saved state closes itself, since
     * what its caller set before showing it is gone.
     */
    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void showFrom(Fragment fragment) {
        show(fragment.getParentFragmentManager(), getFragmentTag());
    }

    public Disposable addDisposable(Disposable disposable) {
        if (disposables == null || disposables.isDisposed())
            disposables = new CompositeDisposable();
        disposables.add(disposable);
        return disposable;
    }

    @Nullable
    public String getTitle(@NonNull Context context) {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoDismiss && savedInstanceState != null)
            dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        DisposableUtils.dispose(disposables);
        super.onDestroyView();
    }
}
