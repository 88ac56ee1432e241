/*
 * Binds rows of the notifications cursor to list items showing elapsed time, title and an optional
 * image, and makes each row open its target. A row with a non-empty url column starts the Web
 * activity with that link. Otherwise it starts Notification with only the nid, so Notification
 * reads the full message from the database.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class NotificationsAdapter extends CursorAdapter {

    NotificationsAdapter adapter;
    Context context;
    String type = "";
    int id      = 0;
    Activity activity;
    LayoutInflater inflater;

    private Cursor cursor;

    public NotificationsAdapter(Context context, Activity activity,Cursor cursor) {
        super(context,cursor);

        this.cursor     = cursor;
        this.activity     = activity;
        this.context = context;
        adapter      = this;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // CursorAdapter calls bindView after newView as well, so a freshly inflated row is bound
        // twice with the same data.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_notifications, parent, false);
        bindView(view, context, cursor);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        // Saved because the shared cursor moves on as other rows bind; the click handler seeks
        // back to this position before reading.
        final int position = cursor.getPosition();

        // mDataValid and mCursor are CursorAdapter's own fields; these checks throw if the cursor
        // was invalidated or cannot reach the row.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        ImageView image = (ImageView) view.findViewById(R.id.pic);
        TextView title  = (TextView) view.findViewById(R.id.title);
        TextView date   = (TextView) view.findViewById(R.id.date);

        date.setText(App.getElapsedTime(context, cursor.getString(cursor.getColumnIndex("ddate"))));
        title.setText(cursor.getString(cursor.getColumnIndex("title")));

        // Visibility is set on both branches because list rows are recycled and would otherwise
        // keep the previous row's state.
        if (!Func.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("image")))) {
            String url = cursor.getString(cursor.getColumnIndex("image"));
            Picasso.with(context).load(url).into(image);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cursor.moveToPosition(position);
                if (!cursor.getString(cursor.getColumnIndex("url")).equals("")) {
                    Intent i = new Intent(Notifications.activity, Web.class);
                    // Web is started as a new task, as the other Web launches in this code also
                    // do.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("link", cursor.getString(cursor.getColumnIndex("url")));
                    Notifications.activity.startActivity(i);
                } else {
                    Intent i = new Intent(Notifications.activity, Notification.class);
                    i.putExtra("nid", cursor.getString(cursor.getColumnIndex("nid")));
                    Notifications.activity.startActivity(i);
                }
            }
        });
    }
}
