/*
 * Handles taps in a drawer list. Positions 1 to 3 record the chosen screen under "location"
 * through App.spPut and then open Invite, Notifications or About.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class DrawerClicks implements AdapterView.OnItemClickListener {
	
	Activity activity;	
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    	    	    		    	    	    	
		// The list's context must be an Activity, or this cast throws.
		activity = (Activity) parent.getContext();		
		selectItem(position, activity);
   }

   private void selectItem(int position, Activity activity) {							
	   Log.e("position",":"+position);
		// Position 0 and every position above 3 reach the empty default and do nothing.
		switch (position) {
			case 1:
				App.spPut("location", "invite");
				Intent a = new Intent(activity, Invite.class);
				activity.startActivity(a);
			break;
		
			case 2:
				App.spPut("location", "notifications");
				Intent b = new Intent(activity, Notifications.class);
				activity.startActivity(b);
				// Notifications and About slide in from the left; Invite opens with the default
				// transition.
				activity.overridePendingTransition(R.anim.pull_in_left, R.anim.no_anim);
			break;
			
			case 3:
				App.spPut("location", "contact");
				Intent c = new Intent(activity, About.class);
				// About receives "menu" under "where", which tells it how it was opened.
				c.putExtra("where", "menu");
				activity.startActivity(c);
				activity.overridePendingTransition(R.anim.pull_in_left, R.anim.no_anim);
			break;
		
			default:
		}
   }
}
