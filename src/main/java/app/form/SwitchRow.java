package app.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.rblibv2.rbform.R;
import com.zenrirex.widget.LockableSwitch;

@SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
public class SwitchRow extends FormRow {

	LockableSwitch switchView;

	private void bindViews() {
		// switchView stays null until onViewCreated runs, so setSwitchText must not be called
		// before then.
		switchView = findView(R.id.switch1);
	}

	@Override
	@NonNull
	public View createView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, FormBuilder configuration) {
		// attachToRoot is false, so the returned view is not yet attached to viewGroup.
		return layoutInflater.inflate(com.zenrirex.rblibv2.rbform.R.layout.form_row_switch, viewGroup, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @NonNull FormBuilder configuration) {
		super.onViewCreated(view, configuration);
		bindViews();
	}

	public SwitchRow setSwitchText(String text) {
		switchView.setText(text);
		return this;
	}

}
