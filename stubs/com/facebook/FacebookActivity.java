/*
 * Stand-in for Facebook app invites: the real SDK needs a registered Facebook app id and the
 * Facebook app on the device. See share/widget/AppInviteDialog.java.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The invite screen: Send returns RESULT_OK, back a cancel. */
public class FacebookActivity extends Activity {

    public static final String APPLINK_URL = "applink_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView link = new TextView(this);
        link.setText(getIntent().getStringExtra(APPLINK_URL));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        layout.addView(link);
        layout.addView(send);
        setContentView(layout);
    }
}
