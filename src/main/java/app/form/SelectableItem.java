package app.form;

import android.content.Context;

public interface SelectableItem {

    /**
     * Must be non-null; SelectItem hashes it for equality.
     */
    String getKey();

    /**
     * Must be non-empty; SelectItem takes its first character.
     */
    String getTitle(Context context);

	String getSubtitle(Context context);

}
