/*
 * Robolectric tests feed push payloads to MyFirebaseMessagingService and check what follows from
 * them: Alert screens when the app is in front, system notifications when another app's task is on
 * top or no screen has set its statics, unviewed rows in the notifications table, the
 * notifications list and a single Notification screen. Before each test, setUp starts a
 * CatalogueServer with Host.sample() and calls Host.home(); afterwards the server goes to
 * Host.tearDown. The receive helper builds the RemoteMessage and calls the service directly, and
 * rows reads the table through App.db. Two tests share itemsPostNotificationsAndAreKept after each
 * sets up its own background case.
 */
package obmelia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import catalogue.CatalogueServer;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 13 to 16: push messages, alerts, the notifications list and one notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The ad item: its url is what both the Alert button and the list row must open in Web, and
     * the list test later gives its row an image.
     */
    static final String AD = "{\"type\":\"notification_ad\",\"mid\":\"n1\",\"title\":\"Sale\",\"message\":\"All apps free\","
            + "\"url\":\"http://127.0.0.1/ad\",\"date\":\"2026-12-01 10:00:00\"}";
    /**
     * The app item: its mid is expected as "aid" for AppProfile and as "nid" for Notification, its
     * HTML message must reach the WebView unchanged, and its date is later than AD's, which puts
     * it first in the list.
     */
    static final String APP = "{\"type\":\"app\",\"mid\":\"101\",\"title\":\"New Notes\",\"message\":\"<b>Version 7</b> is out\","
            + "\"date\":\"2026-12-10 10:00:00\"}";
    /**
     * Assigned in setUp before each test and handed to Host.tearDown after it.
     */
    CatalogueServer server;

    @Before
    public void setUp() throws Exception {
        // Each test body starts with this server holding Host.sample() and with Host.home()
        // already run.
        server = Host.server(Host.sample());
        Host.home();
    }

    @After
    public void tearDown() {
        Host.tearDown(server);
    }

    /**
     * The JSON goes under the data key "message", and onMessageReceived is called directly on a
     * service Robolectric builds, so the call finishes on the test thread before the next
     * assertion.
     */
    static void receive(String message) throws Exception {
        RemoteMessage remoteMessage = new RemoteMessage.Builder("obmelia@fcm").addData("message", message).build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(remoteMessage);
    }

    /**
     * The where text is pasted into the SQL as is, so "1=1" counts every row; the cursor is closed
     * before the count is returned.
     */
    static int rows(String where) {
        Cursor c = App.db.rawQuery("select _id from notifications where " + where, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** An ad, then an app item, each become a system notification and a kept row; no Alert opens. */
    static void itemsPostNotificationsAndAreKept() throws Exception {
        receive("{\"items\":[" + AD + "]}");
        // Both items are looked up under notification id 0, so the app item's post takes the ad's
        // place there; the title check after each receive is what tells the two posts apart.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Sale", shadowOf(nm).getNotification(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        receive("{\"items\":[" + APP + "]}");
        assertEquals("New Notes", shadowOf(nm).getNotification(0).extras.getString(android.app.Notification.EXTRA_TITLE));
        // Host.settle() runs before asserting that no activity was started, and both items must
        // still be kept as unviewed rows.
        Host.settle();
        assertNull(Host.started());
        assertEquals(2, rows("viewed=0"));
    }

    @Test
    public void itemsWithTheAppInFrontOpenAlertsAndAreKept() throws Exception {
        // With no other task set on top, one message with two items gives two unviewed rows and
        // two started Alert intents.
        receive("{\"items\":[" + AD + "," + APP + "]}");
        assertEquals(2, rows("viewed=0"));

        // The first intent read is used as the app item's Alert and the second as the ad's; if
        // they came the other way round, the "Sale" title check below would fail.
        Intent app = Host.started();
        Intent ad = Host.started();
        Alert alert = Robolectric.buildActivity(Alert.class, ad).setup().get();
        assertEquals("Sale", Host.text(alert, R.id.title));
        // The ad's button must open Web with the item's url under "link".
        alert.findViewById(R.id.button).performClick();
        Intent web = Host.started();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", web.getStringExtra("link"));

        // The app item's button opens AppProfile with the mid as "aid" rather than a web page.
        alert = Robolectric.buildActivity(Alert.class, app).setup().get();
        alert.findViewById(R.id.button).performClick();
        Intent page = Host.started();
        assertEquals(AppProfile.class.getName(), page.getComponent().getClassName());
        assertEquals("101", page.getStringExtra("aid"));

        // A fresh Alert for the same item is built so the all button can be checked on its own; it
        // must finish the Alert.
        alert = Robolectric.buildActivity(Alert.class, app).setup().get();
        alert.findViewById(R.id.all).performClick();
        assertEquals(true, alert.isFinishing());
    }

    @Test
    public void itemsWithTheAppInBackgroundPostNotifications() throws Exception {
        // A single running task whose top activity belongs to another package is what this test
        // uses to put the app in the background.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("other.app", "other.app.Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(other));

        itemsPostNotificationsAndAreKept();
    }

    @Test
    public void itemsReceivedBeforeAnyScreenPostNotificationsAndAreKept() throws Exception {
        // The process was started for the message: no screen has set the statics yet.
        HomeScreen.context = null;
        HomeScreen.activity = null;
        AppsInstalled.context = null;
        AppsUpdates.context = null;
        AppsUpdates.activity = null;
        Throwable[] thrown = {null};
        // An exception thrown on another thread would not fail the test by itself, so the default
        // handler keeps it (a later one overwrites an earlier one) for the assertNull below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            itemsPostNotificationsAndAreKept();
        } finally {
            // Reset in finally so the handler does not carry into later tests, even when the
            // helper's assertions throw.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertNull(thrown[0]);
    }

    @Test
    public void notificationsListNewestFirstMarksViewedAndClearsBadge() throws Exception {
        receive("{\"items\":[" + AD + "," + APP + "]}");
        // Both Alert intents from the foreground receive are read off first, so the later
        // Host.started() calls in this test get the drawer's and the rows' intents.
        Host.started();
        Host.started();
        Host.home();
        // After Host.home() runs again, drawerItem[1] must count both unviewed rows.
        assertEquals(2, HomeScreen.drawerItem[1].notifications);

        // Only the ad gets an image, so row 1 has a picture and row 0 has none.
        App.db.execSQL("update notifications set image='http://127.0.0.1/sale.jpg' where title='Sale'");
        // Clicking drawer position 2 is what must start the Notifications screen.
        HomeScreen.mDrawerList.performItemClick(null, 2, 0);
        Notifications notifications = Robolectric.buildActivity(Notifications.class, Host.started()).setup().get();
        ListView list = (ListView) notifications.findViewById(R.id.notifications);
        // Newest first: the app item's later date puts it above the ad.
        assertEquals("New Notes,Sale", Host.titles(list));
        // Row 0's view has no image and is passed back as convertView for row 1, so a recycled row
        // must still show pic when its item has an image.
        View withoutImage = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, withoutImage, list).findViewById(R.id.pic).getVisibility());
        // Opening the list alone marks every row viewed and clears both the drawer count and the
        // top badge.
        assertEquals(0, rows("viewed=0"));
        assertEquals(0, HomeScreen.drawerItem[1].notifications);
        assertEquals(View.GONE, HomeScreen.badgeTop.getVisibility());

        // Tapping the ad row opens Web with its url, as the Alert button does.
        list.getAdapter().getView(1, null, list).performClick();
        Intent web = Host.started();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", web.getStringExtra("link"));

        // Tapping the app row opens the Notification screen with the mid as "nid".
        list.getAdapter().getView(0, null, list).performClick();
        Intent one = Host.started();
        assertEquals("101", one.getStringExtra("nid"));
        Notification notification = Robolectric.buildActivity(Notification.class, one).setup().get();
        assertEquals("New Notes", Host.text(notification, R.id.title));
        // The expected date text is computed with the same App.getElapsedTime call, so the check
        // does not depend on the current time.
        assertEquals(App.getElapsedTime(notification, "2026-12-10 10:00:00"), Host.text(notification, R.id.date));
        // The message is loaded as data into the article WebView with its HTML tags kept.
        assertEquals("<b>Version 7</b> is out", shadowOf((WebView) notification.findViewById(R.id.article)).getLastLoadData().data);
    }

    @Test
    public void messageWithoutItemsShowsAndKeepsNothing() throws Exception {
        // A message without an items key must start nothing and store no row.
        receive("{\"alert\":\"none\"}");
        assertNull(Host.started());
        assertEquals(0, rows("1=1"));
    }
}
