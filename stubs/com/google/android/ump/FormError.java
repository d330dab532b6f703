// Stand-in for the User Messaging Platform, the ads consent SDK (not rebuilt): the form is a plain dialog whose buttons give the status.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
