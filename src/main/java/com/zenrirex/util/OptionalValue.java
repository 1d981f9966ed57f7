/*
 * Holder that is either empty or has a non-null value. Passing null to of gives the empty form.
 */
package com.zenrirex.util;

import java.util.Objects;

/**
 * This is a java.util.Optional emulator.
 *
 * @param <T> typing of object
 */
@SuppressWarnings("unused")
public class OptionalValue<T> {

    public static <T> OptionalValue<T> empty() {
        return new OptionalValue<T>();
    }

    public static <T> OptionalValue<T> of(T value) {
        // A null input returns an empty holder, so the private constructor's non-null check is
        // never hit from here.
        return value == null ? empty() : new OptionalValue<>(value);
    }

    private T value;

    private OptionalValue() {
        this.value = null;
    }


    private OptionalValue(T value) {
        this.value = Objects.requireNonNull(value);
    }


    public T get() {
        // Returns null when empty rather than throwing.
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

}
