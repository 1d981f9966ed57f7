/*
 * Abstract source of named values that models read their fields from in readFields; getInt adds a
 * primitive read with a fallback.
 */
package app.model;

public abstract class ValueReader {

    public abstract Integer getInteger(String key);

    public abstract Long getLong(String key);

    public abstract String getString(String key);

    public int getInt(String key, int defaultValue) {
        Integer n = getInteger(key);
        // A missing or NULL value gives the default; for example, getInt("count", 5) returns 5.
        return n == null ? defaultValue : n;
    }

}
