/*
 * Preference that holds an integer bounded by a minimum and maximum, read from XML attributes with
 * defaults 0 and 100, and edits it in a dialog holding a NumberPicker. Every change goes through
 * setValue, which clamps into range, persists the number as a string and refreshes the summary.
 * The picker is set up from the fields when the dialog view is bound and read back when OK closes
 * it. Bounds and value are carried across instance state saves in a parcelable SavedState.
 */
package com.zenrirex.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenrirex.rblibv2.R;
import com.zenrirex.util.DialogUtils;
import com.zenrirex.util.ErrorLogger;

/**
 * A Dialog preference for integer values with a NumberPicker.
 */
@SuppressWarnings("unused")
public class NumberPickerDialogPreference extends DialogPreference {

    /**
     * Kept inside [minValue, maxValue] by setValue; it starts at 0 until the constructor applies
     * the bounds.
     */
    private int value;
    private int minValue;
    private int maxValue;
    /**
     * Assigned in onBindDialogView and read in onDialogClosed, so it refers to the picker of the
     * most recently bound dialog.
     */
    private NumberPicker picker;
    private EditText editText;
    /**
     * True once the summary shows the live number; it stays false while an XML summary is kept.
     */
    private boolean summaryInitialized;

    public NumberPickerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NumberPickerDialogPreference, 0, 0);
        try {
            // The minimum is applied while maxValue is still 0, so setValue clamps to the minimum.
            // For min 5 and max 100, setMinValue(5) gives value 5, and setMaxValue(100) then
            // leaves it unchanged.
            setMinValue(a.getInteger(R.styleable.NumberPickerDialogPreference_min, 0));
            setMaxValue(a.getInteger(R.styleable.NumberPickerDialogPreference_android_max, 100));
        } finally {
            a.recycle();
        }
        setDialogLayoutResource(R.layout.preference_number_picker_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getValue() {
        return value;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(Math.min(value, maxValue));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(Math.max(value, minValue));
    }

    public void setValue(int value) {
        // The maximum is applied first, so if the minimum exceeds the maximum the minimum wins:
        // with min 5 and max 3, any input gives 5.
        value = Math.max(Math.min(value, maxValue), minValue);
        // An unchanged value skips both persisting and notifying, so repeated calls with the same
        // number cost nothing.
        if (value != this.value) {
            this.value = value;
            persistString(Integer.toString(value));
            notifyChanged();
        }
    }

    @Override
    protected void notifyChanged() {
        super.notifyChanged();
        // Before summaryInitialized is set, the summary is left as it is.
        if (summaryInitialized) {
            setSummary(Integer.toString(getValue()));
        }
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // A summary already given, for example in XML, is kept and never replaced by the number.
        if (!summaryInitialized && getSummary() != null) {
            return;
        }
        summaryInitialized = true;
        setSummary(Integer.toString(getValue()));
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);

        TextView message = v.findViewById(R.id.text_dialog_message);
        // The layout's message view is hidden when there is no dialog message, so it takes no
        // space.
        if (TextUtils.isEmpty(getDialogMessage())) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(getDialogMessage());
        }

        picker = v.findViewById(R.id.number_picker);
        // The range is set before the value so the picker accepts the current value within its
        // bounds.
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int value = 0;
            boolean valid = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Clearing focus commits any number typed into the picker's text field before
                // getValue reads it.
                picker.clearFocus();
                value = picker.getValue();
            } else {
                try {
                    value = Integer.valueOf(editText.getText().toString());
                    valid = value >= minValue && value <= maxValue;
                } catch (NumberFormatException e) {
                    // not an int, treat it as invalid
                    valid = false;
                }
                if (!valid) {
                    // tell the user the number is outside the allowed range
                    DialogUtils.showMessage(getContext(), null,
                            String.format(getContext().getString(R.string.number_outside_limit), minValue, maxValue),
                            getContext().getString(android.R.string.ok));
                }
            }
            // The listener receives the value as a string, the same format that is persisted, and
            // can veto the change by returning false.
            if (valid && callChangeListener(Integer.toString(value))) {
                setValue(value);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default is kept as a raw string and parsed in onSetInitialValue, the same way as a
        // persisted value.
        return a.getString(index);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState instance is unpacked; any other state goes straight to the
        // superclass.
        if (state != null && state.getClass().equals(SavedState.class)) {
            // Restore the instance state
            SavedState myState = (SavedState) state;
            setMinValue(myState.minValue);
            setMaxValue(myState.maxValue);
            // The final setValue clamps the restored value against the restored bounds, whatever
            // the setters did to it along the way.
            setValue(myState.value);
            super.onRestoreInstanceState(myState.getSuperState());
        } else {
            // Didn't save the state, so call superclass
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.minValue = getMinValue();
        myState.maxValue = getMaxValue();
        myState.value = getValue();
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With no stored value to restore and no default, the current value is left as it is.
        if (!restoreValue && defaultValue == null)
            return;

        int value = 0;
        try {
            // A stored value that is missing parses from "0". A value that fails to parse is
            // logged and leaves 0, which setValue then clamps: with min 5, "abc" becomes 5.
            value = Integer.valueOf(restoreValue ? getPersistedString("0") : (String) defaultValue);
        } catch (Exception e) {
            ErrorLogger.log(e, true);
        }
        setValue(value);
    }

    private static class SavedState extends BaseSavedState {
        int minValue;
        int maxValue;
        int value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel is written in the order minValue, maxValue, value, and the Parcel
            // constructor reads it back in that same order.
            super.writeToParcel(dest, flags);
            dest.writeInt(minValue);
            dest.writeInt(maxValue);
            dest.writeInt(value);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild saved states from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcel in) {
            super(in);
            minValue = in.readInt();
            maxValue = in.readInt();
            value = in.readInt();
        }
    }
}
