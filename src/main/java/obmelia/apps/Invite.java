/*
 * A screen for inviting other people, either through a Facebook app invite dialog or through a
 * Google App Invites intent. onCreate picks a French or an English preview image and HTML email
 * body from the stored "ls" setting, logs a screen-view analytics event, and wires the Facebook,
 * SMS and close buttons. A successful invite is saved as a row in the local invitations table.
 * Results from the Google intent come back in onActivityResult. That method also passes every
 * result to the Facebook callback manager, which lets the dialog's callback fire. After the Google
 * rows are saved, it queues an upload task for the invitations table.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class Invite extends FragmentActivity {
    Activity activity;
    /**
     * Request code for the Google invite intent started from the l_sms button and matched in
     * onActivityResult.
     */
    int REQUEST_INVITE_SMS = 117;
    int REQUEST_INVITE_EMAIL = 118;
    String previewImageUrl = "";
    String html = "";
    /**
     * Created with the activity; onActivityResult forwards each result to it so the callback
     * registered on the Facebook dialog gets called.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        activity = this;
        // Shared static field, set to the application context rather than the activity.
        Invite.context = getApplicationContext();

        // Only the value "fr" selects French; any other stored value, including an empty one,
        // selects English.
        if( App.spGet( "ls" ).equals( "fr" ) )  previewImageUrl = "http://invite-host.example/img/share-fr.jpg";
            else previewImageUrl = "http://invite-host.example/img/share-en.jpg";

        // Logs a SELECT_CONTENT event with the user id and this class name as a "screen".
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );
        Bundle bundle = new Bundle();
        bundle.putString( FirebaseAnalytics.Param.ITEM_ID, App.spGet( "uid" ) );
        bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, getClass().getSimpleName() );
        bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "screen" );
        mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        LinearLayout l_facebook = (LinearLayout) findViewById(R.id.l_facebook);
        l_facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // When the Facebook dialog cannot be shown, the click does nothing.
                if( AppInviteDialog.canShow() ) {

                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl("http://invite-host.example/index.php")
                            .setPreviewImageUrl(previewImageUrl)
                            .build();

                    AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
                    appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {

                            // Saves one row with sender uid, medium "facebook" and the current
                            // timestamp; a cancel or an error saves nothing.
                            ContentValues cv = new ContentValues();
                            cv.put("sender", App.spGet("uid"));
                            cv.put("medium", "facebook");
                            cv.put("ddate", App.getDateTime());
                            App.db.insert("invitations", null, cv);
                        }

                        @Override
                        public void onCancel() { }

                        @Override
                        public void onError(FacebookException e) { }

                    });
                    appInviteDialog.show(content);
                }

            }
        });

        // Reads the whole raw HTML resource once. If this fails, the error is ignored and html
        // keeps its initial value for the invite email.
        try {

            InputStream ins;
            if( App.spGet( "ls" ).equals( "fr" ) )
                ins = getResources().openRawResource( R.raw.invite_fr );
            else
                ins =  getResources().openRawResource( R.raw.invite_en );

            html = IOUtils.toString(ins);
            IOUtils.closeQuietly(ins);
        }
        catch (Exception ignored) { }

        // Its result comes back under REQUEST_INVITE_SMS.
        LinearLayout l_sms = (LinearLayout) findViewById(R.id.l_sms);
        l_sms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Builds the Google invite with the title, SMS message, HTML email body and email
                // subject; the result returns under REQUEST_INVITE_SMS.
                Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invite_title))
                        .setMessage( getString(R.string.contacts_share) )
                        .setEmailHtmlContent(html)
                        .setEmailSubject(getString(R.string.invite_email_title))
                        .build();

                startActivityForResult(intent, REQUEST_INVITE_SMS);
            }

        });

        FrameLayout close = (FrameLayout) findViewById(R.id.close);
        close.setOnClickListener(closeit);
    }

    /**
     * Used by the close frame to end this screen.
     */
    View.OnClickListener closeit = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook dialog reports through this activity's result, so forwarding here is what
        // triggers onSuccess above.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INVITE_SMS) {
            if (resultCode == RESULT_OK) {

                // Saves one row per returned invitation id, with medium "firebase" and the id in
                // iid.
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);

                for (String id : ids) {

                    ContentValues cv = new ContentValues();
                    cv.put("sender", App.spGet("uid"));
                    cv.put("medium", "firebase");
                    cv.put("iid", id);
                    cv.put("ddate", App.getDateTime());
                    App.db.insert("invitations", null, cv);

                }

                // Builds the argument list for HomeScreen.upload, with the table name first and a
                // second empty entry, and passes it wrapped in a one-element array.
                ArrayList<Object> parms = new ArrayList<Object>();
                parms.add( "invitations" );
                parms.add( "" );
                Task.execute(new HomeScreen.upload(), new ArrayList[]{parms});

            }
        }
    }

    /**
     * Set in each onCreate; shared across all instances.
     */
    static Context context;
}
