/*
 * Sink that models write their fields to in writeFields, keyed by column name; as a ValueReader it
 * can also read values back.
 */
package app.model;

public abstract class ValueWriter extends ValueReader {

    public abstract void putInt(String key, Integer value);

    public abstract void putLong(String key, Long value);

    public abstract void putString(String key, String value);

}
