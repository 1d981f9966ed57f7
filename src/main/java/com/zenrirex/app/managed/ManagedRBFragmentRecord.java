package com.zenrirex.app.managed;

/**
 * The record of a ManagedFragment's transition, carried by TransitionOptions.
 */
public class ManagedRBFragmentRecord {
}
