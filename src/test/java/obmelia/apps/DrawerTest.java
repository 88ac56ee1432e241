/*
 * Robolectric tests of the drawer and the screens it opens. Invite stores one invitations row per
 * sent invite. About's contact form posts to the catalogue server or refuses incomplete input. The
 * Terms and Privacy fragments show their own texts.
 */
package obmelia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import catalogue.CatalogueServer;

import com.facebook.FacebookActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 11, 12, 17 and 19: the drawer, invites, the contact form, terms and privacy. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    CatalogueServer server;

    @After
    public void tearDown() {
        Host.tearDown(server);
    }

    /**
     * Lists the invitations rows in insert order as medium, iid and whether the sender equals the
     * stored uid, each ended by a semicolon, such as firebase i1 true;.
     */
    static String invitations() {
        Cursor c = App.db.rawQuery("select medium, iid, sender from invitations order by _id", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2).equals(App.spGet("uid"))).append(';');
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void menuOpensDrawerWhoseRowsOpenTheirScreens() throws Exception {
        server = Host.server(Host.sample());
        HomeScreen home = Host.home().get();
        home.findViewById(R.id.menu).performClick();
        // The drawer opens with an animation; three 500 ms steps of the main looper, each followed
        // by computeScroll, let it settle open.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            HomeScreen.mDrawerLayout.computeScroll();
        }
        assertTrue(HomeScreen.mDrawerLayout.isDrawerOpen(Gravity.START));

        Class<?>[] screens = {Invite.class, Notifications.class, About.class};
        // Rows 1 to 3 open Invite, Notifications and About in that order; row 0 is not clicked.
        for (int row = 1; row <= 3; row++) {
            HomeScreen.mDrawerList.performItemClick(null, row, 0);
            assertEquals(screens[row - 1].getName(), Host.started().getComponent().getClassName());
        }
    }

    /** Clicks Facebook on Invite and answers the stand-in's invite screen: Send, or back. */
    static void facebookInvite(boolean send) {
        Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
        invite.findViewById(R.id.l_facebook).performClick();
        // The Facebook click starts an activity for result; that intent is built as a
        // FacebookActivity so its screen can be answered.
        ShadowActivity.IntentForResult dialog = shadowOf(invite).getNextStartedActivityForResult();
        FacebookActivity screen = Robolectric.buildActivity(FacebookActivity.class, dialog.intent).setup().get();
        // Send is the second child inside the first child of the content view; back cancels the
        // dialog.
        if (send) {
            ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        } else {
            screen.onBackPressed();
        }
        // Hands the dialog's result code and data back to Invite as if the dialog had returned.
        shadowOf(invite).receiveResult(dialog.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void sentFacebookInviteIsKept() {
        facebookInvite(true);
        // A sent Facebook invite keeps one row with a null iid and the user's own uid as sender.
        assertEquals("facebook null true;", invitations());
    }

    @Test
    public void cancelledFacebookInviteKeepsNothing() {
        facebookInvite(false);
        assertEquals("", invitations());
    }

    @Test
    public void appInviteResultKeepsOneRowPerInvitation() {
        Invite invite = Robolectric.buildActivity(Invite.class).setup().get();
        invite.findViewById(R.id.l_sms).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivityForResult().intent;
        // Two ids in the result give two firebase rows, in the order given.
        Intent result = new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"i1", "i2"});
        shadowOf(invite).receiveResult(sms, Activity.RESULT_OK, result);
        assertEquals("firebase i1 true;firebase i2 true;", invitations());
    }

    /** Fills the contact form and sends it; returns the message that Error is opened with. */
    static String contact(int reason, String message) throws Exception {
        About about = Robolectric.buildActivity(About.class).setup().get();
        ((Spinner) about.findViewById(R.id.reason)).setSelection(reason);
        ((EditText) about.findViewById(R.id.message)).setText(message);
        // settle waits for the POST task before the Error screen's intent is read.
        about.findViewById(R.id.send).performClick();
        Host.settle();
        Intent error = Host.started();
        assertEquals(Error.class.getName(), error.getComponent().getClassName());
        return error.getStringExtra("message");
    }

    @Test
    public void contactMessageIsSent() throws Exception {
        server = Host.server(Host.sample());
        assertEquals("Your message has been sent.", contact(1, "Hello"));
        Map<String, String> sent = server.contactMessages.get(0);
        assertEquals(App.spGet("uid"), sent.get("uid"));
        // Reason 1 is sent as Question, and the form goes as a one-element JSON array with the app
        // name.
        assertEquals("[{\"reason\":\"Question\",\"message\":\"Hello\",\"app\":\"obmelia\"}]", sent.get("json"));
    }

    @Test
    public void contactThatFailsToSendSaysSo() throws Exception {
        server = Host.server(Host.sample());
        // Appending /gone sends the POST to a path the server does not serve, so the send fails.
        App.url_prefix = server.url() + "/gone";
        assertEquals("An unknown error occurred.", contact(1, "Hello"));
    }

    @Test
    public void contactWithoutReasonOrMessageSendsNothing() throws Exception {
        server = Host.server(Host.sample());
        // Reason 0 or an empty message is refused before any request, so the server records
        // nothing.
        assertEquals("Please choose a reason.", contact(0, "Hello"));
        assertEquals("Please write a message.", contact(2, ""));
        assertTrue(server.contactMessages.isEmpty());
    }

    static String shown(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists when the text is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return ((TextView) fragment.getView().findViewById(R.id.t)).getText().toString();
    }

    @Test
    public void termsAndPrivacyShowTheirOwnText() {
        assertTrue(shown(Terms.newInstance("terms")).startsWith("Terms of use"));
        assertTrue(shown(Privacy.newInstance("privacy")).startsWith("Privacy policy"));
    }
}
