package obmelia.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Helpers shared by the screens: routing, loading frames, installed packages, the apk download,
 * the notification badges and a plain POST.
 */
public class Func {

    static boolean isNullOrEmpty(String s) {
        return s == null || s.equals("");
    }

    /**
     * After sign-up or with a held token, the logo screen opens and then hands on to HomeScreen.
     */
    static void whereToGo(Activity activity) {
        Intent intent = new Intent(activity, Logo2.class);
        activity.startActivity(intent);
    }

    // Both frame helpers are also called from background threads, so they run on the UI thread.
    static void display_loading_frame(Activity activity, final FrameLayout frame) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                frame.setVisibility(View.VISIBLE);
            }
        });
    }

    static void hide_loading_frame(Activity activity, final FrameLayout frame) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                frame.setVisibility(View.GONE);
            }
        });
    }

    static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static String capitalize(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    static void setMargins(View v, int left, int top, int right, int bottom) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Downloads the apk at url into the app's files with progress on downloading, then hides
     * l_downloading and hands the file to the package installer.
     */
    static void Update(final Activity activity, final String url, final FrameLayout l_downloading, final ProgressBar downloading) {
        Task.execute(new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File apk = new File(activity.getExternalFilesDir(null), "update.apk");
                try {
                    URLConnection connection = new URL(url).openConnection();
                    long length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        total += n;
                        if (length > 0) {
                            publishProgress((int) (total * 100 / length));
                        }
                    }
                    out.close();
                    in.close();
                    return apk;
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                downloading.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(File apk) {
                l_downloading.setVisibility(View.GONE);
                if (apk != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Counts the unviewed notifications and shows the count on drawer entry 1 and on the home
     * screen badge, which is hidden at 0.
     */
    static void updateBadges(Activity activity) {
        Cursor c = App.db.rawQuery("select _id from notifications where viewed=0", null);
        int num = c.getCount();
        c.close();
        if (HomeScreen.drawerItem != null) {
            HomeScreen.drawerItem[1].notifications = num;
            HomeScreen.menuadapter.notifyDataSetChanged();
        }
        if (HomeScreen.badgeTop != null) {
            HomeScreen.badgeTop.setText(String.valueOf(num));
            HomeScreen.badgeTop.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts body to url and returns the reply, or "" on any failure.
     */
    static String httpPOST(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = new OkHttpClient().newCall(request).execute();
            return response.isSuccessful() ? response.body().string() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
