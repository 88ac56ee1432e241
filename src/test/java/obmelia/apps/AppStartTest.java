/*
 * Starts SplashScreen once and checks what app start leaves behind: seven tables in App.db, a uid
 * read back with App.spGet, and the splash texts.
 */
package obmelia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startMakesTablesUidAndSplashTexts() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        for (String table : new String[] {"apps_available", "apps_installed", "apps_updates", "descriptions", "screenshots", "notifications", "invitations"}) {
            Cursor c = App.db.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] {table});
            assertEquals(table, 1, c.getCount());
            c.close();
        }
        // The uid is four groups of five digits joined by hyphens, such as
        // 12345-67890-12345-67890.
        assertTrue(App.spGet("uid").matches("\\d{5}-\\d{5}-\\d{5}-\\d{5}"));
        // The year comes from the clock when the test runs, so the expected text follows it.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " obmelia", Host.text(splash, R.id.copyright));
        assertEquals("Version 1.0", Host.text(splash, R.id.version));
    }
}
