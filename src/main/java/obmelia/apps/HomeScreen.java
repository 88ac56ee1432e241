/*
 * Builds the app's home screen: a navigation drawer with three entries and a three-tab ViewPager
 * of app lists. The tabs are built and retitled by "init tabs" and "refresh tabs" broadcasts that
 * the activity sends to its own receiver. onCreate registers that receiver before sending either
 * broadcast, and onDestroy unregisters it and cancels the connectivity timer. Every 10 seconds the
 * timer runs checkInternet; after three failed checks in a row it shows the no-internet bar and
 * sets App.online to 0, which the profile upload checks before posting. Static fields let static
 * helpers such as showAlert and isApplicationBroughtToBackground reach the current screen, and reg
 * posts the push registration id to the server.
 */
package obmelia.apps;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.splunk.mint.Mint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreen extends FragmentActivity {
	
	/**
	 * Built by the "init tabs" handler and read by the "refresh tabs" handler to set titles, so it
	 * is null until "init tabs" has been handled.
	 */
	static MainMenuAdapter PagesAdapter;
	
	private String[] mNavigationDrawerItemTitles;
    static DrawerLayout mDrawerLayout;
    static ListView mDrawerList;
    
    FragmentManager fragmentManager;
	/**
	 * Maps each tab's fragment class to its argument bundle. Insertion order is kept, so the
	 * classes stay in all, installed, updates order, matching tabsList and page positions 0 to 2.
	 */
	static LinkedHashMap<Class<?>, Bundle> screens;
    BroadcastReceiver broadcast_receiver;
    
    static MenuAdapter menuadapter=null;
    static ObjectDrawerItem[] drawerItem=null;
    View drawerheader;
    LinearLayout topmenu;
    
    /**
     * Application context kept statically; isApplicationBroughtToBackground treats null here as no
     * screen created yet.
     */
    static Context context;
    /**
     * Set in onCreate; showAlert starts Alert only when this is non-null.
     */
    public static Activity activity;
    static TextView version;
	static TextView badgeTop;
	/**
	 * Request code passed to the Play Services error dialog that checkPlayServices shows for a
	 * recoverable error.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
    static ViewPager Pages;
    static PagerSlidingTabStrip maintabs;
    /**
     * Tab titles and counters, one per entry in screens, in the same order.
     */
    static ArrayList<ViewPagerTab> tabsList;
    
	Timer checkOnline;
	static FrameLayout nointernet;
	/**
	 * Consecutive failed connectivity checks; a single "ok" resets it to 0.
	 */
	int online_checks=0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Runs before reg is started on the next lines, so the registration post goes through an
        // updated security provider when one could be installed.
        updateAndroidSecurityProvider(this);
        // Tags Mint reports with the stored uid and country code; the "" prefix turns a null value
        // into the text "null" rather than passing null.
        Mint.addExtraData("uid", "" + App.spGet("uid"));
		Mint.addExtraData("cc", "" + App.spGet("cc"));
		reg r=new reg();
		Task.execute(r, "");
        
        setContentView(R.layout.homescreen);
        
        // Published before anything else runs so that static helpers and the window setup below
        // can use this activity.
        HomeScreen.activity = this;
        context=getApplicationContext();
        
		Window window = HomeScreen.activity.getWindow();
		// setStatusBarColor only takes effect with the translucent-status flag cleared and system
		// bar backgrounds drawn, hence the two flag changes first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(HomeScreen.activity, R.color.main_dark));
		
        topmenu=(LinearLayout)findViewById(R.id.topmenu);
		ImageView refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh icon asks every listener for "reload apps all" to reload, then
				// reruns the installed-app scan and the update check.
				Intent broadcast = new Intent("reload apps all");
				context.sendBroadcast(broadcast);
				
				AppsInstalled.addInstalledApps af_installed=new AppsInstalled.addInstalledApps();
				Task.execute(af_installed);
				AppsUpdates.checkUpdates cu=new AppsUpdates.checkUpdates();
				Task.execute(cu);
			}
		});
        
        ImageView menu=(ImageView) findViewById(R.id.menu);

		badgeTop=(TextView) findViewById(R.id.badge_top);
		screens = new LinkedHashMap<Class<?>, Bundle>();
     
        /** MENU **/
		drawerheader = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawerheader, mDrawerList, false);
		
        PackageManager manager = context.getPackageManager();
        // Stays 0 if the package lookup throws.
        int versionCode=0;
        try {
          PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
          versionCode=info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
          // Intentionally left blank
        }	
        
		/** MENU **/
        mNavigationDrawerItemTitles= getResources().getStringArray(R.array.menu);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
       
		// Unviewed notification count shown on the drawer's notifications item; any query failure
		// leaves it at 0.
		int notifications_unviewed_num = 0;
		try{
			String query = "select * from notifications where viewed=0";
			Cursor notifications_unviewed = App.db.rawQuery(query, null);
			notifications_unviewed_num=notifications_unviewed.getCount();
			notifications_unviewed.close();
		}catch (Exception e) {}
		
		// Three fixed drawer entries: invite, notifications with its unviewed badge, and contact.
		drawerItem = new ObjectDrawerItem[3];
		drawerItem[0] = new ObjectDrawerItem(R.drawable.menu_black_invite, getResources().getString(R.string.invite), getResources().getString(R.string.invite_intro), 0, "");
		drawerItem[1] = new ObjectDrawerItem(R.drawable.menu_black_notifications, getResources().getString(R.string.notifications), getResources().getString(R.string.notifications2), notifications_unviewed_num, "");	
		drawerItem[2] = new ObjectDrawerItem(R.drawable.menu_black_contact, getResources().getString(R.string.contact2), getResources().getString(R.string.about_more), 0, "");

		menuadapter = new MenuAdapter(this, R.layout.drawer, drawerItem);
		mDrawerList.setAdapter(menuadapter);
		
		if (mDrawerLayout != null && mDrawerLayout instanceof DrawerLayout) {
	    	mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

	    		@Override
	    		public void onDrawerOpened(View drawerView) { }

	    		@Override
	    		public void onDrawerClosed(View drawerView) {
	    		}
	    		  
	    		@Override
	    		public void onDrawerSlide(View drawerView, float slideOffset) { }
	    		  
	    		// Hides the soft keyboard on every drawer state change, so a focused input's
	    		// keyboard does not stay over the drawer.
	    		@Override
	    		public void onDrawerStateChanged(int newState) {
	    			View v = getCurrentFocus();
	    			if (v != null)
	    			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	    		}
	    	});
		}
		
		drawerheader = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawerheader, mDrawerList, false);
		try{
			// A header view occupies list position 0, so the three items reach DrawerClicks as
			// positions 1 to 3.
			mDrawerList.addHeaderView(drawerheader);
			mDrawerList.setOnItemClickListener(new DrawerClicks());
		}catch(Exception e){};
		/** MENU **/

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});
		
    	broadcast_receiver = new BroadcastReceiver() {	
    		@Override
    		public void onReceive(Context receiverContext, Intent intent) {
    		    String action = intent.getAction();

    		    // Builds the three tabs. newInstance is called only to get each fragment's class
    		    // for the screens key; the instance itself is discarded and MainMenuAdapter gets
    		    // the classes.
    		    if (action.equals("init tabs")) {
					tabsList = new ArrayList<ViewPagerTab>();
    		    	Bundle args;
    		    	args = new Bundle();
					screens.put(AppsAll.newInstance("all").getClass(), args);
					tabsList.add(new ViewPagerTab(getResources().getStringArray(R.array.menu)[0], 0, 0));

    		    	args = new Bundle();
					screens.put(AppsInstalled.newInstance("installed").getClass(), args);
					tabsList.add(new ViewPagerTab(getResources().getStringArray(R.array.menu)[1], 0, 0));

    		    	args = new Bundle();
					screens.put(AppsUpdates.newInstance("updates").getClass(), args);
					tabsList.add(new ViewPagerTab(getResources().getStringArray(R.array.menu)[2], 0, 0));

					PagesAdapter = new MainMenuAdapter(getSupportFragmentManager(), receiverContext, screens, tabsList);
					Pages.setAdapter(PagesAdapter);
					// A limit of 2 keeps both other pages alive from any position, so none of the
					// three tabs is torn down while switching.
					Pages.setOffscreenPageLimit(2);
					Pages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// Stores the selected tab's name under "tab": position 0 is "all", 1
							// "installed", 2 "updates".
							if(position==0){
								App.spPut("tab","all");
							}
							if(position==1){
								App.spPut("tab","installed");
							}
							if(position==2){
								App.spPut("tab","updates");
							}
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}

						@Override
						public void onPageScrollStateChanged(int state) {}
					});

					// Attached after setAdapter because the tab strip builds its tabs from the
					// pager's adapter.
					maintabs.setViewPager(Pages);
    		    }

    		    // Retitles each tab as its menu name plus a row count. For example, 12 rows in
    		    // apps_installed give tab 1 the title "<menu[1]> (12)". This needs PagesAdapter,
    		    // so it relies on "init tabs" having been handled first.
    		    if (action.equals("refresh tabs")) {
					String query = "SELECT _id from apps_available";
					Cursor da = App.db.rawQuery(query, null);
					int tab0c=da.getCount();
					da.close();
					PagesAdapter.setTitle(0, getResources().getStringArray(R.array.menu)[0]+" ("+tab0c+")");

					query = "SELECT _id from apps_installed";
					da = App.db.rawQuery(query, null);
					int tab1c=da.getCount();
					da.close();
					PagesAdapter.setTitle(1, getResources().getStringArray(R.array.menu)[1]+" ("+tab1c+")");

					query = "SELECT _id from apps_updates";
					da = App.db.rawQuery(query, null);
					int tab2c=da.getCount();
					da.close();
					PagesAdapter.setTitle(2, getResources().getStringArray(R.array.menu)[2]+" ("+tab2c+")");
    		    }
    		}
    	};
    	// One receiver handles both actions and branches on the action string.
    	registerReceiver(broadcast_receiver, new IntentFilter("refresh tabs"));
    	registerReceiver(broadcast_receiver, new IntentFilter("init tabs"));
		
		// Looked up before the broadcasts are sent because the "init tabs" handler uses Pages and
		// maintabs.
		Pages= (ViewPager)findViewById(R.id.pages);
		maintabs=(PagerSlidingTabStrip) findViewById(R.id.tabs);
		
		// "init tabs" is sent before "refresh tabs" so that the adapter exists when the titles are
		// set.
		Intent broadcast_init_tabs = new Intent("init tabs");
    	context.sendBroadcast(broadcast_init_tabs);
		
		Intent broadcast_refresh_tabs = new Intent("refresh tabs");
    	context.sendBroadcast(broadcast_refresh_tabs);
		
		/** NOINTERNET **/
		nointernet = (FrameLayout) findViewById(R.id.nointernet);
		// onDestroy cancels the timer, so each HomeScreen starts its own.
		checkOnline=new Timer();
			// Starts at once and repeats every 10000 ms on the Timer's thread. Each tick posts to
			// the main looper because the task must be executed on the UI thread and its result
			// changes views.
			checkOnline.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					Handler refresh = new Handler(Looper.getMainLooper());
					refresh.post(new Runnable() {
						public void run() {
							try{
								checkInternet ch=new checkInternet();
								Task.execute(ch);
							}catch(Exception e){}
						}
					});
				}
			}, 0, 10000);
			/** NOINTERNET **/
    }
    /********************************************************** CREATE **/

	@Override
    protected void onDestroy(){
        // Exceptions from super.onDestroy are swallowed so that checkOnline is still cancelled and
        // the tabs receiver unregistered.
        try{
        	super.onDestroy();
        }catch(Exception e){}
		// Stops further ticks so no more checks are posted after the screen is gone.
		checkOnline.cancel();
		checkOnline=null;
		unregisterReceiver(broadcast_receiver);
    } 

	/**********************************************************/
	public String get_CC(){
		String cc="";
		final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		cc=tm.getSimCountryIso();
		if("".equals(cc)){
			Locale current = getApplicationContext().getResources().getConfiguration().locale;
			cc=current.getCountry();
		}
		Log.e("cc_default",cc);
		return cc;
	}
	/**********************************************************/
	private boolean checkPlayServices() {
		// Returns true only when Play Services reports SUCCESS. A user-recoverable error shows the
		// resolution dialog; any other error finishes this activity with the push-out animation.
		// Both failure paths return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS){		
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)){
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}else{
				Log.e("gcm", "This device is not supported.");
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.push_out_left);
			}
			return false;
		}
		return true;
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		reg r=new reg();
		Task.execute(r);
	}
	
	/**
	 * Empty and without a super call, so the back key never closes this screen.
	 */
	@Override
    public void onBackPressed(){
	}
	
	/**
	 * ProviderInstaller updates the device's security provider. A repairable failure shows the
	 * Play Services error dialog with request code 0, and a missing Play Services is only logged.
	 */
	private void updateAndroidSecurityProvider(Activity callingActivity) {
		try {
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException e) {
			GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode() , callingActivity, 0).show();
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.e("SecurityException", "Google Play Services not available.");
		}
	}
		
	/********************************************************************************/
    
    static boolean isApplicationBroughtToBackground() {
        // With no screen created yet (the process was started for a push message), the app is
        // not in front.
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the top running task. It returns true when that task's top activity belongs
        // to another package, and false when no task is reported or the top is this app.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
  
	public int getStatusBarHeight() { // status bar height
		int result = 0;
		// Looks up the platform's "status_bar_height" dimension; an identifier of 0 means it was
		// not found, and the height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker. Manufacturer "Maker" with model "Maker X1" gives "Maker X1",
		// while model "X1" gives "Maker X1". The check is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}
	/********************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/********************************************************************************/

	class checkInternet extends AsyncTask<Void, Void, String>{
		String output="";
		int error=0;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params){
			try{
				Random r = new Random();
				int Low = 1;
				int High = 100000;
				// nextInt(100000) yields 0 to 99999, so R is 1 to 100000; the rn parameter makes
				// each probe URL differ so a cached copy cannot answer it.
				int R = r.nextInt(High) + Low;
				URL url = new URL(App.url_prefix + "/test.txt?rn="+R);
				URLConnection urlConnection = url.openConnection();
				// Connect and read are each limited to 10 seconds, so an unreachable server counts
				// as a failure instead of blocking the check.
				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				urlConnection.connect();
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				try {
					output = IOUtils.toString(in, "UTF-8");
				} finally {
					in.close();
				}
			}catch (IOException e) {
				error=1;output="";
			}catch (Exception e) {
				error=1;output="";
			}
			return output;
		}
			
		@Override
		protected void onPostExecute(final String netstate){
			// The body must equal "ok" exactly; "ok\n" or an error page counts as a failure.
			if(netstate.equals("ok")){
				online_checks=0;
			}else{
				online_checks++;
			}
			
			// Shown after the third failure in a row. Because the first tick runs at once,
			// failures at 0, 10 and 20 seconds show the bar after the third probe ends. The 50dp
			// bottom margin on the pager leaves room for the bar.
			if(online_checks>2){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, App.dpToPx(context, 50));
				params.gravity=(Gravity.BOTTOM);
				Pages.setLayoutParams(params);
				nointernet.setVisibility(View.VISIBLE);
				App.online=0;
			}else{
				// Any count up to 2 removes the margin, hides the bar and marks the app online
				// again.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				params.gravity=(Gravity.BOTTOM);
				Pages.setLayoutParams(params);
				nointernet.setVisibility(View.GONE);
				App.online=1;
			}	
		}
	}
	
	static void showAlert(String url, String title, String message, String close, String image,String image1,String image0,String mid,String type, final String action, final String pid, String aps, String badge, String notification_time, String message_time, String pal,String application,String application_name){
		
		// With no aps value, builds a conversation id from this user's uid and pid, sorted as
		// strings so both sides get the same id. For example, uid "42" and pid "17" give "17_42";
		// string order puts "100" before "9".
		if(aps.equals("")){
			String[] uids={App.spGet("uid"),pid};
			Arrays.sort(uids);
			String cid=uids[0]+"_"+uids[1];
			aps=cid;
		}
		
		if(HomeScreen.activity!=null){			
			// Only mid, title, message, image, url and type are put into the Alert intent.
			// NEW_TASK lets the activity be started from contexts outside a task.
			Intent intent = new Intent(HomeScreen.activity, Alert.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("mid", mid);
			intent.putExtra("title", title);
			intent.putExtra("message", message);
			intent.putExtra("image", image);
			intent.putExtra("url", url);
			intent.putExtra("type", type);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			HomeScreen.activity.startActivity(intent);
    		HomeScreen.activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
		}
	}
		
	public static class checkAvailability extends AsyncTask<String, Void, Void> {
			@Override
		protected Void doInBackground(String... args){
			final String packageName=args[0];
			return null;
		}
	}
	
/********************************************************************************/
	public static class upload extends AsyncTask<ArrayList<String>, Void, ArrayList<String>> {
		String responseBody="";
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
	
		@Override
		protected ArrayList<String> doInBackground(ArrayList<String>...params){
			final TimeZone tz = Calendar.getInstance().getTimeZone();
			final String action=""+params[0].get(0);
			final JSONArray jsonArray = new JSONArray();
			Cursor me = null;

			
		/*** PROFILE ***/
			if(action.equals("profile")){
				// Offline, the upload is marked pending under "upload profile" and no request is
				// made.
				if(App.online==0){
					App.spPut("upload profile", "pending");
				}else{
					ArrayList<String> profile_uploaded= new ArrayList<String>();
					String queryMe = "select * from me where uid=?";
					me = App.db.rawQuery(queryMe, new String[]{String.valueOf(App.spGet("uid"))});
					// No profile row for the stored uid clears the pending mark, since there is
					// nothing to send.
					if(me.getCount()==0){
						App.spPut("upload profile", "");
					}else{
						me.moveToFirst();
						// Each row adds an {email, cc} object to the JSON array and records its
						// _id, so the rows can be marked uploaded once the server accepts them.
						while (!me.isAfterLast()){
							JSONObject jsonProfile = new JSONObject();
							try{
								jsonProfile.put("email", me.getString(me.getColumnIndex("email")));
								jsonProfile.put("cc", me.getString(me.getColumnIndex("cc")));
								profile_uploaded.add(me.getString(me.getColumnIndex("_id")));
							}catch (JSONException e){
								Log.e("error profile", e.toString());
							}
							jsonArray.put(jsonProfile);
							me.moveToNext();
						}
						final String json = jsonArray.toString();
						List<NameValuePair> params2 = new ArrayList<NameValuePair>(2);
						params2.add(new BasicNameValuePair("uid", App.spGet("uid")));
						params2.add(new BasicNameValuePair("json", json));
						HttpClient httpClient = new DefaultHttpClient();
						// Posts the uid and the JSON array as form fields, UTF-8 encoded.
						HttpPost post = new HttpPost(App.url_prefix+"/put-profile.php?app="+App.app);
						try {
							try {
								post.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
								HttpResponse response = httpClient.execute(post);
								HttpEntity entity = response.getEntity();
								responseBody = EntityUtils.toString(entity);
								Log.e("responseBody",""+responseBody);
								if(responseBody.equals("taken")){

								}
								// Only an exact "ok" reply clears the pending mark and sets
								// uploaded=1 on each sent row, all inside one transaction.
								if(responseBody.equals("ok")){
									App.spPut("upload profile", "");
									ContentValues values = new ContentValues();
									
									App.db.beginTransaction();
									try {
										for(int ua=0;ua<profile_uploaded.size();ua++){
											values = new ContentValues();
											values.put("uploaded", "1");
											App.db.update("me", values,"_id=?", new String[]{String.valueOf(profile_uploaded.get(ua))});
										}
									} catch (SQLException e) {
									} finally {
										App.db.setTransactionSuccessful();
										App.db.endTransaction();
									}
								}

							} catch (ClientProtocolException e) {
								Log.e("error profile", e.toString());
							} catch (IOException e) {
								Log.e("error profile", e.toString());
							}
						} catch (Exception e) {
							Log.e("error profile", e.toString());
						}
					}
				}
			/*********************************************************************/				
			}//profile
			
			// The cursor is opened only on the online path that queries, so it is closed here when
			// present, whichever branch ran.
			if(me!=null)me.close();
			ArrayList<String> action_response= new ArrayList<String>();
			// The result is [action, reply body]; the body stays "" when no request was sent or it
			// failed.
			action_response.add(params[0].get(0));
			action_response.add(responseBody);
			return action_response;
		}

		@Override
		protected void onPostExecute(final ArrayList<String> result){
			final String action=result.get(0);
			final String response=result.get(1);
		}
	
	}
	/*******************************************/
	static class reg extends AsyncTask<String, Void, Void>{
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
	
		@Override
		protected Void doInBackground(String... args){				
			// Skipped while App.regId is the empty string, as no registration id is known yet.
			if(!"".equals(App.regId)){
				List<NameValuePair> params = new ArrayList<NameValuePair>(7);
				
				// Posts the uid, registration id, device name, notification setting and stored
				// android_id.
				params.add(new BasicNameValuePair("uid", App.spGet("uid")));
				params.add(new BasicNameValuePair("regId", App.regId));
				params.add(new BasicNameValuePair("dm", HomeScreen.getDeviceName()));
				params.add(new BasicNameValuePair("notifications", App.spGet("notifications")));
				params.add(new BasicNameValuePair("android_id", App.spGet("android_id")));
	
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost Post = new HttpPost(App.url_prefix+"/reg.php?app="+App.app);
	
				try {
					Post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					httpClient.execute(Post);
				} catch (Exception e) {
					// A failed post is only logged; the next resume tries again.
					Log.e("REG error",e.toString());
				}
			}
			return null;
		}
	
	}
	
}
