/*
 * A pager adapter that builds one fragment per class in an ordered map, each given its own bundle,
 * and supplies custom tab views for a PagerSlidingTabStrip. Every fragment has a matching enabled
 * flag at the same index. getCount and instantiateItem count only enabled screens, while getItem
 * indexes the full list. instantiateItem maps a visible position back to the full-list index, so
 * the base adapter always finds a fragment under the same index. Tab titles and badge counts come
 * from the shared HomeScreen.tabsList. The setters change those tab objects and call
 * notifyDataSetChanged. The tab strip asks getCustomTabView for each position, then calls
 * tabSelected and tabUnselected as the selection moves.
 */
package obmelia.apps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainMenuAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

	private Context context;

	/**
	 * Kept the same length as flags, index for index; addScreen appends to both.
	 */
	public final ArrayList<Fragment> screens = new ArrayList<Fragment>();

    private List<AtomicBoolean> flags = new ArrayList<AtomicBoolean>();
	ArrayList<ViewPagerTab> tabs;
	ViewGroup tabContainer;

    public MainMenuAdapter(FragmentManager fm, Context context, LinkedHashMap<Class<?>, Bundle> screens, ArrayList<ViewPagerTab> tabs ) {
        
    	super( fm );
        this.context = context;
        // Tabs are read from HomeScreen.tabsList, so edits to that shared list's entries show up
        // in this adapter's tabs.
        this.tabs = HomeScreen.tabsList;
        // LinkedHashMap iterates in insertion order, so pages appear in the order the screens were
        // put into the map.
        for( Class<?> key : screens.keySet() )
            addScreen( key, screens.get(key) );

        this.notifyDataSetChanged();

    }

    void addScreen( Class<?> clazz, Bundle bundle ) {

        screens.add( Fragment.instantiate( context, clazz.getName(), bundle ) );
        // Each new screen starts enabled; nothing in this class sets a flag to false.
        flags.add(new AtomicBoolean( true ));

    }

    public boolean isEnabled( int position ) {
        return flags.get(position).get();
    }

    @Override
    public int getCount() {

        // Counts enabled flags: with flags true, false, true the pager shows 2 pages.
        int count = 0;
        for( AtomicBoolean flag : flags ) {
            if( flag.get() ) count++;
        }

        return count;
    }

    @Override
    public Fragment getItem(int position) {

        // Indexes the full list, which works because instantiateItem hands the base class a
        // full-list index.
        return screens.get( position );
    }

    private List<Fragment> getEnabledScreens() {

        List<Fragment> list = new ArrayList<Fragment>();
        for( int i = 0; i < screens.size(); i++ ) {
            if( flags.get(i).get() ) list.add( screens.get(i) );
        }

        return list;
    }

    // Maps the position among enabled screens to the position in the full list
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With flags true, false, true and position 1, the enabled list is [A, C], so C is chosen
        // and its full index 2 goes to the base adapter.
        Fragment fragment = getEnabledScreens().get(position);
        return super.instantiateItem(container, screens.indexOf(fragment));
    }

    public void setBadge( int position, int notifications ) {

        try {
            // An out-of-range position throws here and the exception is swallowed; getBadge below
            // has no such catch and throws.
            ViewPagerTab tab = tabs.get(position);
            if (tab != null) {
                tab.notifications = notifications;
                notifyDataSetChanged();
            }
        } catch( Exception ignored ) { }

    }

    public int getBadge( int position ) {

        ViewPagerTab tab = tabs.get( position);
        if( tab != null ) {
            return tab.notifications;
        } else return 0;

    }

    public void setTitle( int position, String title ) {

        try {
            ViewPagerTab tab = tabs.get(position);
            if (tab != null) {
                tab.title = title;
                notifyDataSetChanged();
            }
        } catch( Exception ignored ) { }

    }

    public static View currentTab = null;

    @Override
    public View getCustomTabView(ViewGroup parent, int position) {

        this.tabContainer = parent;

        // Inflating with a null root means the root's XML layout parameters are not applied.
        LinearLayout customTabView = (LinearLayout) LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.tab_layout_main, null );

        // Positions with no matching tab get the inflated view with its layout defaults.
        if( position < tabs.size() ) {

            TextView title = (TextView) customTabView.findViewById(R.id.tab_title);
            FrameLayout tab_underline = (FrameLayout) customTabView.findViewById(R.id.bg);
            final TextView badge = (TextView) customTabView.findViewById(R.id.badge);

            final ViewPagerTab tab = tabs.get(position);

            // Counts of zero or less hide the badge with INVISIBLE, which keeps its space in the
            // layout.
            if( tab.notifications > 0 ) {
                badge.setVisibility( View.VISIBLE );
                badge.setText( String.valueOf( tab.notifications ) );
            } else {
                badge.setVisibility( View.INVISIBLE );
            }

            title.setVisibility(View.VISIBLE);
            title.setText( tab.title.toUpperCase() );

            // Compares the original, not upper-cased, title with the first three entries of
            // R.array.menu; all three matches give the underline the main colour.
            if( tab.title.equals( context.getResources().getStringArray(R.array.menu)[0]) ) {
                tab_underline.setBackgroundColor(context.getResources().getColor(R.color.main));
            }

            if( tab.title.equals( context.getResources().getStringArray(R.array.menu)[1]) ) {
                tab_underline.setBackgroundColor(context.getResources().getColor(R.color.main));
            }

            if( tab.title.equals( context.getResources().getStringArray(R.array.menu)[2]) ) {
                tab_underline.setBackgroundColor(context.getResources().getColor(R.color.main));
            }

        }

        return customTabView;
    }

    @Override
    public void tabSelected(View tab) {

        LinearLayout customView = (LinearLayout) tab;
        // Selection turns the view with id tab_underline white; tabUnselected sets it back to the
        // main colour, and both keep the title at size 12.
        FrameLayout tab_underline = (FrameLayout) customView.findViewById(R.id.tab_underline);
        tab_underline.setBackgroundColor(context.getResources().getColor(R.color.white));
        TextView title = (TextView) customView.findViewById(R.id.tab_title);
        title.setTextSize(12);

    }

    @Override
    public void tabUnselected(View tab) {

        LinearLayout customView = (LinearLayout) tab;
        FrameLayout tab_underline = (FrameLayout) customView.findViewById(R.id.tab_underline);
        tab_underline.setBackgroundColor(context.getResources().getColor(R.color.main));
        TextView title = (TextView) customView.findViewById(R.id.tab_title);
        title.setTextSize(12);

    }
}
