/*
 * A ScrollView that passes mostly horizontal drags to the ViewPager given through setParentPager,
 * so the pager can still be swiped. The decision compares each move's x position with the x
 * recorded at the last ACTION_DOWN.
 */
package obmelia.apps;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {	
	
	float touchX = 0;
	float touchY = 0;
	ViewPager parentPager;
	
	public CustomScrollView(Context context) {
        super(context);
    }
	
	public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public void setParentPager(ViewPager pager) {
		parentPager = pager;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        
		switch (ev.getActionMasked()) {			
	        case MotionEvent.ACTION_DOWN:
        		touchX = ev.getX();
        		touchY = ev.getY(); 
        		return super.onTouchEvent(ev);
	
	        case MotionEvent.ACTION_MOVE:
	        	// Drifting less than 40 pixels sideways keeps vertical scrolling. For example, a
	        	// press at x=100 followed by a move to x=130 (drift 30) scrolls, while a move to
	        	// x=150 (drift 50) goes to the pager.
	        	if (Math.abs(touchX - ev.getX()) < 40) {
	        		return super.onTouchEvent(ev);
	        	}
	        	else {
	        		if (parentPager == null) {
	        			// With no pager set, a wide horizontal drag is neither scrolled nor
	        			// reported as handled.
	        			return false;
	        		}
	        		
	        		// Forward event to parentPager to handle touch event.
	        		return parentPager.onTouchEvent(ev);
	        	}
	
	        case MotionEvent.ACTION_CANCEL:
	        	// Resetting on cancel and on up clears the stored start point before the next
	        	// gesture; both cases then reach the default handling below.
	        	touchX = 0;
	        	touchY = 0;
	            break;
	
	        case MotionEvent.ACTION_UP:
	            touchX = 0;
	        	touchY = 0;
	            break;
	        }
	
	        return super.onTouchEvent(ev);
    }	
}
