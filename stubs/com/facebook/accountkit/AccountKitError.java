/*
 * Stand-in for Account Kit (com.facebook.accountkit), a phone sign-in service whose servers are
 * gone. See AccountKit.java.
 */
package com.facebook.accountkit;

public final class AccountKitError {

    public enum Type {
        LOGIN_INVALIDATED("No phone number was given"),
        ARGUMENT_ERROR("The phone number is empty");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    public AccountKitError(Type type) {
        this.type = type;
    }

    public Type getErrorType() {
        return type;
    }
}
