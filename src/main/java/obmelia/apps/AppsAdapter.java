/*
 * Binds rows of an app-catalogue cursor to listview_app items showing title, category,
 * description, publisher and an icon. Tapping an item opens AppProfile with that row's aid.
 * newView inflates the item and binds it at once; bindView checks the adapter's cursor, fills the
 * views and hides the rating block in every item.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.squareup.picasso.Picasso;

public class AppsAdapter extends CursorAdapter {
    Activity activity;
    Context context;
    LayoutInflater inflater;
    AppsAdapter adapter;
    String type="";
    int id=0;
    private Cursor cursor;
    /**
     * autoRequery is passed to CursorAdapter unchanged; the cursor is also kept in a private
     * field.
     */
    public AppsAdapter(Context context, Activity activity, Cursor cursor,
                       Boolean autoRequery){
        super(context, cursor, autoRequery);
        this.cursor=cursor;
        this.activity=activity;
        this.context=context;
        this.adapter=this;
        this.inflater=LayoutInflater.from(context);
    }
    public View newView(final Context context, final Cursor cursor, ViewGroup parent) {
        final View retView=LayoutInflater.from(context).
                inflate(R.layout.listview_app, parent, false);
        // CursorAdapter.getView also calls bindView after newView, so a new item is bound twice
        // with the same row.
        bindView(retView,context,cursor);
        return retView;
    }
    public void bindView(View view, final Context context, final Cursor cursor) {
        // The row index is captured now because the cursor is shared and will point elsewhere by
        // the time the item is tapped.
        final int position=cursor.getPosition();
        // mDataValid and mCursor are CursorAdapter's own state; an invalid cursor or an
        // unreachable row throws IllegalStateException.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        ImageView pic=(ImageView)view.findViewById(R.id.pic);
        TextView title=(TextView)view.findViewById(R.id.title);
        TextView cat=(TextView)view.findViewById(R.id.cat);
        TextView desc=(TextView)view.findViewById(R.id.desc);
        SimpleRatingBar rating= (SimpleRatingBar)view.findViewById(R.id.rating);
        TextView ratings=(TextView) view.findViewById(R.id.ratings);
        TextView publisher=(TextView)view.findViewById(R.id.publisher);
        LinearLayout layout_rating=(LinearLayout)view.findViewById(R.id.layout_rating);
        // The rating block is hidden in every list item.
        layout_rating.setVisibility(View.GONE);
            title.setText(cursor.getString(cursor.getColumnIndex("title")));
            cat.setText(cursor.getString(cursor.getColumnIndex("category")));
            desc.setText(cursor.getString(cursor.getColumnIndex("desc")));
            publisher.setText(cursor.getString(cursor.getColumnIndex("publisher_name")));
            // The icon is loaded by aid under the App.ls path segment only when Func.isNullOrEmpty
            // rejects the value. Otherwise the image view is hidden, so a reused view does not
            // keep an old icon.
            if(!Func.isNullOrEmpty(cursor.getString(cursor.getColumnIndex("aid")))){
                String url = "http://www.catalog-host.example/img/apps/icons/"+App.ls+"/"
                        +cursor.getString(cursor.getColumnIndex("aid"))+".png";
                Picasso.with(context)
                        .load(url)
                        .into(pic);
                pic.setVisibility(View.VISIBLE);
            }else{
                pic.setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Moves the cursor back to this item's row before reading aid for the
                    // AppProfile extra.
                    cursor.moveToPosition(position);
                    Intent intent_sale = new Intent(context, AppProfile.class);
                    intent_sale.putExtra("aid", cursor.getString(
                            cursor.getColumnIndex("aid")));
                    context.startActivity(intent_sale);
                }
            });
        }
}
