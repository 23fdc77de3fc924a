// Stand-in for the User Messaging Platform form error (com.google.android.ump.FormError).
package com.google.android.ump;

public final class FormError {

    /** The real SDK's code for an operation that is not allowed in the current state. */
    static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
