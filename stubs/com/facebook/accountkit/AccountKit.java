/*
 * Stand-in for Account Kit (com.facebook.accountkit), a phone sign-in service whose servers are
 * gone. Its login screen (ui.AccountKitActivity) takes a phone number; the account it logs in is
 * kept in the app's preferences, so a returning user holds a token until the app's data is wiped.
 */
package com.facebook.accountkit;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public final class AccountKit {

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("accountkit", Context.MODE_PRIVATE);
    }

    /** Null until a phone number has logged in. */
    public static AccessToken getCurrentAccessToken() {
        String id = store().getString("id", null);
        return id == null ? null : new AccessToken(id);
    }

    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        SharedPreferences store = store();
        String id = store.getString("id", null);
        if (id == null) {
            callback.onError(new AccountKitError(AccountKitError.Type.LOGIN_INVALIDATED));
        } else {
            callback.onSuccess(new Account(id, new PhoneNumber(store.getString("phone", ""))));
        }
    }

    /** Called by the login screen when a number logs in. */
    public static AccessToken logIn(String phone) {
        String id = String.valueOf(Math.abs(phone.hashCode()));
        store().edit().putString("id", id).putString("phone", phone).commit();
        return new AccessToken(id);
    }
}
