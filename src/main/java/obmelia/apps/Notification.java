/*
 * Shows one notification full screen: its title, elapsed-time date, HTML body in a WebView and an
 * optional picture. The message comes from intent extras; when the article extra is empty, the row
 * with the given nid is read from the notifications table instead. Text markers are then cleaned
 * and the picture is loaded with Picasso from a URL rebuilt from the nid. The close button
 * finishes the activity with a slide-out animation, and each opening logs a Firebase
 * select_content event tagged with the stored uid.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Notification extends FragmentActivity {

    String timezone="";
    /**
     * Each message field starts as an empty string, so when no extras arrive the empty-article
     * check below still sees an empty string and reads from the database.
     */
    String db_nid = "";
    String db_title = "";
    String db_article = "";
    String db_link = "";
    String db_date = "";
    String db_image = "";
    Activity activity;
    static View rootView;
    CustomImage pic;
    static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newspage);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        activity              = this;
        context               = getApplicationContext();


        // Logs a select_content event whose item id is the stored uid and whose item name is this
        // class's simple name, marking a screen view.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, App.spGet("uid"));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Bundle extras = getIntent().getExtras();
        // Missing keys fall back to empty strings, so absent extras leave the defaults in place.
        if (extras != null) {
            db_nid = extras.getString("nid","");
            db_title   = extras.getString("title","");
            db_article = extras.getString("article","");
            db_link    = extras.getString("link","");
            db_date    = extras.getString("date","");
            db_image   = extras.getString("image","");
        }

        // Load the message from the database when only its id was passed
        if (db_article.equals("")) {
            // The nid is bound as a query argument; if no extras arrived, db_nid is empty and only
            // rows with an empty nid could match.
            Cursor cursor = App.db.rawQuery("select* from notifications where nid=?", new String[] { db_nid });
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Every matching row is copied in turn, so when several rows share the nid the
                    // last one wins; with no row, the extras' values stay.
                    do {
                        db_title = cursor.getString(cursor.getColumnIndex("title"));
                        db_article = cursor.getString(cursor.getColumnIndex("message"));
                        db_link = cursor.getString(cursor.getColumnIndex("url"));
                        db_date = cursor.getString(cursor.getColumnIndex("ddate"));
                        db_image = cursor.getString(cursor.getColumnIndex("image"));
                        db_nid = cursor.getString(cursor.getColumnIndex("nid"));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }

        FrameLayout bar = (FrameLayout) findViewById(R.id.bar);
        bar.setBackgroundColor(getResources().getColor(R.color.black));
        RelativeLayout pic_layer = (RelativeLayout) findViewById(R.id.pic);

        TextView bar_title = (TextView) findViewById(R.id.bar_title);
        bar_title.setText(getString(R.string.notification));

        TextView title       = (TextView) findViewById(R.id.title);
        WebView article      = (WebView) findViewById(R.id.article);
        TextView date        = (TextView) findViewById(R.id.date);
        ImageView close      = (ImageView) findViewById(R.id.close);

        // "[nnn]" marks a line break, and the &apos; entity is turned back into an apostrophe
        // before display.
        db_article = db_article.replace("[nnn]", "<br>");
        db_article = db_article.replace("&apos;", "'");
        db_title   = db_title.replace("&apos;", "'");

        title.setText(db_title);
        date.setText(App.getElapsedTime(context, db_date));
        // The body is rendered as HTML, which is why [nnn] becomes <br> above rather than a
        // newline.
        article.loadData(db_article, "text/html", "utf-8");

        final LinearLayout dummy = (LinearLayout) findViewById(R.id.dummy);
        pic = (CustomImage) findViewById(R.id.picture);
        ScrollView item = (ScrollView) findViewById(R.id.item);

        // An empty image field hides the whole picture area; otherwise the stored value serves
        // only as a flag and the real URL is rebuilt from the nid.
        if (db_image.equals("")) {
            pic_layer.setVisibility(View.GONE);
        } else {
            // The nid must have at least five characters: its first two and next three characters
            // form two folder levels, so nid 1234567 gives messages/12/345/1234567.jpg under the
            // storage host.
            db_image  = "https://storage.example/messages/" + db_nid.substring(0, 2) + "/" + db_nid.substring(2, 5) + "/" + db_nid + ".jpg";
            // On success the placeholder is hidden and the image shown; on error both the
            // placeholder and the picture area are hidden, leaving only the text.
            Picasso.with(context)
                    .load(db_image)
                    .into(pic,new Callback() {
                        @Override public void onSuccess() {
                            dummy.setVisibility(View.GONE);
                            pic.setVisibility(View.VISIBLE);
                        }
                        @Override public void onError() {
                            dummy.setVisibility(View.GONE);
                            pic_layer.setVisibility(View.GONE);
                        }
                    });
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition is called right after finish so the slide-out
                // animation applies to this closing activity.
                finish();
                activity.overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
            }
        });
    }
}
