/*
 * Shows a list of apps available in the current language, read from the local database, and
 * refreshes that database from a server. onCreateView fills the list from a join of descriptions
 * and apps_available, builds the request url and starts the download task. That task posts to the
 * url and passes the response body to parseJSON, which writes apps, descriptions and screenshots
 * into the database in one transaction, re-queries, rebuilds the adapter and broadcasts so other
 * screens refresh. Later broadcasts repeat the download, sometimes re-querying first. The adapter,
 * current_page and per_page are static, so every instance of the fragment shares them.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;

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

public class AppsAll extends Fragment {

	ViewGroup view;
	Context context;
	Activity activity;
	int num_to_download = 0;
	FrameLayout nocontent;
	FrameLayout loading;
	Cursor cursor;
	static AppsAdapter adapter;
	int results=0;
	ListView lv;
	int perpage = 0;
	/**
	 * jsonarray keeps the last parsed items array between runs, because a failed parse leaves it
	 * unchanged.
	 */
	JSONArray jsonarray, jsonarray_desc,jsonarray_screenshots,jsonarray_ratings;
	JSONObject jsonobject;
	/**
	 * Reset to empty before each download and then sent as the form's json field, so that field
	 * always goes out empty.
	 */
	String json = "";
	String t = "";
	String cid = "";
	int display_db = 0;
	int append_db = 0;
	String mainpage = "channels All";
	String url = "";
	Timer timer;
	/**
	 * Page number placed in the request url by get_urls.
	 */
	int page = 1;
	static int current_page = 1;
	/**
	 * Row limit for the query run on the update broadcast, so that query returns at most 50 rows.
	 */
	static int per_page = 50;

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
	}

	BroadcastReceiver broadcast_receiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// One call removes the receiver from both filters it was registered with. Any
			// exception, such as one for a receiver that is not registered, is ignored.
			getActivity().unregisterReceiver(broadcast_receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// "update apps all" re-queries the first per_page rows of the list by title and then
		// downloads.
		// "reload apps all" only downloads.
		broadcast_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("update apps all")) {
					// Unlike the other queries, this one binds the language as a parameter and
					// caps the rows at per_page.
					String query = "SELECT descriptions.title as title, descriptions.desc_short as desc, apps_available._id as _id, apps_available.aid as aid, apps_available.category as category, apps_available.publisher_name as publisher_name FROM descriptions LEFT JOIN apps_available ON descriptions.aid=apps_available.aid WHERE descriptions.ls=? order by title limit " + per_page;
					cursor = App.db.rawQuery(query, new String[] { App.ls });
					// A new adapter is built when none exists or when the list holds a different
					// one, for example after another instance replaced the static adapter.
					if (adapter == null || lv.getAdapter() != adapter) {
						adapter = new AppsAdapter(context, activity, cursor, true);
						lv.setAdapter(adapter);
					} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) { adapter.swapCursor(cursor); } else { adapter.changeCursor(cursor); }
					adapter.notifyDataSetChanged();
					if (cursor.getCount() > 0) {
						nocontent.setVisibility(View.GONE);
					} else {
						nocontent.setVisibility(View.VISIBLE);
					}
					get_urls();
					download download = new download();
					// Same path as onCreateView: get_urls must run first, because the download is
					// started with the url field.
					Task.execute(download,url);
				}
				if (action.equals("reload apps all")) {
					get_urls();
					download download = new download();
					Task.execute(download,url);
				}
			}

		};

		// Two registrations on one receiver, one per action, and both are handled by the same
		// onReceive.
		getActivity().registerReceiver(broadcast_receiver, new IntentFilter("update apps all"));
		getActivity().registerReceiver(broadcast_receiver, new IntentFilter("reload apps all"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = (ViewGroup) inflater.inflate(R.layout.apps, container, false);
		context = container.getContext();
		activity = this.getActivity();
		display_db = 1;

		loading = (FrameLayout) view.findViewById(R.id.loading);

		lv = (ListView) view.findViewById(R.id.channels);
		int rn = new Random().nextInt(100000); 
	 	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	 	nocontent = (FrameLayout) view.findViewById(R.id.nocontent);
		TextView nocontent_message = (TextView) view.findViewById(R.id.nocontent_message);
		ImageView nocontent_image = (ImageView) view.findViewById(R.id.nocontent_image);
		nocontent_message.setText(activity.getResources().getString(R.string.nocontent_apps_available));
		Picasso.with(context).load(R.drawable.nocontent).into(nocontent_image);
	
		// The language is concatenated into the SQL and there is no row limit, so the first screen
		// shows every described app in that language.
		String SQL = " " +
				"SELECT " +
				" descriptions.title as title, " +
				" descriptions.desc_short as desc, " +
				" apps_available._id as _id, apps_available.aid as aid, apps_available.category as category, apps_available.rating as rating, apps_available.ratings as ratings, apps_available.version as version, apps_available.publisher_name as publisher_name, apps_available.publisher_email as publiher_email " +
				"FROM descriptions LEFT JOIN apps_available ON descriptions.aid=apps_available.aid " +
				"WHERE descriptions.ls='" + App.ls + "';";
		cursor = App.db.rawQuery(SQL, null);
	
		// With no rows the adapter is not created, so the list keeps whatever adapter it had until
		// parsing finds rows.
		if (cursor.getCount() == 0){
			nocontent.setVisibility(View.VISIBLE);
		} else {
			nocontent.setVisibility(View.GONE);
			adapter = new AppsAdapter(context, activity, cursor, true);
			lv.setAdapter(adapter);
		}
		get_urls();
		
		download download = new download();
		Task.execute(download,url);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Parse JSON
	class parseJSON extends AsyncTask<String, Void, Void> {
		int num = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Func.display_loading_frame(activity,loading);
		}
		@Override
		protected Void doInBackground(String... args) {

			// If the body is empty or not JSON, the error is logged and jsonarray keeps its
			// previous value. That is null on the first run, so the loop below throws and the
			// exception is swallowed. On later runs it is the prior run's items, which are written
			// again.
			try {
				JSONObject jsonobject = new JSONObject(args[0]);
				jsonarray = jsonobject.getJSONArray("items");
			} catch (JSONException e) {
				Log.e("no json 1", e.toString()+ " / "+args[0]);
			}

			ContentValues values = new ContentValues();
			// All inserts go into one non-exclusive transaction. Because finally marks it
			// successful, whatever was inserted before an exception is committed.
			App.db.beginTransactionNonExclusive();
			try {
				num = jsonarray.length();
				for (int i = 0; i < jsonarray.length(); i++) {
					try {
						// This assigns the fragment field jsonobject, because the local of the
						// same name above ended with its try block.
						jsonobject = jsonarray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// values is reused across items, and every key is put on each pass, so no key
					// carries over. optString gives an empty string for a missing key, and optInt
					// gives 0.
					values.put("aid", jsonobject.optString("aid"));
					values.put("title", jsonobject.optString("title"));
					values.put("publisher_name", jsonobject.optString("publisher_name"));
					values.put("publisher_email", jsonobject.optString("publisher_email"));
					values.put("category", jsonobject.optString("category"));
					values.put("installs", jsonobject.optString("installs"));
					values.put("rating", jsonobject.optString("rating"));
					values.put("ratings", jsonobject.optString("ratings"));
					values.put("ddate", jsonobject.optString("date"));
					values.put("package", jsonobject.optString("package"));
					values.put("google_play", jsonobject.optInt("google_play"));
					values.put("version", jsonobject.optString("version"));
					try {
						// Exceptions from the insert are dropped, so a rejected row does not stop
						// the loop over items.
						App.db.insert("apps_available",null,values);	
					} catch (android.database.SQLException e) {}

					try {
						jsonarray_desc = jsonobject.getJSONArray("descriptions");
					} catch (JSONException e) {
						e.printStackTrace();
						jsonarray_desc = new JSONArray();
					}

					JSONObject jo = null;
					ContentValues value = new ContentValues();
					// One ContentValues per item is reused for all of that item's descriptions.
					// Each row carries the item's aid with its own ls, title and both description
					// texts.
					for (int j=0;j<jsonarray_desc.length();j++) {

						try {
							jo = jsonarray_desc.getJSONObject(j);
						} catch (JSONException e) {
							e.printStackTrace();
							jo = null;
						}

						value.put("aid", jsonobject.optString("aid"));
						value.put("ls", jo.optString("ls"));
						value.put("title", jo.optString("title"));
						value.put("desc_short", jo.optString("desc_short"));
						value.put("desc_long", jo.optString("desc_long"));
						try {
							App.db.insert("descriptions",null,value);
						} catch (Exception e) {}
					}

					try {
						jsonarray_screenshots = jsonobject.getJSONArray("screenshots");
					} catch (JSONException e) {
						e.printStackTrace();
						jsonarray_screenshots = new JSONArray();
					}

					jo = null;
					value = new ContentValues();
					// Screenshot rows hold only the item's aid, ls and sortby.
					for (int j=0;j<jsonarray_screenshots.length();j++) {

						try {
							jo = jsonarray_screenshots.getJSONObject(j);
						} catch (JSONException e) {
							e.printStackTrace();
							jo = null;
						}

						value.put("aid", jsonobject.optString("aid"));
						value.put("ls", jo.optString("ls"));
						value.put("sortby", jo.optString("sortby"));

						try {
							App.db.insert("screenshots",null,value);
						} catch (Exception e) {}
					}
				}
			} catch (Exception e) {                  
			} finally {
				App.db.setTransactionSuccessful();
				App.db.endTransaction();
			}
			

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Same query as onCreateView, run again after the inserts so the list shows the new
			// rows.
			String SQL = " SELECT  descriptions.title as title,  descriptions.desc_short as desc,  apps_available._id as _id, apps_available.aid as aid, apps_available.category as category, apps_available.rating as rating, apps_available.ratings as ratings, apps_available.version as version, apps_available.publisher_name as publisher_name, apps_available.publisher_email as publiher_email FROM descriptions LEFT JOIN apps_available ON descriptions.aid=apps_available.aid WHERE descriptions.ls='" + App.ls + "';";
			cursor = App.db.rawQuery(SQL, null);
		
			if (cursor.getCount() > 0) {
				nocontent.setVisibility(View.GONE);
				// A new adapter is made each time rows exist, rather than swapping the cursor.
				adapter = new AppsAdapter(context,activity,cursor,true);
				lv.setAdapter(adapter);
			} else {
				nocontent.setVisibility(View.VISIBLE);
			}

			Func.hide_loading_frame(activity,loading);
			// These broadcasts tell other listeners the database changed. AppsInstalled answers
			// update installed apps by re-querying its list.
			Intent mIntent = new Intent("update installed apps");
			context.sendBroadcast(mIntent);
			Intent mIntent1 = new Intent("update updates");
			context.sendBroadcast(mIntent1);
			Intent mIntent2 = new Intent("refresh tabs");
			context.sendBroadcast(mIntent2);
		}
	}

	public void get_urls() {
		// rn ranges from 1 to 100000 and is added to each url, so successive request urls usually
		// differ.
		int rn = new Random().nextInt(100000) + 1;
		try {
			// Only uid is URL-encoded, while App.app and App.ls go in as they are. If the catch
			// runs, url keeps its previous value.
			url = App.url_prefix + "/get-apps.php?app=" + App.app + "&page=" + page + "&ls=" + App.ls + "&uid=" + URLEncoder.encode(App.spGet("uid"), "UTF-8") + "&rn=" + rn;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	// create new fragment with arguments
	public static AppsAll newInstance(String mainpage) {
		AppsAll f = new AppsAll();
		Bundle b = new Bundle();
		b.putString("main page", mainpage);
		f.setArguments(b);
		return f;
	}

	// Download JSON
	class download extends AsyncTask<String, Integer, String> {
		/**
		 * Set to 1 when args[0] cannot be parsed as a URL.
		 */
		int timedout = 0;

		protected void onPreExecute() {
			super.onPreExecute();
			Func.display_loading_frame(activity,loading);
			append_db = 0;
		}

		protected String doInBackground(String... args) {
			// Stays empty on any failure, and the empty string is still passed on to parsing.
			String str = "";

			try {
				URL url = new URL(args[0]);
				json = "";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("uid", App.spGet("uid")));
				nameValuePairs.add(new BasicNameValuePair("json", json));

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url.toString());
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					try {
						// The whole response body is read as a string. On a network error the
						// error is logged, the loading frame is hidden and str stays empty.
						str = EntityUtils.toString(httpClient.execute(httppost).getEntity());
					} catch (ClientProtocolException e) {
						Log.e("ClientProtocolException", e.toString());
						Func.hide_loading_frame(activity,loading);
					} catch (IOException e) {
						Log.e("IOException", e.toString());
						Func.hide_loading_frame(activity,loading);
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					Func.hide_loading_frame(activity,loading);
				}

			} catch (IOException e) {
				// Only new URL can reach this catch, as a MalformedURLException, because the inner
				// blocks catch IOException from the request.
				this.timedout = 1;
				Func.hide_loading_frame(activity,loading);
			} catch (Exception e) {
				Log.e(mainpage + ":json download problem", e.toString());
				Func.hide_loading_frame(activity,loading);
			}		

			return str;
		}

		protected void onPostExecute(String str) {
			// Parsing follows every download, even a failed one. With an empty body it still runs
			// the database block, the re-query and the refresh broadcasts.
			parseJSON json = new parseJSON();
			Task.execute(json,str);
		}
	}

}
