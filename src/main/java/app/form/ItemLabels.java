/*
 * Final utility class with one static method, textOf, which takes a selectable item and a context
 * and returns null for every input.
 */
package app.form;

import android.content.Context;

@SuppressWarnings("Convert2Diamond")
public final class ItemLabels {

	public static String textOf(SelectableItem item, Context context) {
		return null;
	}

}
