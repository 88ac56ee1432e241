/*
 * Stand-in for Account Kit (com.facebook.accountkit), a phone sign-in service whose servers are
 * gone. See AccountKit.java.
 */
package com.facebook.accountkit;

public final class AccessToken {

    private final String accountId;

    public AccessToken(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }
}
