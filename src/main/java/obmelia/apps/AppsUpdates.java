/*
 * Lists installed apps whose stored version in the local database is higher than the installed
 * one. Each time the fragment resumes, it waits two seconds and then hands a checkUpdates task to
 * Task.execute. That task rebuilds the apps_updates table by comparing each apps_available row
 * with the installed package's versionCode, then broadcasts "update updates" and "refresh tabs".
 * The receiver registered in onCreate catches "update updates", reads the joined update rows for
 * App.ls, and either fills the list or shows the no-content panel. The background task uses the
 * static context and activity fields, which onCreateView sets.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsUpdates extends Fragment {
    
    ListView lv;    
	Timer timer;		
	FrameLayout loading;
	FrameLayout nocontent;
	ViewGroup view;        
	Cursor cursor;
	
	/**
	 * The first non-empty result for this fragment's list creates it, and later results swap the
	 * cursor into it.
	 */
	static AppsAdapter adapter;
	static int current_page = 1;
	static int per_page = 50;
    int num_to_download = 0;
    int results = 0;
    int perpage = 0;
    
	String json = "";
	String t = "";
	String cid = "";
	
	int display_db = 0;
	int append_db = 0;
	String mainpage = "channels All";    
	String url = "";
	int page = 1;
	
    /**
     * These are static so the static checkUpdates task can reach them. They hold whatever the most
     * recently created view of this fragment stored.
     */
    static Context context;
    static Activity activity;
    
    JSONArray jsonarray;
    JSONObject jsonobject;
    
	@Override
  	public void setMenuVisibility(boolean visible) {
	    super.setMenuVisibility(visible);
	}      
    
    @Override
    public void onDestroy() {
		super.onDestroy();	
		
		// unregisterReceiver throws if this receiver is not registered, and that exception is
		// swallowed here.
		try {
			getActivity().unregisterReceiver(broadcast_receiver);
		} catch (Exception e) {}	
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The receiver runs on the main thread and touches lv and nocontent, which onCreateView
		// assigns.
		broadcast_receiver = new BroadcastReceiver() {			  
		    public void onReceive(Context context, Intent intent) {	   
				if (intent.getAction().equals("update updates")) {
						// With the LEFT JOIN plus "apps_updates.aid is not null", only
						// descriptions that have a matching update row are kept, and they are
						// limited to rows whose ls equals App.ls.
						String QUERY = "SELECT " +
			    			" descriptions.title as title, " + 
			    			" descriptions.desc_short as desc, " + 
			    			" apps_updates._id as _id, " +
			    			"apps_updates.aid as aid, " +
			    			"apps_updates.category as category, " +
			    			"apps_updates.rating as rating, " +
			    			"apps_updates.ratings as ratings, " +
			    			"apps_updates.version as version, " +
			    			"apps_updates.publisher_name as publisher_name, " +
			    			"apps_updates.publisher_email as publisher_email" +
			    			" FROM descriptions LEFT JOIN apps_updates ON descriptions.aid=apps_updates.aid" +
			    			" WHERE apps_updates.aid is not null and descriptions.ls=?;";	    				
						
						// The new result replaces the cursor field; App.ls is bound as the single
						// query parameter.
						cursor = App.db.rawQuery(QUERY, new String[] { String.valueOf(App.ls) });				
															
						if (cursor.getCount() > 0) {					
				            // A fresh adapter is built when none exists or when the list shows a
				            // different one. For example, after the view is recreated, the static
				            // adapter still belongs to the old ListView.
				            if (adapter==null || lv.getAdapter()!=adapter) {
			    				adapter = new AppsAdapter(AppsUpdates.context, activity, cursor, true);		    				
			    				lv.setAdapter(adapter);
			    			}			
			    			
			    			else {			    				
			    				// Above SDK 9, swapCursor hands back the old cursor, which is
			    				// closed here. The changeCursor branch closes it itself.
			    				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){		    		    			
			    					Cursor old = adapter.swapCursor(cursor);
			    					if (old != null) { old.close(); }
			    		    	}
			    				else {
			    					adapter.changeCursor(cursor);
			    				}
			    							    			
			    				adapter.notifyDataSetChanged();
			    			}
			    				
			    			nocontent.setVisibility(View.GONE);	
						}
							
						else {		    			 
							// No adapter takes an empty cursor, so it is closed here; the list
							// keeps whatever adapter it already had.
							cursor.close();
							nocontent.setVisibility(View.VISIBLE);
						}					
				}			
		    }
		};
		// This registration is paired with the unregister call in onDestroy.
		getActivity().registerReceiver(broadcast_receiver, new IntentFilter("update updates"));	
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		view = (ViewGroup) inflater.inflate(R.layout.apps, container, false);
		context = container.getContext();
		activity = getActivity();
		display_db = 1;
		
		loading = (FrameLayout) view.findViewById(R.id.loading);
		lv = (ListView) view.findViewById(R.id.channels);
		nocontent = (FrameLayout) view.findViewById(R.id.nocontent);	
		TextView nocontent_message = (TextView) view.findViewById(R.id.nocontent_message);
    	ImageView nocontent_image = (ImageView) view.findViewById(R.id.nocontent_image);
	
    	Picasso.with(context)
		.load(R.drawable.nocontent)
		.into(nocontent_image);
		    	
    	return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		// Every resume schedules one check on this thread's looper, two seconds later.
		new Handler().postDelayed(new Runnable() {
	        public void run() {
				Task.execute(new checkUpdates());
	        }}
        , 2000);		
	}
	
	/**
	 * The page name is stored in the arguments under the key "main page".
	 */
	public static AppsUpdates newInstance(String mainpage) {
		AppsUpdates fragment = new AppsUpdates();
        
		Bundle args = new Bundle();
        args.putString("main page", mainpage);
        fragment.setArguments(args);
		
        return fragment;
    }	
	
	/**
	 * The class is static, so it holds no fragment reference; it reaches the app only through the
	 * static context and activity fields and App.db.
	 */
	static class checkUpdates extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();	        	        
	    }

	    @Override
		protected Void doInBackground(Void... params){	
	    	Cursor cursor = null;
	    	
			// An empty where clause removes every row, so the table holds only the results of this
			// run.
			App.db.delete("apps_updates", "", null);
			
		    String query = "SELECT * FROM apps_available;";
			cursor = App.db.rawQuery(query, null);
			
			// If apps_available is empty, nothing is inserted, but onPostExecute still sends both
			// broadcasts.
			if (cursor.moveToFirst()) {
	            do {	            	            	
	            	String package_name = cursor.getString(cursor.getColumnIndex("package"));	            	
	            	
	            	// The installed package list is fetched again for each database row and
	            	// scanned linearly for a matching package name.
	            	List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
	            	
	            	for (int j=0; j < packages.size(); j++) {
		        		PackageInfo p = packages.get(j);
		        		
			        	if (p.packageName.equals(package_name)) {
			        		String app_name = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
		                    @SuppressWarnings("unused")
							String package_name2 = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
		                    String packageName = p.packageName;
		                    String version = p.versionName;
		                    int code = p.versionCode;	                    
		                    
		                    // The installed versionCode is compared with the stored version read
		                    // as an int. For example, installed 12 and stored 15 inserts a row;
		                    // installed 15 or higher skips it.
		                    if (code < cursor.getInt(cursor.getColumnIndex("version"))) {
		                    	ContentValues cv = new ContentValues();
		                    	
		                    	cv.put("aid", cursor.getString(cursor.getColumnIndex("aid")));
		                    	cv.put("category", cursor.getString(cursor.getColumnIndex("category")));
		                    	cv.put("rating", cursor.getInt(cursor.getColumnIndex("rating")));
		                    	cv.put("ratings", cursor.getInt(cursor.getColumnIndex("ratings")));		              
		                    	cv.put("publisher_name", cursor.getString(cursor.getColumnIndex("publisher_name"))); 
		                    	cv.put("publisher_email", cursor.getString(cursor.getColumnIndex("publisher_email")));
		                    	// The version goes into the row as a string, read from the same
		                    	// column used as an int in the comparison above.
		                    	cv.put("version", cursor.getString(cursor.getColumnIndex("version")));
		                    	
			                    App.db.insert("apps_updates", null, cv);			                    
		                    	                    	
		                    	Log.e("app app app",app_name+": "+code+" d/"+cursor.getInt(cursor.getColumnIndex("version")));
		                    }
			        	}
	            	}            	
	            } while (cursor.moveToNext());
	        }
	    		    
	        cursor.close();
		    		    
		    return null;
		}

		@Override
		protected void onPostExecute(Void param) {
	    	// This runs on the main thread after doInBackground. The first broadcast makes the
	    	// receiver reload the list; the second goes to other listeners.
	    	context.sendBroadcast(new Intent("update updates"));
	    	
	    	context.sendBroadcast(new Intent("refresh tabs"));
		}
	}
	
	BroadcastReceiver broadcast_receiver;
}
