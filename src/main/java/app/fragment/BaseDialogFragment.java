package app.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * A dialog fragment shown under its own tag, optionally filling the screen.
 */
public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    public enum FullscreenMode {
        ALWAYS_FULLSCREEN
    }

    private FullscreenMode fullscreenMode;

    public void setFullscreenMode(FullscreenMode fullscreenMode) {
        this.fullscreenMode = fullscreenMode;
    }

    /** Call before the dialog is shown. */
    public void setDialogTheme(@StyleRes int theme) {
        setStyle(STYLE_NORMAL, theme);
    }

    public void show(AppCompatActivity activity) {
        show(activity.getSupportFragmentManager(), getFragmentTag());
    }

    /** Call once the dialog exists, e.g. in onViewCreated. */
    public void setWindowAnimations(@StyleRes int animations) {
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(animations);
    }

    /**
     * Find view by ID - if there is no view, returns null.
     */
    @SuppressWarnings("TypeParameterUnusedInFormals")
    public <T extends View> T findView(int viewId) {
        return getView() != null ? getView().findViewById(viewId) : null;
    }

    @NonNull
    public abstract String getFragmentTag();

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, when the dialog window has its content.
        if (fullscreenMode == FullscreenMode.ALWAYS_FULLSCREEN && getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null)
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
