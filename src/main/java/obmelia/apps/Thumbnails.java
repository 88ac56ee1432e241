/*
 * List adapter that turns a list of id strings into 200 dp tall, center-cropped screenshot images
 * loaded with Picasso.
 */
package obmelia.apps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Thumbnails extends BaseAdapter {

    private Context context;
    public ArrayList<String> thumbnails = new ArrayList<String>();

    public Thumbnails(Context c,ArrayList<String> thumbs){
        context = c;
        // Keeps the caller's list object itself, not a copy.
        thumbnails = thumbs;
    }

    @Override
    public int getCount(){
        return thumbnails.size();
    }

    @Override
    public Object getItem(int position){
        return thumbnails.get(position);
    }

    @Override
    public long getItemId(int position){
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new ImageView is made on each call; convertView is not reused.
        ImageView imageView = new ImageView(context);

        String thumbnail = thumbnails.get(position);

        // The screenshot number is position plus one, so position 0 requests num=1, with aid set
        // to that item's string.
        Picasso.with(this.context)
                .load(App.url_prefix + "/get-screenshot.php?num=" + (position+1) + "&aid=" + thumbnail)
                .into(imageView);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, App.dpToPx(context,200)));

        return imageView;
    }
}
