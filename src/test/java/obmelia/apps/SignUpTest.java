/*
 * Robolectric tests cover sign-up from SplashScreen: the terms dialog and its link, the phone
 * login screen, Logo2 passing on to HomeScreen, a returning user, a login error and a cancel,
 * registration of a new push token, and the Error and Web screens. The logInWith helper drives one
 * login end to end and returns the splash that received the result, so tests check what that
 * splash started next. Only the token test starts a CatalogueServer; in the others the field stays
 * null and Host.tearDown still receives it.
 */
package obmelia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import catalogue.CatalogueServer;

import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2, 3, 18 and 20: sign-up from the splash, push registration, the message and web screens. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Assigned only in newTokenIsRegisteredByHomeScreen; every other test leaves it null.
     */
    CatalogueServer server;

    @After
    public void tearDown() {
        Host.tearDown(server);
    }

    /** Clicks sign-up and Continue, and answers the login screen with number; returns the splash. */
    SplashScreen logInWith(String number, boolean back) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.findViewById(R.id.signup).performClick();
        // The positive button accepts the terms; idling the main looper runs the work posted
        // there, after which the login intent is read from the activities the splash started for a
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Cleared so this login intent is not read later as the splash's next started activity;
        // callers see only what the result causes.
        shadowOf(splash).clearNextStartedActivities();
        AccountKitActivity screen = Robolectric.buildActivity(AccountKitActivity.class, login).setup().get();
        // The number field and the submit control are reached by position: first and second child
        // of the screen's first content view.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(number);
        if (back) {
            // Back leaves the screen with whatever result it holds then, and the splash still
            // receives it below, so the cancel path runs the same way.
            screen.onBackPressed();
        } else {
            form.getChildAt(1).performClick();
        }
        // Robolectric does not deliver one activity's result to another, so the login screen's
        // code and intent are handed to the splash by hand.
        shadowOf(splash).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return splash;
    }

    @Test
    public void signUpStoresMobileAndReachesHomeThroughLogo() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.findViewById(R.id.signup).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        // The link in the terms dialog starts Web on the application's list of started activities,
        // not the splash's.
        terms.findViewById(R.id.link).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("http:///terms.example/terms.php?ls=en&m=1", web.getStringExtra("link"));

        // logInWith builds its own splash, so the one with the terms dialog above is left behind.
        splash = logInWith("+221771234567", false);
        // The number is kept as typed, plus sign included, under "mobile".
        assertEquals("+221771234567", App.spGet("mobile"));
        Intent logo = shadowOf(splash).getNextStartedActivity();
        assertEquals(Logo2.class.getName(), logo.getComponent().getClassName());

        Logo2 logo2 = Robolectric.buildActivity(Logo2.class, logo).setup().get();
        // At 3.9 s Logo2 has started nothing; 0.1 s later, 4 s in all, HomeScreen is started with
        // "where" set to "splash".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(logo2).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadowOf(logo2).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        assertEquals("splash", home.getStringExtra("where"));
    }

    @Test
    public void returningUserGoesStraightOn() {
        // A login saved before the splash starts stands for a returning user: setup alone must
        // finish the splash and start Logo2.
        AccountKit.logIn("221771234567");
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(splash.get().isFinishing());
        assertEquals(Logo2.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginErrorOpensErrorAndCancelStays() {
        // An empty number must open Error with this message and leave "mobile" as the empty
        // string.
        logInWith("", false);
        Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Error.class.getName(), error.getComponent().getClassName());
        assertEquals("You could not be logged in.", error.getStringExtra("message"));
        assertEquals("", App.spGet("mobile"));

        // Back after typing a number: the splash neither finishes nor starts anything, on its own
        // list or the application's, and no token is saved.
        SplashScreen splash = logInWith("221771234567", true);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(AccountKit.getCurrentAccessToken());
    }

    @Test
    public void newTokenIsRegisteredByHomeScreen() throws Exception {
        // The catalogue is empty because only registration is checked; the new token is given
        // before any screen runs, and a registration is expected only after Host.home().
        server = Host.server("{\"items\":[]}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        Host.home();
        // The registration reaches the server over HTTP on its own threads, so the test polls
        // until the list has an entry instead of checking at once.
        Host.waitFor(() -> !server.registrations.isEmpty());
        Map<String, String> reg = server.registrations.get(0);
        // The form must carry the stored uid, the new token as regId and the device name as dm.
        assertEquals(App.spGet("uid"), reg.get("uid"));
        assertEquals("token-1", reg.get("regId"));
        assertEquals(HomeScreen.getDeviceName(), reg.get("dm"));
    }

    @Test
    public void errorShowsMessageAndClosesAfterFiveSeconds() {
        Intent intent = new Intent().putExtra("message", "Hello");
        Error error = Robolectric.buildActivity(Error.class, intent).setup().get();
        assertEquals("Hello", Host.text(error, R.id.message));
        // Error closes itself after 5 s: still open at 4.9 s, finishing at 5.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(error.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(error.isFinishing());

        error = Robolectric.buildActivity(Error.class, intent).setup().get();
        // The closeit button finishes the screen at once, without the wait.
        error.findViewById(R.id.closeit).performClick();
        assertTrue(error.isFinishing());

        // A "color" extra becomes the bg view's background colour.
        error = Robolectric.buildActivity(Error.class, new Intent().putExtra("color", 0xFF336699)).setup().get();
        assertEquals(0xFF336699, ((ColorDrawable) error.findViewById(R.id.bg).getBackground()).getColor());
    }

    @Test
    public void webLoadsItsLink() {
        Web web = Robolectric.buildActivity(Web.class, new Intent().putExtra("link", "http://127.0.0.1/page")).setup().get();
        // Web's content is a single WebView, and setup alone must load the given link.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/page", shadowOf(view).getLastLoadedUrl());
    }
}
