/*
 * Receives Firebase Cloud Messaging data messages whose "message" entry holds JSON with an "items"
 * array. Each item is stored as an unviewed row in the local notifications table. Items of type
 * "notification_ad" or "app" are then shown in one of two ways. If HomeScreen reports that the app
 * is in the background, they appear as a system notification from showNotification. Otherwise they
 * appear as an in-app alert through HomeScreen.showAlert. onNewToken only stores the new token.
 * After an "app" notification, showNotification also broadcasts an app-list reload and queues
 * installed-app and update checks.
 */
package obmelia.apps;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The token is kept in App.regId, which the next HomeScreen create or resume posts to reg.php.
     */
    @Override
    public void onNewToken(String token) {
        App.regId = token;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages that carry no data entries are ignored entirely.
        if (remoteMessage.getData().size() > 0) {

            handleNow();

            Context context = getApplicationContext();
            JSONArray items = new JSONArray();

            String message = "";
            // Concatenating onto "" turns a missing key into the text "null", which JSONObject
            // rejects, so mainObject stays null and nothing is stored.
            message += remoteMessage.getData().get("message");
            Log.e("FCM received", ":" + message);

            JSONObject mainObject = null;
            JSONObject uniObject = null;

            // If the JSON parses but has no "items" array, mainObject is set while items stays
            // empty, so the loop below runs zero times.
            try {

                mainObject = new JSONObject(message);
                items = mainObject.getJSONArray("items");

            } catch (Exception ignore) {

            }

            if( mainObject != null) {

                for (int i = 0; i < items.length(); i++) {

                    try {
                        uniObject = items.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // optString with a "" default turns each missing field into an empty string;
                    // the item's "mid" becomes nid in the row and aid below.
                    String type = uniObject.optString( "type", "" );
                    String url = uniObject.optString("url", "");
                    String title = uniObject.optString("title", "");
                    String description = uniObject.optString("message", "");

                    String image = uniObject.optString("image", "");
                    String date = uniObject.optString("date", "");
                    String aid = uniObject.optString("mid", "");

                    // Each item is kept in the notifications table, unviewed.
                    ContentValues values = new ContentValues();
                    // Ties the row to the stored user id and marks it unviewed with viewed = 0.
                    values.put("uid", App.spGet("uid"));
                    values.put("nid", aid);
                    values.put("title", title);
                    values.put("message", description);
                    values.put("image", image);
                    values.put("type", type);
                    values.put("url", url);
                    values.put("ddate", date);
                    values.put("viewed", 0);
                    // The insert comes before the type checks, so items of every type are stored,
                    // including ones that are never shown.
                    App.db.insert("notifications", null, values);

                    //advertisment
                    if( type.equals( "notification_ad" ) ) {

                        // A system notification is posted only while the app is in the background;
                        // in the foreground an in-app alert is shown instead.
                        if( HomeScreen.isApplicationBroughtToBackground() ) {
                            // The arguments are positional. The type picks the branch in
                            // showNotification.
                            showNotification(context, url, title, description, image, "", aid, "", "", "", "", "", date, type, "", "", "", "");
                        } else {
                            HomeScreen.showAlert(url, title, description, "", image, "", "", aid, type, "", "", "", "", "", "", "", date, "");
                        }

                    }

                    //newsletter
                    if( type.equals( "app" ) ) {

                        // Same background-or-foreground choice as for ads, with type "app"
                        // selecting the other branch in showNotification.
                        if( HomeScreen.isApplicationBroughtToBackground() ) {
                            showNotification(context, url, title, description, image, "", aid, "", "", "", "", "", date, type, "", "", "", "");
                        } else {
                            HomeScreen.showAlert(url, title, description, "", image, "", "", aid, type, "", "", "", "", "", "", "", date, "");
                        }

                    }
                }

            }

        }

    }

    private void handleNow() {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void showNotification(Context context, String url, String title, String description, String image, String gallery, String aid, String address, String lat, String lon, String category_name, String place_id, String date, String type, String paypal, String custom1, String custom2, String custom3) {

        // A null title shows nothing; the type then picks which of the two branches builds the
        // notification.
        if (title != null) {

            String stringMoreInfo = context.getResources().getString( R.string.more_info );
            int color = context.getResources().getColor(R.color.main);
            Notification noti;

            if (type.equals("notification_ad")) {

                // Tapping opens HomeScreen with action "notification" and the item's url and type
                // as extras.
                Intent notIntent = new Intent( context , HomeScreen.class);
                notIntent.putExtra("action", "notification");

                notIntent.putExtra("url", url);
                notIntent.putExtra("type", type);

                // Each PendingIntent gets a time-based request code, so a later notification does
                // not reuse an earlier one's extras.
                PendingIntent contIntent = PendingIntent.getActivity( context, (int) System.currentTimeMillis(), notIntent, 0);

                // With a null bitmap, the notification has no large icon.
                Bitmap icon = null;

                // The content tap and the "more info" action both fire the same intent; the
                // vibrate pattern starts with a 1000 ms pause, then alternates vibrating and
                // pausing for 1000 ms each.
                noti = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(icon)
                        .setColor(color)
                        .setContentIntent(contIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound( Uri.parse("android.resource://obmelia.apps/raw/alert" ))
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .addAction(R.drawable.notification_red, stringMoreInfo, contIntent)
                        .setColor(color)
                        .setStyle(new Notification.BigTextStyle().bigText(description))
                        .build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Every notification from this service uses id 0, so a new one replaces the one
                // shown before it.
                notificationManager.notify(0, noti);

            }

            if (type.equals("app")) {

                Intent notIntent = new Intent( context, HomeScreen.class);
                // Tapping opens HomeScreen with action "app" and the item's aid, title and type as
                // extras.
                notIntent.putExtra("action", "app");

                notIntent.putExtra("aid", aid);
                notIntent.putExtra("title", title);
                notIntent.putExtra("type", type);

                PendingIntent contIntent = PendingIntent.getActivity( context, (int) System.currentTimeMillis(), notIntent, 0);

                Bitmap icon = null;

                noti = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLargeIcon(icon)
                        .setColor(color)
                        .setContentIntent(contIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setSound( Uri.parse("android.resource://obmelia.apps/raw/alert" ))
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .addAction(R.drawable.notification_red, stringMoreInfo, contIntent)
                        .setColor(color)
                        .setStyle(new Notification.BigTextStyle().bigText(description))
                        .build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Same id 0 as the ad branch, so app and ad notifications also replace each other.
                notificationManager.notify(0, noti);

                try {
                    // After an "app" notification, this asks for an app-list reload and queues the
                    // installed-app and update checks, which need the tab screens that set their
                    // context. Any failure there is ignored.
                    context.sendBroadcast(new Intent("reload apps all"));
                    if (AppsInstalled.context != null) Task.execute(new AppsInstalled.addInstalledApps());
                    if (AppsUpdates.activity != null) Task.execute(new AppsUpdates.checkUpdates());
                } catch( Exception ignored ) {  }

            }

        }


    }
}
