package com.garsadex.sandbox.common;

/**
 * Stand-in for the security SDK's preconditions of its calls.
 */
public final class Checks {

    private Checks() {
    }

    /** Throws IllegalStateException when the state does not hold. */
    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    /** Throws NullPointerException with the message when the reference is null. */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
