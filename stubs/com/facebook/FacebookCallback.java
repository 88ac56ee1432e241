/*
 * Stand-in for Facebook app invites: the real SDK needs a registered Facebook app id and the
 * Facebook app on the device. See share/widget/AppInviteDialog.java.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
