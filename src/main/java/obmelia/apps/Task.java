/*
 * Runs an AsyncTask on the shared THREAD_POOL_EXECUTOR from Honeycomb on, so tasks run in
 * parallel, and with plain execute on older versions.
 */
package obmelia.apps;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class Task {
    @SuppressWarnings("unchecked")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
        // With no parameters, a null array is passed.
        execute(task, (P[]) null);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            task.execute(params);
    }
}
