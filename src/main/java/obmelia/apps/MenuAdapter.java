/*
 * Renders drawer items from a fixed array into rows of the given layout, filling in the icon, name
 * and description of each.
 */
package obmelia.apps;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter<ObjectDrawerItem> {

	Context context;
	int layoutResourceId;
	ObjectDrawerItem data[] = null;
	
	public MenuAdapter(Context context, int layoutResourceId, ObjectDrawerItem[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and never uses convertView; the context must be an
		// Activity or this cast throws.
		View view = ((Activity)context).getLayoutInflater().inflate(layoutResourceId, parent, false);
		ImageView icon = (ImageView)view.findViewById(R.id.imageViewIcon);
		TextView name = (TextView)view.findViewById(R.id.textViewName);
		TextView desc = (TextView)view.findViewById(R.id.textDescName);
		
		ObjectDrawerItem objectItem = data[position];
		// If setting any field throws, the error is ignored and the row is returned partly filled.
		try {
			icon.setImageResource(objectItem.icon);
			name.setText(objectItem.name);
			desc.setText(objectItem.desc);
		} catch(Exception ignored) { }
		
		return view;
	}
}
