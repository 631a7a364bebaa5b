/*
 * Immutable outcome of a cast attempt: a success flag and a user-facing message. Instances come
 * only from the success and fail factories, because the constructor is private.
 */
package com.evlelor.godsim.powers;

public final class PowerCastResult {
    private final boolean success;
    private final String message;

    private PowerCastResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static PowerCastResult success(String message) {
        return new PowerCastResult(true, message);
    }

    public static PowerCastResult fail(String message) {
        return new PowerCastResult(false, message);
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }
}
