/*
 * A full-screen message that takes its text and background color from intent extras and logs a
 * screen view to Firebase Analytics, tagged with the stored "uid" and the class name. It closes
 * with a push-out animation when the message or the close icon is tapped, or five seconds after it
 * opens.
 */
package obmelia.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Error extends Activity {

	int color;
	String message = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error);
		
		// [START screen_view_hit]
	    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);		
	    Bundle bundle = new Bundle();
	    // App.spGet("uid") supplies the user id sent as the item id.
	    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, App.spGet("uid"));
	    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
	    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "screen");		    
	    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	    // [END screen_view_hit]
		
	    Bundle extras = getIntent().getExtras();
	    
	    if (extras != null) {
	    	// A missing key falls back to an empty string, which leaves the layout's own text in
	    	// place below.
	    	message = extras.getString("message", "");
	    	color = extras.getInt("color", 0);
	    }
	      
	    FrameLayout bg = (FrameLayout) findViewById(R.id.bg); 
	    
	    // A missing or zero color keeps the layout's background. Any other value is applied.
	    if (color != 0) {
	    	bg.setBackgroundColor(color);
	    }
	    	    	    
	    TextView msgtv = (TextView) findViewById(R.id.message);
	    ImageView closeit = (ImageView) findViewById(R.id.closeit);
	    	    		
		// Only a non-empty message replaces the text defined in the layout.
		if (!message.equals("")) {
			msgtv.setText(message);
		}
		
		// The message and the close icon both dismiss the screen in the same way.
		msgtv.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {		
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
			}			
		});
		
		closeit.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {		
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
			}			
		});
			
		// The five-second auto-close is scheduled whether or not the user has already tapped to
		// close.
		new Handler().postDelayed(new Runnable() {
	        public void run() {           
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
	        }}
        , 5000);
	}
}
