/*
 * Lists the newest notifications from the local database and clears their unread state when
 * opened. On creation it logs a Firebase screen event, marks the current user's rows as viewed,
 * hides the top badge on HomeScreen and asks Func to refresh badges. It then binds up to per_page
 * rows to a NotificationsAdapter or shows an empty-state panel. The query cursor lives as long as
 * the activity and is closed in onDestroy.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends FragmentActivity {

    Timer timer;
    Context context;
    int num_to_download    = 0;
    int results            = 0;
    int perpage            = 0;
    String json            = "";
    String t               = "";
    String cid             = "";
    int display_db         = 0;
    int append_db          = 0;
    String mainpage        = "notifications";
    String url             = "";
    static int current_page       = 1;
    /**
     * Row cap for the list query; static, so it is shared by every instance.
     */
    static int per_page = 50;
    int page               = 1;
    BroadcastReceiver broadcast_receiver;
    ViewGroup view;
    /**
     * Static so NotificationsAdapter can start activities from it without holding its own
     * reference; it points at the most recently created instance.
     */
    static Activity activity;
    static NotificationsAdapter adapter;
    FrameLayout nocontent;

    JSONObject jsonobject;
    JSONArray jsonarray;
    ListView lv;
    Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notifications);
        context               = getApplicationContext();
        activity              = this;
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        // Capture screen view
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, App.spGet("uid"));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


        ContentValues data = new ContentValues();
        data.put("viewed", 1);
        // Sets viewed to 1 only on rows whose uid column equals the stored uid, with the uid
        // written into the where clause.
        App.db.update("notifications", data, "uid='" + App.spGet("uid") + "'", null);

        HomeScreen.badgeTop.setVisibility(View.GONE);

        Func.updateBadges(activity);

        lv = (ListView) findViewById(R.id.notifications);
        // Newest first by ddate, at most 50 rows with the default per_page.
        String query = "select * from notifications order by ddate desc limit "+per_page;
        // The cursor is kept open until onDestroy, because the adapter reads rows from it while the
        // list scrolls.
        cursor = App.db.rawQuery(query, null);

        nocontent = (FrameLayout) findViewById(R.id.nocontent);
        TextView nocontent_message = (TextView) findViewById(R.id.nocontent_message);
        ImageView nocontent_image = (ImageView) findViewById(R.id.nocontent_image);

        // An empty result leaves the list without an adapter and shows the no-content panel
        // instead, with its image loaded by Picasso.
        if (cursor.getCount() > 0) {
            adapter = new NotificationsAdapter(context,activity,cursor);
            lv.setAdapter(adapter);
        } else {
            nocontent.setVisibility(View.VISIBLE);
            Picasso.with(context).load(R.drawable.nocontent).into(nocontent_image);
        }

        ImageView closeall = (ImageView) findViewById(R.id.closeall);
        closeall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                activity.overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // cursor is always set in onCreate, so it is non-null here.
        cursor.close();
    }

}
