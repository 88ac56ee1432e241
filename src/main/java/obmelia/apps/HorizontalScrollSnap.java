/*
 * A horizontal scroll view that snaps to pages as wide as the view itself. setFeatureItems adds an
 * empty horizontal LinearLayout as the single child if there is none yet. It stores the item list,
 * which is used only for its size. It then installs a touch listener and a gesture detector that
 * share mActiveFeature, the current page index. Each touch goes to the detector first, and a fast
 * enough swipe moves one page forward or back. If the touch is not a fling, releasing or
 * cancelling it snaps to the nearest page.
 */
package obmelia.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class HorizontalScrollSnap extends HorizontalScrollView {

    private GestureDetector mGestureDetector;
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY =300;

    /**
     * Index of the page currently shown; the scroll offset for page n is n times the view's
     * measured width.
     */
    private int mActiveFeature = 0;

    public HorizontalScrollSnap(Context context) {
        super(context);
    }

    public HorizontalScrollSnap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollSnap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ArrayList mItems = null;
    public void setFeatureItems( ArrayList items)   {

        LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes only one direct child, so on later calls the newly built
        // wrapper is dropped and the first one stays.
        if (getChildCount() == 0) {
            addView(internalWrapper);
        }

        mItems = items;
        for( int i = 0; i < mItems.size(); i++ )    {
        }

        // If the user swipes
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A fling that MyGestureDetector handles consumes the event here, so the release
                // snap below does not run and override the fling's target page.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Rounds to the nearest page: with scrollX 700 and width 400, (700 + 200) /
                    // 400 = 2, so the view scrolls to 800.
                    mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
                    int scrollTo = mActiveFeature*featureWidth;
                    smoothScrollTo(scrollTo, 0);
                    return true;
                }
                else{
                    // Returning false leaves every other event to the base HorizontalScrollView,
                    // which does the normal drag scrolling.
                    return false;
                }
            }
        });

        // Each call replaces the detector, and with it the listener the touch handler above reads
        // on every event.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                //right to left swipe .. go to next
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    // Clamps to the last index: with 3 items and page 2 already active, the page
                    // stays 2.
                    mActiveFeature = (mActiveFeature < (mItems.size() - 1))? mActiveFeature + 1:mItems.size() -1;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
                //left to right swipe .. go to prev
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                // A failure is only logged and the method returns false, so the touch listener
                // then falls through to its release snap.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }
}
