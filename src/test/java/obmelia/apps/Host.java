package obmelia.apps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import catalogue.CatalogueServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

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

    static String sample() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/catalogue/sample.json")), "UTF-8");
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
