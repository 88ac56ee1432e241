/*
 * Holds app-wide state in static fields and prepares it when the process starts. onCreate starts a
 * Mint session, opens the preferences file and the SQLite database, both named after app, and
 * creates the catalog, notification and invitation tables if they are missing. It then loads the
 * language code from resources. Other classes use the static preferences through spPut and spGet,
 * which URL-encode values on write and decode them on read, so onCreate has to run first; Android
 * runs it before any activity. The remaining static helpers derive country and language codes,
 * convert between dp and px, and format timestamps.
 */
package obmelia.apps;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;

import com.splunk.mint.Mint;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class App  extends Application {

    public static String app = "obmelia";

    // Link variables
    static String url_domain = "http://www.catalog.example";
    public static String url_prefix = "http://www.catalog.example/7894564521356";
    static String url_pd ="ziggy";
    static String signin_signup ="";

    // Contact variables
    static String emails = "";

    public static SQLiteDatabase db;
    public static SharedPreferences preferences;
    static boolean authenticated = false;
    static String mint = "YOUR_MINT_API_KEY";

    /**
     * One name serves both the preferences file and the database file opened in onCreate.
     */
    static String dbname = app;
    /**
     * Defaults to "en" and is replaced in onCreate by the R.string.ls resource.
     */
    static String ls="en";
    static String cc = "";
    static String ct = "";
    static String regId = "";
    static String android_id = "";

    static ArrayList <String> pendingItems = new ArrayList<>();

    static String cat ="";
    AsyncTask<Void, Void, Void> mRegisterTask;
    private ProgressBar mRegistrationProgressBar;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private static App mInstance;

    static int currentPage=0;
    static int online = 1;
    static boolean checkOnline=false;
    static int adfrequency = 8;//Affichage 1 fois sur...
    static int count_registered = 0;
    static int max_idle_time = 3;
    static int interests = 0;

    static int elapsed=0;

    static int elapsed_limit = 3;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Mint.initAndStartSession(this, mint);
        // Must be assigned before any spPut or spGet call, since both go through this static
        // field.
        preferences = getSharedPreferences(dbname, Context.MODE_PRIVATE);

        db = openOrCreateDatabase(dbname,Context.MODE_PRIVATE,null);
        // In each apps table, UNIQUE (aid) ON CONFLICT REPLACE makes an insert with an existing
        // aid delete the old row and store the new one, so repeated inserts for an app never
        // create duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS apps_available (_id INTEGER PRIMARY KEY,aid VARCHAR,title VARCHAR, publisher_name VARCHAR,publisher_email VARCHAR,category VARCHAR,installs INTEGER,rating INTEGER,ratings INTEGER, package VARCHAR, version VARCHAR, google_play INTEGER, ddate DATETIME, UNIQUE (aid) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS apps_installed (_id INTEGER PRIMARY KEY,aid VARCHAR,title VARCHAR, publisher_name VARCHAR,publisher_email VARCHAR,category VARCHAR,installs INTEGER,rating INTEGER,ratings INTEGER, package VARCHAR, version VARCHAR, google_play INTEGER, ddate DATETIME, UNIQUE (aid) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS apps_updates (_id INTEGER PRIMARY KEY,aid VARCHAR,title VARCHAR, publisher_name VARCHAR,publisher_email VARCHAR,category VARCHAR,installs INTEGER,rating INTEGER,ratings INTEGER, package VARCHAR, version VARCHAR, google_play INTEGER, ddate DATETIME, UNIQUE (aid) ON CONFLICT REPLACE);");
        // Descriptions are unique per app and language, and screenshots per app, order and
        // language, so each language keeps its own rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS descriptions (_id INTEGER PRIMARY KEY,aid VARCHAR,ls VARCHAR, title VARCHAR, desc_short VARCHAR,desc_long VARCHAR,UNIQUE (aid,ls) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS screenshots (_id INTEGER PRIMARY KEY,aid VARCHAR,ls VARCHAR, sortby INTEGER, UNIQUE (aid,sortby,ls) ON CONFLICT REPLACE);");
        // Notifications are replaced by nid, and viewed starts at 0 when an insert omits it;
        // invitations have no unique key, so each insert adds a row.
        db.execSQL("CREATE TABLE IF NOT EXISTS notifications (_id INTEGER PRIMARY KEY,uid VARCHAR,nid VARCHAR,title VARCHAR,message VARCHAR,image VARCHAR,html VARCHAR,type VARCHAR,url INTEGER,ddate DATETIME,viewed INTEGER DEFAULT(0),UNIQUE (nid) ON CONFLICT REPLACE);");
        db.execSQL("CREATE TABLE IF NOT EXISTS invitations (_id INTEGER PRIMARY KEY,sender VARCHAR,medium VARCHAR,iid VARCHAR,ddate DATETIME);");


        mInstance = this;



        // Overrides the "en" default with the language code from resources, which Android picks to
        // match the device locale.
        ls = getString(R.string.ls);
    }

    /**
     * Prefers the SIM's country code, then the locale's country, then "sn"; the SIM code is lower
     * case and the locale code upper case, so with no SIM and locale fr_FR it returns "FR".
     */
    public String get_CC() {
        String cc_default = "";
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        cc_default = tm.getSimCountryIso();
        if("".equals(cc_default)) {
            cc_default = getApplicationContext().getResources().getConfiguration().locale.getCountry();
        }
        if("".equals(cc_default)) {
            cc_default = "sn";
        }
        Log.e("cc_default",cc_default);
        return cc_default;
    }

    /**
     * Returns the default locale's language name as shown to users, e.g. "English" for an English
     * locale, not a language code.
     */
    public String get_CT() {
        Locale locale = Locale.getDefault();
        String ct_default = locale.getDisplayLanguage();
        Log.e("ct_default",ct_default);
        return ct_default;
    }

    /**
     * Reduces the device language to "fr" or "en": "fr" stays "fr", and any other code such as
     * "de" becomes "en"; an empty code is set to "fr" first and so stays "fr".
     */
    public static String get_LS() {
        String locale_default = Locale.getDefault().getLanguage();
        if(locale_default.equals("")) {
            locale_default = "fr";
        }
        if(!locale_default.equals("fr")) {
            locale_default = "en";
        }
        Log.e("ls_default",locale_default);
        return locale_default;
    }

    /**
     * For example, "a b&c" is stored as "a+b%26c", and commit() writes synchronously; if UTF-8
     * were unsupported, the raw value would be stored instead.
     */
    public static void spPut(String key, String value)
    {
        if(!(key == ""))
        {
            SharedPreferences.Editor editor = preferences.edit();
            // Encoded here, because spGet decodes.
            try {
                editor.putString(key, java.net.URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                editor.putString(key, value);
            }
            editor.commit();
        }
    }

    /**
     * Returns "" for a missing key or an empty stored value; otherwise it decodes the stored text,
     * e.g. "a+b%26c" back to "a b&c", and returns it unchanged if UTF-8 decoding is unsupported.
     */
    public static String spGet(String key)
    {
        if(!(key == "")) {
            if(preferences.contains(key)) {
                String encoded = preferences.getString(key, "");
                // Decode before returning
                if (!encoded.equalsIgnoreCase("")){
                    try {
                        return java.net.URLDecoder.decode(encoded, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return encoded;
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * Scales by densityDpi/160, the baseline density, and truncates: 10 dp at 480 dpi gives 30 px,
     * and 1 dp at 200 dpi (1.25) gives 1 px.
     */
    public static int dpToPx(Context c,int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.densityDpi / 160f));
        return px;
    }

    /**
     * Inverse of dpToPx but rounded: 45 px at 480 dpi gives 15 dp, and 5 px at 320 dpi (2.5)
     * rounds to 3.
     */
    public static int pxToDp(Context c,int px) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        int dp = Math.round(px / (displayMetrics.densityDpi / 160f));
        return dp;
    }

    /**
     * Formats the current local time in the same yyyy-MM-dd HH:mm:ss pattern that getElapsedTime
     * parses.
     */
    public static String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Formats a stored timestamp relative to now: null gives "", a time before this year shows
     * date and year, a time earlier this year but before today shows only the date, and anything
     * from today's midnight on shows only the time.
     */
    static String getElapsedTime(Context c, String time) {

        if(time == null) {
            return "";
        }

        Long utime = 0L;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(formatter.parse(time));
            utime = cal.getTimeInMillis();
        } catch (ParseException ex) {
            // On a parse failure utime stays 0, the epoch, which falls before this year and is
            // shown as a date with year.
            ex.printStackTrace();
        }

        Calendar cal2 = Calendar.getInstance();
        // Truncated to midnight on the first day of the current year, despite the name last_year.
        cal2.set(Calendar.MILLISECOND, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.DAY_OF_YEAR, 1);
        Long last_year = cal2.getTimeInMillis();

        Calendar cal3 = Calendar.getInstance();
        // Truncated to midnight today; this bound separates times shown as dates from those shown
        // as clock times.
        cal3.set(Calendar.MILLISECOND, 0);
        cal3.set(Calendar.SECOND, 0);
        cal3.set(Calendar.MINUTE, 0);
        cal3.set(Calendar.HOUR_OF_DAY, 0);
        Long today = cal3.getTimeInMillis();

        if(utime < last_year) {
            return DateUtils.formatDateTime(c,utime, DateUtils.FORMAT_SHOW_DATE |DateUtils.FORMAT_SHOW_YEAR);
        } else if (utime >= last_year && utime < today){
            return DateUtils.formatDateTime(c,utime, DateUtils.FORMAT_SHOW_DATE);
        } else {
            return DateUtils.formatDateTime(c,utime,  DateUtils.FORMAT_SHOW_TIME);
        }
    }


}
