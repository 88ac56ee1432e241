/*
 * Shows a contact form where the user picks a reason from a spinner and types a message, then
 * sends both to the server. The send button checks both fields on the UI thread and, only when
 * both are non-empty, runs the nested upload task. That task shows a loading frame, posts the form
 * off the UI thread and reports the outcome through the Error activity. After sending, the form
 * closes only on a non-empty reply, while the close image closes it at any time.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.Calendar;
import java.util.TimeZone;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class About extends FragmentActivity {

    /**
     * Filled from the launching intent's "where" extra and stays "" when the intent has no extras.
     */
    String where = "";

    Context context;
    Activity activity;

    FrameLayout loading;
    OkHttpClient client;

    EditText message;
    Spinner reason;

    @Override
       public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.about);
        // Activities are started below through this application context, so each of those intents
        // carries FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from
        // outside an activity context.
        context = getApplicationContext();
        activity = this;
        client = new OkHttpClient();

        // Stretches the window to the full screen width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            where = extras.getString("where","");
        }

        loading = (FrameLayout) findViewById(R.id.loading);

        ImageView closeall = (ImageView) findViewById(R.id.closeall);
        closeall.setVisibility(View.VISIBLE);
        closeall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                // Replaces the default exit transition for this closing; it has to come right
                // after finish() to take effect.
                activity.overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
            }
        });

        message = (EditText) findViewById(R.id.message);
        reason = (Spinner) findViewById(R.id.reason);

        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The reason is checked before the message, so with both empty only the reason
                // error is shown; the cast expects the spinner items to be strings.
                if(Func.isNullOrEmpty((String)reason.getSelectedItem())) {
                    Intent intent = new Intent(context, Error.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message",getResources().getString(R.string.error_contact_reason));
                    context.startActivity(intent);
                } else if(Func.isNullOrEmpty(message.getText().toString())) {
                    Intent intent = new Intent(context, Error.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message",getResources().getString(R.string.error_contact_message));
                    context.startActivity(intent);
                } else {
                    // A fresh upload instance is created on every tap, because an AsyncTask
                    // instance can be executed only once.
                    Task.execute(new upload());
                }
            }
        });
   }

    /**
     * Runs one contact submission: onPreExecute and onPostExecute run on the UI thread,
     * doInBackground on a worker thread.
     */
    public class upload extends AsyncTask<Void, Void, String> {

        String responseBody = "";

        String v_reason = "";
        String v_message= "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Func.display_loading_frame(activity,loading);

            // The field values are copied here on the UI thread, so doInBackground never touches
            // the views.
            v_reason = (String)reason.getSelectedItem();
            v_message = message.getText().toString();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            TimeZone tz = Calendar.getInstance().getTimeZone();

            // The payload is a one-element JSON array such as
            // [{"reason":"…","message":"…","app":"obmelia"}]; if a put throws, the error is only
            // printed and the partly filled object is still sent.
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObj.put("reason",v_reason);
                jsonObj.put("message",v_message);
                jsonObj.put("app",App.app);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObj);
            String json = jsonArray.toString();

            // Sent as two multipart form fields: uid, read from preferences, and json, the array
            // string built above.
            MultipartBody formBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uid",App.spGet("uid"))
                    .addFormDataPart("json",json)
                    .build();

            responseBody = Func.httpPOST(App.url_prefix+"/put-contact-message.php?app="+App.app,formBody);
            return responseBody;
        }

        @Override
        protected void onPostExecute(String response) {
            Func.hide_loading_frame(activity,loading);

            // An empty response means the upload failed, and the form stays open with the message.
            Intent intent = new Intent(context, Error.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // For example, a reply of "ok" shows message_sent and closes the form, while "" shows
            // unknown_error and leaves it open.
            intent.putExtra("message",getResources().getString(response.equals("") ? R.string.unknown_error : R.string.message_sent));
            context.startActivity(intent);

            if(!response.equals("")) {
                finish();
                activity.overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
            }
        }
    }
}
