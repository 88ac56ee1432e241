/*
 * Shows a full-screen alert built from intent extras and styled by its type extra. A
 * notification_ad gets a white card whose taps open url in the Web activity, and an app gets a red
 * card whose taps open that app's profile by mid. While the alert is showing, the in_alert
 * preference reads "yes": onCreate and onResume set it and onStop clears it. On resume the window
 * is also asked to appear over the lock screen and wake the display. Tapping the outer all frame
 * finishes with a slide-down animation, and each display is logged to Firebase Analytics as a
 * screen selection.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

public class Alert extends FragmentActivity {

    /**
     * These five values come from same-named extras and stay "" when the intent has no extras.
     */
    String title = "";
    String url = "";
    String mid = "";
    String message = "";
    String image = "";


    /**
     * Static, so these are shared by all Alert instances; each onCreate overwrites activity and
     * context, and type keeps its previous value when an intent carries no extras.
     */
    static Activity activity;
    static String type = "";
    static Context context;

    ViewGroup view;

    /**
     * Shared close action: it finishes the alert and slides the screen out to the bottom.
     */
    private  View.OnClickListener closeit = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The flags are added on every resume, letting the alert show over the lock screen, turn
        // the display on and dismiss a non-secure keyguard.
        wind = this.getWindow();
        wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Set again here because onStop clears it, and a stopped alert can be resumed without
        // onCreate running again.
        App.spPut("in_alert","yes");
    }

    protected void onStop() {
        super.onStop();
        // Cleared once the alert is no longer visible, so other code reading in_alert sees ""
        // after it leaves the screen.
        App.spPut("in_alert","");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context= getApplicationContext();

        // Marked before the extras and layout are handled.
        App.spPut("in_alert","yes");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mid = extras.getString("mid","");
            url = extras.getString("url","");
            title = extras.getString("title","");
            message = extras.getString("message","");
            image = extras.getString("image","");
            type = extras.getString("type","");
        }
        setContentView(R.layout.mobilealert);


        context = getApplicationContext();

        // Logs a SELECT_CONTENT event carrying the user id from preferences, the class name Alert
        // and the content type "screen".
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle_firebase = new Bundle();
        bundle_firebase.putString(FirebaseAnalytics.Param.ITEM_ID, App.spGet("uid"));
        bundle_firebase.putString(FirebaseAnalytics.Param.ITEM_NAME,this.getClass().getSimpleName());
        bundle_firebase.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle_firebase);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout alert = (FrameLayout) findViewById(R.id.alert);
        LinearLayout yesno = (LinearLayout) findViewById(R.id.yesno);
        ImageView photo = (ImageView) findViewById(R.id.photo);

        alert.setBackgroundColor(context.getResources().getColor(R.color.main));

        // The photo is first loaded from the image extra for every type; if Picasso throws, the
        // exception is ignored and the photo keeps the visibility set by the layout.
        try {
            Picasso.with(context).load(image).fit().into(photo);
            photo.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        // Only "notification_ad" and "app" get styled content; any other type keeps the
        // main-colour background and only receives the close action set at the end.
        if(type.equals("notification_ad")) {
            Log.e("alert displayed","yes");
            alert.setBackgroundColor(context.getResources().getColor(R.color.white));

            TextView title_info = (TextView) findViewById(R.id.title);
            TextView message_info = (TextView) findViewById(R.id.message);
            TextView onebutton = (TextView) findViewById(R.id.button);
            LinearLayout buttons = (LinearLayout) findViewById(R.id.onebutton);
            buttons.setVisibility(View.VISIBLE);
            onebutton.setBackgroundResource(R.drawable.border_black);
            onebutton.setTextColor(getResources().getColor(R.color.black));
            onebutton.setText(getString(R.string.more_info));
            title_info.setTextColor(getResources().getColor(R.color.black));
            message_info.setTextColor(getResources().getColor(R.color.black));

            title_info.setText(title);
            // Always appends "..." after at most 100 characters: a 250-character message shows its
            // first 100 plus "...", and a 40-character one shows all 40 plus "...".
            message_info.setText(message.substring(0,Math.min(100,message.length()))+"...");

            // An empty message hides the text view, so the bare "..." set just above is never
            // seen.
            if(message.equals("")) {
                message_info.setVisibility(View.GONE);
            }

            FrameLayout all = (FrameLayout) findViewById(R.id.all);
            all.setOnClickListener(closeit);

            // Reloads the image without fit(), replacing the earlier request for the same view; an
            // empty image hides the photo instead.
            if(image.equals("")) {
                photo.setVisibility(View.GONE);
            } else {
                Picasso.with(context).load(image).into(photo);
            }

            // Without a url there is nothing to open, so the button is hidden and the five views
            // get no open action.
            if(url.equals("")) {
                onebutton.setVisibility(View.GONE);
            } else {
                onebutton.setVisibility(View.VISIBLE);
                // The card, photo, title, message and button all behave the same: each opens Web
                // with url as "link" and finishes this alert.
                alert.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Web.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("link",url);
                        context.startActivity(intent);
                        finish();
                    }
                });
                photo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Web.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("link",url);
                        context.startActivity(intent);
                        finish();
                    }
                });
                title_info.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Web.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("link",url);
                        context.startActivity(intent);
                        finish();
                    }
                });
                message_info.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Web.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("link",url);
                        context.startActivity(intent);
                        finish();
                    }
                });
                onebutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Web.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("link",url);
                        context.startActivity(intent);
                        finish();
                    }
                });
            }
        } else if(type.equals("app")) {
            // The app type ignores the image extra and builds the image address from the catalog's
            // large app image path, the language code App.ls and mid.
            image = "http://www.catalog.example/img/apps/large/"+App.ls+"/"+mid+".jpg";
            alert.setBackgroundColor(context.getResources().getColor(R.color.red));

            TextView title_info = (TextView) findViewById(R.id.title);
            TextView message_info = (TextView) findViewById(R.id.message);
            TextView onebutton = (TextView) findViewById(R.id.button);
            LinearLayout buttons = (LinearLayout) findViewById(R.id.onebutton);
            buttons.setVisibility(View.VISIBLE);
            onebutton.setBackgroundResource(R.drawable.border_white);
            onebutton.setTextColor(getResources().getColor(R.color.white));
            onebutton.setText(getString(R.string.more_info));
            title_info.setTextColor(getResources().getColor(R.color.white));
            message_info.setTextColor(getResources().getColor(R.color.white));

            title_info.setText(title);
            message_info.setText(message.substring(0,Math.min(100,message.length()))+"...");

            if(message.equals("")) {
                message_info.setVisibility(View.GONE);
            }

            FrameLayout all = (FrameLayout) findViewById(R.id.all);
            all.setOnClickListener(closeit);

            // Loads the built address into the photo, replacing the request made earlier with the
            // image extra; unlike notification_ad, the photo is not hidden here.
            Picasso.with(context).load(image).into(photo);

            // With no mid the profile cannot be opened, so the button is hidden and only the close
            // action stays.
            if(mid.equals("")) {
                onebutton.setVisibility(View.GONE);
            } else {
                onebutton.setVisibility(View.VISIBLE);
                // Each of the five views opens AppProfile with mid as "aid" and finishes this
                // alert.
                alert.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AppProfile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("aid",mid);
                        context.startActivity(intent);
                        finish();
                    }
                });
                photo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AppProfile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("aid",mid);
                        context.startActivity(intent);
                        finish();
                    }
                });
                title_info.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AppProfile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("aid",mid);
                        context.startActivity(intent);
                        finish();
                    }
                });
                message_info.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AppProfile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("aid",mid);
                        context.startActivity(intent);
                        finish();
                    }
                });
                onebutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, AppProfile.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("aid",mid);
                        context.startActivity(intent);
                        finish();
                    }
                });
            }
        }

        // Attached after the type branches so an alert of any type, including those matched by
        // neither branch, closes when all is tapped; the null check covers a layout without that
        // view.
        FrameLayout whole = (FrameLayout) findViewById(R.id.all);
        if(whole!= null) {
            whole.setOnClickListener(closeit);
        }
    }

    /**
     * Assigned in onResume and used there to add the lock-screen and wake flags.
     */
    private Window wind;

}
