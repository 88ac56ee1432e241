package obmelia.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import catalogue.CatalogueServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests and the start share: the catalogue stand-in and waiting on the app's tasks. */
class Host {

    static final String URL_PREFIX = App.url_prefix;

    /** Starts the catalogue stand-in under the path of App.url_prefix and points the app at it. */
    static CatalogueServer server(String catalogue) throws Exception {
        CatalogueServer server = new CatalogueServer(new URL(URL_PREFIX).getPath());
        server.setCatalogue(catalogue);
        App.url_prefix = server.url();
        return server;
    }

    /** The HomeScreens that home() started, whose check timers tearDown ends. */
    static final List<HomeScreen> homes = new ArrayList<>();

    /** Ends what a test left running: HomeScreen's check timers and the stand-in. */
    static void tearDown(CatalogueServer server) {
        for (HomeScreen home : homes) {
            if (home.checkOnline != null) {
                home.checkOnline.cancel();
            }
        }
        homes.clear();
        if (server != null) {
            server.stop();
        }
    }

    /** The list of HomeScreen's tab page (0 All, 1 Installed, 2 Updates). */
    static ListView list(int page) {
        return (ListView) HomeScreen.PagesAdapter.screens.get(page).getView().findViewById(R.id.channels);
    }

    /** Starts HomeScreen and waits until it has loaded the catalogue. */
    static ActivityController<HomeScreen> home() throws InterruptedException {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        homes.add(home.get());
        settle();
        return home;
    }

    /** The titles that a tab's list shows, row by row. */
    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.append(titles.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.title)).getText());
        }
        return titles.toString();
    }

    /** The text of a screen's TextView. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen that the app started. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Puts a package on Robolectric's device at versionCode. */
    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String sample() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/catalogue/sample.json")), "UTF-8");
    }

    /** Runs the main looper until the app's AsyncTasks are done and nothing is left to deliver. */
    static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        while (quiet < 3) {
            waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
            Thread.sleep(20);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs the main looper, where AsyncTasks deliver, until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
