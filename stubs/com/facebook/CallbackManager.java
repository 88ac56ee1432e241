/*
 * Stand-in for Facebook app invites: the real SDK needs a registered Facebook app id and the
 * Facebook app on the device. See share/widget/AppInviteDialog.java.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Hands an activity result to the callback registered for its request code: RESULT_OK to
 * onSuccess, anything else to onCancel.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultCallback {
        void onResult(boolean ok);
    }

    void registerCallback(int requestCode, ResultCallback callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final SparseArray<ResultCallback> callbacks = new SparseArray<>();

                public void registerCallback(int requestCode, ResultCallback callback) {
                    callbacks.put(requestCode, callback);
                }

                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    ResultCallback callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    callback.onResult(resultCode == Activity.RESULT_OK);
                    return true;
                }
            };
        }
    }
}
