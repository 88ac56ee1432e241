/*
 * One runnable walk-through of the start of the app that prints each step instead of asserting it.
 * It starts a CatalogueServer with Host.sample(), opens SplashScreen, accepts the terms and logs
 * in a number through the login screen, then lets Logo2 run for four seconds and builds HomeScreen
 * from the intent Logo2 started. Once the channels list has rows, it prints the three tab titles
 * and each row's title, description, category and publisher.
 */
package obmelia.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import catalogue.CatalogueServer;

import com.facebook.accountkit.ui.AccountKitActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start: the launcher opens SplashScreen against the catalogue stand-in holding the
 * sample catalogue, a phone number signs up, and HomeScreen lists the catalogue. Run with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        CatalogueServer server = Host.server(Host.sample());
        System.out.println("catalogue stand-in: " + App.url_prefix);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("SplashScreen: uid " + App.spGet("uid") + " | " + Host.text(splash, R.id.version) + " | " + Host.text(splash, R.id.copyright));

        splash.findViewById(R.id.signup).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("terms dialog: " + ((TextView) terms.findViewById(R.id.message)).getText() + " [" + ((TextView) terms.findViewById(R.id.link)).getText() + "]");
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the splash start the login screen for a result before its
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(splash).getNextStartedActivityForResult().intent;
        AccountKitActivity phone = Robolectric.buildActivity(AccountKitActivity.class, login).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) phone.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("221771234567");
        form.getChildAt(1).performClick();
        ShadowActivity shadowPhone = shadowOf(phone);
        // Robolectric passes no result between activities, so the login screen's result is handed
        // to the splash here.
        shadowOf(splash).receiveResult(login, shadowPhone.getResultCode(), shadowPhone.getResultIntent());
        System.out.println("signed up: mobile " + App.spGet("mobile"));

        Logo2 logo = Robolectric.buildActivity(Logo2.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Four seconds is when Logo2 has started HomeScreen, which the next line needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.pages).findViewById(R.id.channels);
        // The rows are read only after the adapter is set and holds at least one row.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Exactly three tabs are printed; a tabsList with fewer entries would throw here.
        System.out.println("HomeScreen tabs: " + HomeScreen.tabsList.get(0).title + " | " + HomeScreen.tabsList.get(1).title + " | " + HomeScreen.tabsList.get(2).title);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.title)).getText() + " - " + ((TextView) row.findViewById(R.id.desc)).getText()
                    + " (" + ((TextView) row.findViewById(R.id.cat)).getText() + ", " + ((TextView) row.findViewById(R.id.publisher)).getText() + ")");
        }
        // checkOnline is cancelled and the server stopped here because this class has no @After
        // method.
        home.checkOnline.cancel();
        server.stop();
    }
}
