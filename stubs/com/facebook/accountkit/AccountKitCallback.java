/*
 * Stand-in for Account Kit (com.facebook.accountkit), a phone sign-in service whose servers are
 * gone. See AccountKit.java.
 */
package com.facebook.accountkit;

public interface AccountKitCallback<RESULT> {

    void onSuccess(RESULT result);

    void onError(AccountKitError error);
}
