/*
 * Robolectric tests of HomeScreen's three tabs, All, Installed and Updates, against a catalogue
 * server. Each test loads a catalogue through Host.home, may put packages on the device, and reads
 * the tab titles and list rows. Some tests also drive refresh, the update broadcast, a second
 * HomeScreen, and the online check that shows the nointernet banner after three failures.
 */
package obmelia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import catalogue.CatalogueServer;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 4 to 7 and 10: the three tabs, refresh and the no-internet banner. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Set by each test so tearDown can stop it along with HomeScreen's timers.
     */
    CatalogueServer server;

    @After
    public void tearDown() {
        Host.tearDown(server);
    }

    String tabTitles() {
        // Joins the three tab titles with |, for example All (2)|Installed (0)|Updates (0).
        return HomeScreen.tabsList.get(0).title + "|" + HomeScreen.tabsList.get(1).title + "|" + HomeScreen.tabsList.get(2).title;
    }

    @Test
    public void catalogueIsStoredAndListedWithCounts() throws Exception {
        server = Host.server(Host.sample());
        Host.home();
        assertEquals("Notes,Weather", Host.titles(Host.list(0)));
        assertEquals("All (2)|Installed (0)|Updates (0)", tabTitles());
        assertEquals(View.GONE, Host.list(0).getRootView().findViewById(R.id.nocontent).getVisibility());
    }

    @Test
    public void listShowsTheDescriptionsOfTheAppLanguage() throws Exception {
        server = Host.server(Host.sample());
        // With the language set to fr, only the app that has a French description gives a row.
        App.ls = "fr";
        Host.home();
        assertEquals("Météo", Host.titles(Host.list(0)));
    }

    @Test
    public void descriptionsAreListedOnlyUnderTheirOwnApp() throws Exception {
        // A description row for aid 100, which the catalogue below does not list, is put in App.db
        // before loading; the expected list keeps it as Gone, while 102, which has no
        // descriptions, gives no row.
        ContentValues orphan = new ContentValues();
        orphan.put("aid", "100");
        orphan.put("ls", "en");
        orphan.put("title", "Gone");
        App.db.insert("descriptions", null, orphan);
        server = Host.server("{\"items\":[{\"aid\":\"101\",\"descriptions\":[{\"ls\":\"en\",\"title\":\"Notes\"}],\"screenshots\":[]},{\"aid\":\"102\"}]}");
        Host.home();
        assertEquals("Gone,Notes", Host.titles(Host.list(0)));
    }

    @Test
    public void updateBroadcastRequeriesTheListByTitle() throws Exception {
        server = Host.server(Host.sample());
        Host.home();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("update apps all"));
        // Runs the receiver on the main looper; settle at the end lets any task it started finish
        // before tearDown stops the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notes,Weather", Host.titles(Host.list(0)));
        Host.settle();
    }

    @Test
    public void emptyCatalogueShowsNoContent() throws Exception {
        server = Host.server("{\"items\":[]}");
        Host.home();
        assertEquals("All (0)|Installed (0)|Updates (0)", tabTitles());
        View page = HomeScreen.PagesAdapter.screens.get(0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.nocontent).getVisibility());
    }

    @Test
    public void installedTabListsCatalogueAppsOnTheDevice() throws Exception {
        server = Host.server(Host.sample());
        Host.install("obmelia.weather", 3);
        Host.install("other.app", 1);
        Host.home();
        // Advances the main looper's clock two seconds so that work HomeScreen posted with a delay
        // runs, then waits for its tasks; other.app is not in the catalogue, so only Weather
        // counts as installed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.settle();
        assertEquals("Weather", Host.titles(Host.list(1)));
        assertEquals("Installed (1)", HomeScreen.tabsList.get(1).title);
    }

    @Test
    public void updatesTabListsOnlyLowerVersionCodes() throws Exception {
        server = Host.server(Host.sample());
        Host.install("obmelia.notes", 6);
        Host.install("obmelia.weather", 3);
        Host.install("obmelia.weather.widget", 1);
        Host.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.settle();
        // Notes at 6 is below its catalogue version and is listed, Weather at 3 is not, and the
        // widget package is not in the catalogue, so Installed counts two.
        assertEquals("Notes", Host.titles(Host.list(2)));
        assertEquals("All (2)|Installed (2)|Updates (1)", tabTitles());
    }

    @Test
    public void refreshReloadsCatalogueAndRecomputesTabs() throws Exception {
        server = Host.server(Host.sample());
        Host.home();
        // Appends app 103 after the last item by replacing the closing text of the sample; if the
        // sample ends differently, replace changes nothing and the counts below fail.
        server.setCatalogue(Host.sample().replace("]}\n]}", "]},\n {\"aid\":\"103\",\"package\":\"obmelia.maps\",\"version\":\"4\","
                + "\"descriptions\":[{\"ls\":\"en\",\"title\":\"Maps\"}],\"screenshots\":[]}\n]}"));
        Host.install("obmelia.notes", 6);
        HomeScreen.activity.findViewById(R.id.refresh).performClick();
        Host.settle();
        // Refresh reloads the catalogue with Maps and sees Notes at 6, installed before the click:
        // three apps, one installed, one update, with Maps listed last.
        assertEquals("All (3)|Installed (1)|Updates (1)", tabTitles());
        assertEquals("Notes,Weather,Maps", Host.titles(Host.list(0)));
    }

    @Test
    public void recreatedHomeScreenFillsItsOwnListsAndChecksAgain() throws Exception {
        server = Host.server(Host.sample());
        Host.install("obmelia.notes", 6);
        ActivityController<HomeScreen> first = Host.home();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.settle();
        assertEquals("Notes", Host.titles(Host.list(2)));
        first.pause().stop().destroy();

        // With the prefix at an address the app cannot reach, the second HomeScreen loads no
        // catalogue, yet fills Installed and Updates from what the first left and runs its own
        // first online check.
        App.url_prefix = "http://127.0.0.1:9";
        HomeScreen second = Host.home().get();
        assertEquals("Notes", Host.titles(Host.list(1)));
        assertEquals("Notes", Host.titles(Host.list(2)));
        assertEquals(1, second.online_checks);
    }

    @Test
    public void twoHomeScreensClosedOneAfterTheOtherEndTheirTimersAndReceivers() throws Exception {
        server = Host.server(Host.sample());
        ActivityController<HomeScreen> first = Host.home();
        ActivityController<HomeScreen> second = Host.home();
        // The timers are taken before destroy; a cancelled Timer throws IllegalStateException on
        // schedule, so the loop proves both were cancelled even though the second closed first.
        Timer[] timers = {first.get().checkOnline, second.get().checkOnline};
        second.pause().stop().destroy();
        first.pause().stop().destroy();
        for (Timer timer : timers) {
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
                public void run() {}
            }, 0));
        }
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("refresh tabs")).size());
    }

    @Test
    public void bannerShowsAfterThreeFailedChecksAndHidesOnOk() throws Exception {
        server = Host.server(Host.sample());
        App.url_prefix = "http://127.0.0.1:9";
        HomeScreen home = Host.home().get();
        // The timer is cancelled so that only the checks run here count; the first one ran at
        // start.
        home.checkOnline.cancel();
        View banner = home.findViewById(R.id.nointernet);
        assertEquals(1, home.online_checks);
        for (int i = 2; i <= 3; i++) {
            assertEquals(View.GONE, banner.getVisibility());
            // Runs checks 2 and 3; the banner stays hidden until the third failure.
            Task.execute(home.new checkInternet());
            Host.settle();
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, App.online);

        // One successful check against the server hides the banner and sets App.online back to 1.
        App.url_prefix = server.url();
        Task.execute(home.new checkInternet());
        Host.settle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, App.online);
    }
}
