/*
 * Shows the detail screen for one catalogue app, named by the "aid" intent extra, from rows in the
 * local SQLite database App.db, with images loaded by Picasso. onCreate fills the views, compares
 * the catalogue version with the installed package to choose an install, update or open button,
 * and wires that button to the Play Store, the app's launch intent or a download through
 * Func.Update. When sideloading is off, the user is sent to security settings and the "download
 * apk" preference is set to "yes". onResume sees that flag on return, starts the download and
 * clears it. Screenshots come from the screenshots table and open larger in an overlay.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

public class AppProfile extends Activity{
    /**
     * Kept so anonymous listeners and delayed runnables can reach the activity and the application
     * context.
     */
    Activity activity;
    Context context;
    ProgressBar downloading;
    /**
     * Catalogue id from the "aid" extra; it keeps its empty default when the intent carries no
     * extras.
     */
    String aid="";
    /**
     * Index of the current row of the detail cursor. It starts at -1 so the first increment in the
     * row loop gives 0, and the install listener moves the cursor back to it.
     */
    int position=-1;
    FrameLayout l_downloading;
    FrameLayout l_settings;
    /**
     * Download URL built just before each delayed Func.Update call; it is a field so the Runnable
     * can read it.
     */
    String url="";
    /**
     * Set to 1 when an installed copy has a lower versionCode than the catalogue version; it stays
     * 0 otherwise, including when the app is not installed.
     */
    int update=0;
    /**
     * Result of the last read of INSTALL_NON_MARKET_APPS. It is static, so it keeps its value
     * across instances and when a read throws.
     */
    static boolean isNonPlayAppAllowed;
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.app);

        // Stretches the window to fill the screen in both directions after the layout is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        this.activity=this;
        this.context=this.activity.getApplicationContext();
        // Clears any leftover sideload flag so onResume does not start a download when the screen
        // first opens.
        App.spPut("download apk","");
        Bundle bundle= getIntent().getExtras();
        if(bundle !=null) {
            aid=bundle.getString("aid","");
        }
        // Logs a SELECT_CONTENT analytics event with the stored uid as item id and the class name
        // as item name.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bun = new Bundle();
        bun.putString(FirebaseAnalytics.Param.ITEM_ID, App.spGet("uid"));
        bun.putString(FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName());
        bun.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bun);
        ImageView close= (ImageView)findViewById(R.id.close);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout settings_back=(LinearLayout)findViewById(R.id.settings_back);
        this.l_downloading=(FrameLayout)findViewById(R.id.l_downloading);
        this.downloading=(ProgressBar)findViewById(R.id.downloading);
        final FrameLayout loading_screenshots=(FrameLayout)findViewById(R.id.loading_screenshots);
        this.l_settings=(FrameLayout)findViewById(R.id.l_settings);
        final TextView change_settings=(TextView)findViewById(R.id.change_settings);
        final FrameLayout l_screenshot=(FrameLayout)findViewById(R.id.l_screenshot);
        final ImageView screenshot=(ImageView)findViewById(R.id.screenshot);
        LinearLayout l_close_screenshot=(LinearLayout)findViewById(R.id.l_close_screenshot);
        HorizontalScrollView scroll_screenshots=(HorizontalScrollView)findViewById(R.id.scroll_screenshots);
        final LinearLayout screenshots=(LinearLayout)findViewById(R.id.screenshots);
        LinearLayout l_ratings=(LinearLayout)findViewById(R.id.layout_ratings);
        final ImageView pic=(ImageView)findViewById(R.id.pic);
        TextView t_title=(TextView)findViewById(R.id.title);
        final TextView version=(TextView)findViewById(R.id.version);
        TextView cat=(TextView)findViewById(R.id.cat);
        TextView desc=(TextView)findViewById(R.id.desc);
        SimpleRatingBar rating= (SimpleRatingBar)findViewById(R.id.rating);
        TextView t_ratings=(TextView)findViewById(R.id.t_ratings);
        TextView t_rating=(TextView)findViewById(R.id.t_rating);
        TextView publisher=(TextView)findViewById(R.id.publisher);
        TextView downloads= (TextView)findViewById(R.id.downloads);
        final TextView install=(TextView)findViewById(R.id.install);

        // The back control in the settings panel only hides the panel; the install button can show
        // it again.
        settings_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                l_settings.setVisibility(View.GONE);
            }
        });
        // The WHERE on apps_available.aid drops descriptions without a matching catalogue row, so
        // the LEFT JOIN returns only rows present in both tables.
        final String sql = " SELECT "+
                " descriptions.title as title, "+
                " descriptions.desc_long as desc, "+
                " apps_available._id as _id,"+
                " apps_available.aid as aid,"+
                " apps_available.category as category,"+
                " apps_available.rating as rating,"+
                " apps_available.ratings as ratings,"+
                " apps_available.installs as installs,"+
                " apps_available.package as package,"+
                " apps_available.version as version,"+
                " apps_available.google_play as google_play,"+
                " apps_available.publisher_name as publisher_name,"+
                " apps_available.publisher_email as publisher_email"+
                " FROM descriptions"+
                " LEFT JOIN apps_available ON descriptions.aid=apps_available.aid"+
                " WHERE apps_available.aid=?;";
        final SQLiteDatabase db=App.db;
        // The cursor is final and left open because the install listener reads from it later,
        // after the loop has moved it past the last row.
        final Cursor cursor = db.rawQuery(sql,new String[]{this.aid});
        cursor.moveToFirst();
        // Each matched row overwrites the same views and rebinds the install button; with one row
        // per aid the loop runs once.
        while(!cursor.isAfterLast()) {
            position++;
            t_title.setText(cursor.getString(cursor.getColumnIndex("title")));
            downloads.setText(cursor.getString(
                    cursor.getColumnIndex("installs")));
            cat.setText(cursor.getString(
                    cursor.getColumnIndex("category")));
            desc.setText(cursor.getString(
                    cursor.getColumnIndex("desc")));
            // The publisher is shown as the name followed by the email in parentheses.
            publisher.setText(cursor.getString(
                    cursor.getColumnIndex("publisher_name"))+
                    " ("+cursor.getString(
                    cursor.getColumnIndex("publisher_email"))+")");
            // The large image is requested by aid under the App.ls path segment and shown only
            // when the aid column is non-empty.
            if(!cursor.getString(cursor.getColumnIndex("aid")).equals("")){
                String url = "http://www.catalog-host.example/img/apps/large/"+App.ls+"/"
                        +cursor.getString(cursor.getColumnIndex("aid"))+".jpg";
                Picasso.with(context)
                        .load(url)
                        .into(pic);
                pic.setVisibility(View.VISIBLE);
            }else{
                pic.setVisibility(View.GONE);
            }
            // The rating block appears only when at least one rating is counted. For example, a
            // rating of 4.3 fills 4.3 of 5 stars because the step is 0.1. The bar is made
            // non-interactive.
            if(cursor.getInt(cursor.getColumnIndex("ratings"))>0){
                l_ratings.setVisibility(View.VISIBLE);
                rating.setActivated(false);
                rating.setClickable(false);
                rating.setNumberOfStars(5);
                rating.setStepSize(0.1f);
                rating.setRating(cursor.getFloat(
                        cursor.getColumnIndex("rating")));
                t_rating.setText(cursor.getString(
                        cursor.getColumnIndex("rating")));
                t_ratings.setText(cursor.getString(
                        cursor.getColumnIndex("ratings")));
            }else{
                l_ratings.setVisibility(View.GONE);
            }
            // Filled with the installed versionName when a matching package is found below; it
            // stays empty otherwise.
            String installed_version="";
            String sql_v= "SELECT * FROM apps_available" +
                    " where aid=?;";
            // A second query reads the same catalogue rows by aid so each package can be compared
            // with what is installed on the device.
            Cursor c = db.rawQuery(sql_v, new String[]{this.aid});
            if (c.moveToFirst()){
                do{
                    String installed_package = c.getString(
                            c.getColumnIndex("package"));
                    PackageManager packageManager = this.activity.getPackageManager();
                    // The full installed-package list is scanned for each catalogue row to find a
                    // package name equal to the catalogue one.
                    List<PackageInfo> packs = packageManager.getInstalledPackages(0);
                    for (int i=0; i<packs.size(); i++){
                        PackageInfo p = packs.get(i);
                        if(p.packageName.equals(installed_package)){
                            String appName = p.applicationInfo.loadLabel(
                                    this.activity.getPackageManager()).toString();
                            appName=p.applicationInfo.loadLabel(
                                    this.activity.getPackageManager()).toString();
                            String packages = p.packageName;
                            installed_version=p.versionName;
                            int versionCode = p.versionCode;
                            Log.e("app v.", appName + ": " +
                                    versionCode+" d/"+c.getInt(c.getColumnIndex("version")));
                            // For example, installed versionCode 12 against catalogue version 15
                            // sets update to 1; an equal or higher code leaves it at 0.
                            if (versionCode < c.getInt(c.getColumnIndex("version"))){
                                this.update=1;
                            }
                        }
                    }
                }while(c.moveToNext());
            }
            c.close();
            // There are three button states. Not installed shows the catalogue version and a red
            // install button. Installed and older shows the installed and catalogue versions (XXX
            // and YYY in version_update) with a blue update button. Otherwise the installed
            // version and a green open button appear.
            if(!Func.isAppInstalled(context,
                    cursor.getString(cursor.getColumnIndex("package")))){
                version.setText(getString(R.string.version)
                        .replace("XXX",cursor.getString(
                        cursor.getColumnIndex("version"))));
                install.setBackgroundColor(getResources().getColor(R.color.red));
                install.setText(Func.capitalize(getResources().getString(R.string.install)));
            }else {
                if(this.update>0){
                    version.setText(getString(R.string.version_update)
                            .replace("XXX",installed_version)
                            .replace("YYY",cursor.getString(
                                    cursor.getColumnIndex("version"))));
                    install.setBackgroundColor(getResources().getColor(R.color.blue));
                    install.setText(Func.capitalize(getResources().getString(R.string.update)));
                }else{
                    version.setText(getString(R.string.version)
                            .replace("XXX",installed_version));
                    install.setBackgroundColor(getResources().getColor(R.color.green));
                    install.setText(Func.capitalize(getResources().getString(R.string.open)));
                }
            }
            // The listener checks installation again at click time, so an app installed or removed
            // after the screen opened takes the matching branch.
            install.setOnClickListener(new View.OnClickListener() {
                //Run when button is clicked
                @Override
                public void onClick(View v) {
                    // Returns the cursor to a real row, since the loop left it after the last one.
                    // position is the field, read when the button is clicked.
                    cursor.moveToPosition(position);
                    if(Func.isAppInstalled(context,
                            cursor.getString(cursor.getColumnIndex("package")))) {
                                // Update path: apps not from Play are downloaded again, while Play
                                // apps open their store page.
                                if(update==1){
                                    if(cursor.getInt(cursor.getColumnIndex("google_play"))==0){
                                        // If reading the setting throws, isNonPlayAppAllowed keeps
                                        // its previous value, which is false on first use.
                                        try{
                                            isNonPlayAppAllowed = Settings.Secure.getInt(
                                                activity.getContentResolver(),
                                                Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
                                        }catch (Exception e){

                                        }
                                        if(isNonPlayAppAllowed){
                                            // Shows the download panel and hides the settings
                                            // prompt before the delayed download starts.
                                            l_downloading.setVisibility(View.VISIBLE);
                                            l_settings.setVisibility(View.GONE);
                                            Random r = new Random();
                                            // rn is a random number from 1 to 100000, added to the
                                            // request as the rn parameter.
                                            int rn = r.nextInt(100000) + 1;
                                            try {
                                                // Only uid is URL-encoded; app and aid are inserted
                                                // as they are. If encoding throws, url keeps its
                                                // previous value.
                                                url=App.url_prefix+"/get-apk.php?" +
                                                        "app="+App.app+
                                                        "&aid="+cursor.getString(
                                                                cursor.getColumnIndex("aid"))+
                                                        "&uid="+ URLEncoder.encode(App.spGet("uid"),"UTF-8")+
                                                        "&rn="+rn;
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            // After one second, Func.Update receives the URL
                                            // together with the download panel and progress bar.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Func.Update(activity,url,
                                                            l_downloading,downloading);
                                                }
                                            }, 1000);
                                        }else{
                                            l_settings.setVisibility(View.VISIBLE);
                                            // Opens the security settings in a new task and sets
                                            // the "download apk" flag, which onResume uses to
                                            // start the download when the user comes back.
                                            change_settings.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    if(!isNonPlayAppAllowed){
                                                        Intent lic = new Intent(
                                                                Settings.ACTION_SECURITY_SETTINGS);
                                                        lic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        activity.startActivity(lic);
                                                        App.spPut("download apk","yes");
                                                    }
                                                }
                                            });
                                        }
                                    }else{
                                        Intent intent = new Intent(Intent.ACTION_VIEW).
                                                setData(Uri.parse("market://details?id=" +
                                                cursor.getString(
                                                        cursor.getColumnIndex("package"))));
                                        activity.startActivity(intent);
                                    }
                                }else {
                                    // Installed and current: launch the app. If the package has no
                                    // launch intent or starting fails, the exception is caught and
                                    // nothing happens.
                                    try {
                                        Intent in = context.getPackageManager().
                                                getLaunchIntentForPackage(
                                                        cursor.getString(
                                                                cursor.getColumnIndex("package")));
                                        activity.startActivity(in);
                                    } catch (Exception e) {

                                    }
                                }
                            } else {
                                // Not installed: the same choice between sideload and store as the
                                // update path, keyed on google_play being 0.
                                if(cursor.getInt(cursor.getColumnIndex("google_play"))==0){
                                    try{
                                        isNonPlayAppAllowed = Settings.Secure.getInt(
                                            activity.getContentResolver(),
                                            Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
                                    }catch (Exception e){

                                    }
                                    if(isNonPlayAppAllowed){
                                        l_downloading.setVisibility(View.VISIBLE);
                                        l_settings.setVisibility(View.GONE);
                                        Random r = new Random();
                                        int rn = r.nextInt(100000) + 1;
                                        try {
                                            url=App.url_prefix+"/get-apk.php?" +
                                                    "app="+App.app+
                                                    "&aid="+cursor.getString(
                                                            cursor.getColumnIndex("aid"))+
                                                    "&uid="+ URLEncoder.encode(App.spGet("uid"),"UTF-8")+
                                                    "&rn="+rn;
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Func.Update(activity,url,
                                                        l_downloading,downloading);
                                            }
                                        }, 1000);
                                    }else{
                                        l_settings.setVisibility(View.VISIBLE);
                                        change_settings.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                if(!isNonPlayAppAllowed){
                                                    Intent lic = new Intent(
                                                            Settings.ACTION_SECURITY_SETTINGS);
                                                    lic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    activity.startActivity(lic);
                                                    App.spPut("download apk","yes");
                                                }
                                            }
                                        });
                                    }
                                }else{
                                    Intent intent = new Intent(Intent.ACTION_VIEW).
                                            setData(Uri.parse("market://details?id=" +
                                            cursor.getString(
                                                    cursor.getColumnIndex("package"))));
                                    activity.startActivity(intent);
                                }
                            }
                        }
            });
            // Advances the detail cursor so the loop ends after the last matched row.
            cursor.moveToNext();
        }
        // Screenshot rows for this aid; each one gives a thumbnail in the horizontal strip.
        String sql2="SELECT * from screenshots where aid=?;";
        final Cursor screenshots_cursor = db.rawQuery(sql2,new String[]{aid});
        screenshots_cursor.moveToFirst();
        int os_pos=0;
        while(!screenshots_cursor.isAfterLast()) {
            // A per-row copy of the index, so each thumbnail's listener moves the shared
            // screenshot cursor to its own row.
            final int position=os_pos;
            // Each thumbnail sits in a 200dp-tall frame with 1dp padding over a light gray
            // background, which shows as a border, plus a 10dp margin set through Func.setMargins.
            FrameLayout fl= new FrameLayout(activity);
            fl.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, App.dpToPx(context,200)));
            fl.setBackgroundColor(getResources().getColor(R.color.grayLight));
            fl.setPadding(App.dpToPx(context,1),
                    App.dpToPx(context,1),
                    App.dpToPx(context,1),
                    App.dpToPx(context,1));
            Func.setMargins(fl, 0, 0, App.dpToPx(context,10), 0);

            ImageView iv= new ImageView(activity);
            iv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, App.dpToPx(context,200)));
            iv.setAdjustViewBounds(true);

            // The thumbnail is fetched by the row's sortby number and aid; the tap handler asks
            // for the same image with s=big.
            Picasso.with(context)
                    .load(App.url_prefix+"/get-screenshot.php?"
                            +"num="+screenshots_cursor.getString(
                            screenshots_cursor.getColumnIndex("sortby"))
                            +"&aid="+screenshots_cursor.getString(
                            screenshots_cursor.getColumnIndex("aid")))
                    .into(iv);
            fl.addView(iv);
            screenshots.addView(fl);
            os_pos++;
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The shared screenshot cursor is repositioned before reading, because taps on
                    // other thumbnails move it too.
                    screenshots_cursor.moveToPosition(position);
                    Picasso.with(context)
                            .load(App.url_prefix+"/get-screenshot.php?s=big&"
                                    +"num="+screenshots_cursor.getString(
                                    screenshots_cursor.getColumnIndex("sortby"))
                                    +"&aid="+screenshots_cursor.getString(
                                    screenshots_cursor.getColumnIndex("aid")))
                            .into(screenshot);
                    l_screenshot.setVisibility(View.VISIBLE);
                }
            });
            // The close control is assigned again on each row; every assignment does the same
            // thing, hiding the overlay.
            l_close_screenshot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    l_screenshot.setVisibility(View.GONE);
                }
            });
            screenshots_cursor.moveToNext();
        }
        // A 10dp by 50dp empty view ends the strip and adds space after the last thumbnail.
        View v= new View(activity);
        v.setLayoutParams(new LinearLayout.LayoutParams(
                App.dpToPx(context,10), App.dpToPx(context,50)));
        screenshots.addView(v);
        // The loading overlay is hidden after three seconds, whether or not the images have
        // finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loading_screenshots.setVisibility(View.GONE);
            }
        }, 3000);
        // With no screenshot rows, the whole strip is hidden.
        if(screenshots_cursor.getCount()==0){
            scroll_screenshots.setVisibility(View.GONE);
        }
    }
    /**
     * Runs each time the screen returns to the front, including after the security settings opened
     * by the change_settings handler.
     */
    public void onResume(){
        super.onResume();
        // The flag is "yes" only after the user was sent to settings. It is cleared once the
        // download is scheduled, so later resumes do nothing.
        if(App.spGet("download apk").equals("yes")){
            l_downloading.setVisibility(View.VISIBLE);
            l_settings.setVisibility(View.GONE);
            Random r = new Random();
            int rn = r.nextInt(100000) + 1;
            try {
                // Uses the aid field rather than the cursor, which is local to onCreate.
                url=App.url_prefix+"/get-apk.php?" +
                        "app="+App.app+
                        "&aid="+this.aid+
                        "&uid="+ URLEncoder.encode(App.spGet("uid"),"UTF-8")+
                        "&rn="+rn;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Func.Update(activity,url,l_downloading,downloading);
                }
            }, 1000);
            App.spPut("download apk","");

        }
    }
    static class displayImages extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Void doInBackground(Void... arg0) {
            return null;
        }
        protected void onPostExecute(Void result) {

        }
    }
}
