/*
 * Shows the apps from the local catalogue that are installed on the device. Two seconds after each
 * resume it runs addInstalledApps, which empties apps_installed, checks the package of every
 * apps_available row with Func.isAppInstalled, copies the matching rows across, then broadcasts
 * update installed apps and refresh tabs. The receiver registered in onCreate answers that
 * broadcast by joining descriptions with apps_installed for the current language and showing
 * either the result or the no-content frame. The static context is set in onCreateView, so the
 * task needs a view to have been created first.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsInstalled extends Fragment {

	ViewGroup view;
	/**
	 * Static so that addInstalledApps, a static nested class, can use it for the install check and
	 * its broadcasts. Each onCreateView overwrites it.
	 */
	static Context context;
	Activity activity;
	int num_to_download = 0;
	FrameLayout nocontent;
	FrameLayout loading;
	Cursor cursor;
	/**
	 * The first non-empty result for this fragment's list creates it, and later results swap their
	 * cursor in.
	 */
	static AppsAdapter adapter;
	int results=0;
	ListView lv;
	int perpage = 0;
	JSONArray jsonarray;
	JSONObject jsonobject;
	String json = "";
	String t = "";
	String cid = "";
	int display_db = 0;
	int append_db = 0;
	String mainpage = "channels All";
	String url = "";
	Timer timer;
	int page = 1;
	static int current_page = 1;
	static int per_page = 50;

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
	}

	BroadcastReceiver broadcast_receiver;

	@Override
	public void onResume() {
		super.onResume();

		final Handler handler = new Handler();
		// Each resume schedules one scan 2000 ms later. The Runnable runs on the thread that
		// created the Handler, here the main thread.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Task.execute(new addInstalledApps());
			}
		}, 2000);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(broadcast_receiver);
		} catch (Exception e) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		broadcast_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("update installed apps")) {
					// The condition apps_installed.aid is not null keeps only the descriptions
					// that match an installed row. The language is concatenated into the SQL.
					String SQL = "SELECT  descriptions.title as title,  descriptions.desc_short as desc,  apps_installed._id as _id, apps_installed.aid as aid, apps_installed.category as category, apps_installed.rating as rating, apps_installed.ratings as ratings, apps_installed.version as version, apps_installed.publisher_name as publisher_name, apps_installed.publisher_email as publisher_email FROM descriptions LEFT JOIN apps_installed ON descriptions.aid=apps_installed.aid WHERE apps_installed.aid is not null and descriptions.ls='" + App.ls + "';";
					cursor = App.db.rawQuery(SQL, null);

					if (cursor.getCount() > 0) {
						// Built when missing or when the list holds a different adapter, since
						// another instance may have replaced the static adapter.
						if (AppsInstalled.adapter == null || lv.getAdapter() != adapter) {
							AppsInstalled.adapter = new AppsAdapter(AppsInstalled.context,activity,cursor,true);
							lv.setAdapter(adapter);
						} else {
							// swapCursor returns the previous cursor without closing it, so it is
							// closed here. changeCursor closes the old cursor itself.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) { Cursor old = adapter.swapCursor(cursor); if (old != null) { old.close(); } } else { adapter.changeCursor(cursor); }
							adapter.notifyDataSetChanged();
						}
						nocontent.setVisibility(View.GONE);
					} else {
						// An empty result is closed at once and the adapter keeps its old cursor,
						// so the list stays as it was behind the no-content frame.
						cursor.close();
						nocontent.setVisibility(View.VISIBLE);
					}
 				}
			}

		};

		getActivity().registerReceiver(broadcast_receiver, new IntentFilter("update installed apps"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = (ViewGroup) inflater.inflate(R.layout.apps, container, false);
		context = container.getContext();
		activity = this.getActivity();
		display_db = 1;

		loading = (FrameLayout) view.findViewById(R.id.loading);

		lv = (ListView) view.findViewById(R.id.channels);
		nocontent = (FrameLayout) view.findViewById(R.id.nocontent);
		TextView nocontent_message = (TextView) view.findViewById(R.id.nocontent_message);
		ImageView nocontent_image = (ImageView) view.findViewById(R.id.nocontent_image);
		Picasso.with(context).load(R.drawable.nocontent).into(nocontent_image);

		return view;
	}

	// create new fragment with arguments
	public static AppsInstalled newInstance(String mainpage) {
		AppsInstalled f = new AppsInstalled();
		Bundle b = new Bundle();
		b.putString("main page", mainpage);
		f.setArguments(b);
		return f;
	}

	static class addInstalledApps extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... args) {
			// An empty where clause deletes every row, so the table is rebuilt from scratch on
			// each run.
			App.db.delete("apps_installed", "", null);

			String query = "SELECT * FROM apps_available;";
			Cursor c = App.db.rawQuery(query, null);

			// moveToFirst returns false on an empty catalogue, so nothing is inserted and the
			// table stays empty.
			if (c.moveToFirst()) {
				do {

					if (Func.isAppInstalled(context, c.getString(c.getColumnIndex("package")))) {
						ContentValues values = new ContentValues();
						// Only these six columns are copied. Title and description text come from
						// the descriptions table at query time, and version is not copied.
						values.put("aid", c.getString(c.getColumnIndex("aid")));
						values.put("category", c.getString(c.getColumnIndex("category")));
						values.put("rating", c.getInt(c.getColumnIndex("rating")));
						values.put("ratings", c.getInt(c.getColumnIndex("ratings")));
						values.put("publisher_name", c.getString(c.getColumnIndex("publisher_name")));
						values.put("publisher_email", c.getString(c.getColumnIndex("publisher_email")));
						App.db.insert("apps_installed", null, values);
					}
					
				} while (c.moveToNext());
			}
			c.close();
			

			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Handled by this class's own receiver, which re-queries the list.
			Intent mIntent = new Intent("update installed apps");
			context.sendBroadcast(mIntent);
			Intent mIntent2 = new Intent("refresh tabs");
			context.sendBroadcast(mIntent2);
		}
	}

}
