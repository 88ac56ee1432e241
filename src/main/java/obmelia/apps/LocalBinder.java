/*
 * A Binder that hands its service to local clients through a weak reference, so getService returns
 * null once the service has been garbage-collected.
 */
package obmelia.apps;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {
    private final WeakReference<S> mService;

    public LocalBinder( S service ) {
        mService = new WeakReference<>( service );
    }

    public S getService() {
        return mService.get();
    }
}
