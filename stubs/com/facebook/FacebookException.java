/*
 * Stand-in for Facebook app invites: the real SDK needs a registered Facebook app id and the
 * Facebook app on the device. See share/widget/AppInviteDialog.java.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
