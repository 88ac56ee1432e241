/*
 * Robolectric tests of AppProfile, the page of one catalogue app, reached after Host.home has
 * loaded the sample catalogue. App 101 is installed, updated and opened through market links or
 * its launcher entry. App 102 is downloaded, gated by the unknown-sources setting, and handed to
 * the package installer.
 */
package obmelia.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import catalogue.CatalogueServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 8 and 9: an app's page, and install, update and open from it. */
@RunWith(RobolectricTestRunner.class)
public class AppProfileTest {

    /**
     * Body served as the apk of 102; its seven bytes give the progress worked out in
     * assertInstallerGetsTheApk.
     */
    static final byte[] APK = {'P', 'K', 3, 4, 'a', 'p', 'k'};
    CatalogueServer server;

    @Before
    public void setUp() throws Exception {
        // Host.server also points App.url_prefix at the new server, so every request the app makes
        // in this test reaches it.
        server = Host.server(Host.sample());
        server.putApk("102", APK);
        server.putScreenshot("101", new byte[] {1, 2, 3});
    }

    @After
    public void tearDown() {
        // Cancels the check timers of the HomeScreens this test started and stops the server, so
        // neither runs into the next test.
        Host.tearDown(server);
    }

    /** Loads the catalogue through HomeScreen, then opens the page of aid as Alert and the list do. */
    ActivityController<AppProfile> page(String aid) throws Exception {
        Host.home();
        return Robolectric.buildActivity(AppProfile.class, new Intent().putExtra("aid", aid)).setup();
    }

    static void allowUnknownSources(int allowed) {
        // Written to the app's secure settings; the two download tests set 1 and 0 to reach the
        // direct download and the l_settings prompt.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, allowed);
    }

    @Test
    public void tappedRowShowsTheAppPageWithScreenshots() throws Exception {
        Host.home();
        Host.list(0).getAdapter().getView(0, null, Host.list(0)).performClick();
        // The page is built from the intent that the tapped row started, so this also checks what
        // the row passes on.
        AppProfile page = Robolectric.buildActivity(AppProfile.class, shadowOf(HomeScreen.activity).getNextStartedActivity()).setup().get();
        assertEquals("Notes", Host.text(page, R.id.title));
        assertEquals("1200", Host.text(page, R.id.downloads));
        assertEquals("Productivity", Host.text(page, R.id.cat));
        assertEquals("Write, sort and find your notes.", Host.text(page, R.id.desc));
        assertEquals("obmelia (apps@obmelia.example)", Host.text(page, R.id.publisher));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_ratings).getVisibility());
        assertEquals("35", Host.text(page, R.id.t_ratings));
        assertEquals("Version 7", Host.text(page, R.id.version));
        assertEquals("Install", Host.text(page, R.id.install));

        ViewGroup screenshots = (ViewGroup) page.findViewById(R.id.screenshots);
        // Three children hold the screenshots of 101; tapping the image inside the second opens
        // the l_screenshot overlay, and l_close_screenshot hides it again.
        assertEquals(3, screenshots.getChildCount());
        ((ViewGroup) screenshots.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.l_screenshot).getVisibility());
        page.findViewById(R.id.l_close_screenshot).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.l_screenshot).getVisibility());
    }

    @Test
    public void pageWithoutRatingsOrScreenshotsHidesThem() throws Exception {
        AppProfile page = page("102").get();
        assertEquals(View.GONE, page.findViewById(R.id.layout_ratings).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.scroll_screenshots).getVisibility());
    }

    @Test
    public void playAppInstallsAndUpdatesThroughTheMarket() throws Exception {
        AppProfile page = page("101").get();
        page.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=obmelia.notes", Host.started().getDataString());

        Host.install("obmelia.notes", 6);
        // A fresh page is built so it reads the installed version; 6 against the catalogue's 7
        // gives Update, and the text uses the versionName 6.0 that Host.install sets.
        page = Robolectric.buildActivity(AppProfile.class, new Intent().putExtra("aid", "101")).setup().get();
        assertEquals("Update", Host.text(page, R.id.install));
        assertEquals("Version 6.0 installed, 7 available", Host.text(page, R.id.version));
        page.findViewById(R.id.install).performClick();
        assertEquals("market://details?id=obmelia.notes", Host.started().getDataString());
    }

    /** Waits out the page's 1 s delay and the download, and checks the installer got the apk. */
    static void assertInstallerGetsTheApk(AppProfile page) throws Exception {
        // idleFor advances the looper's fake clock rather than sleeping; without it the delayed
        // start would never fire and settle would find nothing running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
        Intent installer = Host.started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        // The body is 7 bytes, so the last progress published is 7 * 100 / 7 = 100, which needs
        // the server to report the content length.
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.downloading)).getProgress());
        assertEquals(View.GONE, page.findViewById(R.id.l_downloading).getVisibility());
    }

    @Test
    public void nonPlayAppDownloadsWhenUnknownSourcesAreAllowed() throws Exception {
        allowUnknownSources(1);
        AppProfile page = page("102").get();
        page.findViewById(R.id.install).performClick();
        // With unknown sources allowed, the click shows l_downloading at once, before any byte
        // arrives.
        assertEquals(View.VISIBLE, page.findViewById(R.id.l_downloading).getVisibility());
        assertInstallerGetsTheApk(page);
    }

    @Test
    public void nonPlayAppRefusedOpensSecuritySettingsThenDownloadsOnReturn() throws Exception {
        allowUnknownSources(0);
        ActivityController<AppProfile> controller = page("102");
        AppProfile page = controller.get();
        page.findViewById(R.id.install).performClick();
        // When unknown sources are refused, the click shows the l_settings prompt instead of
        // downloading.
        assertEquals(View.VISIBLE, page.findViewById(R.id.l_settings).getVisibility());
        page.findViewById(R.id.change_settings).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, Host.started().getAction());

        // Pausing and resuming plays the return from the settings screen; the page then hides the
        // prompt and starts the download.
        controller.pause().resume();
        assertEquals(View.GONE, page.findViewById(R.id.l_settings).getVisibility());
        assertInstallerGetsTheApk(page);
    }

    @Test
    public void installedCurrentAppIsLaunched() throws Exception {
        Host.install("obmelia.notes", 7);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("obmelia.notes");
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "obmelia.notes";
        launcher.activityInfo.name = "obmelia.notes.Main";
        // Registers a launcher activity for the package so the package manager can resolve a
        // launch intent for it; the click then starts that activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, launcher);

        AppProfile page = page("101").get();
        // Version 7 installed equals the catalogue's 7, so the button reads Open.
        assertEquals("Open", Host.text(page, R.id.install));
        page.findViewById(R.id.install).performClick();
        assertEquals("obmelia.notes.Main", Host.started().getComponent().getClassName());
    }
}
