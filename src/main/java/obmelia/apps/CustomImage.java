/*
 * An ImageView whose measured size keeps the drawable's aspect ratio when one side of the measure
 * spec is zero. Sizes are read from the specs without checking their modes. Any exception falls
 * back to ordinary ImageView measuring.
 */
package obmelia.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImage extends ImageView {
    public CustomImage(Context context) {
        super(context);
    }
    
    public CustomImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// If the drawable has an intrinsic size of zero, the division below throws
		// ArithmeticException, which leads to the fallback in the catch.
		try {
			Drawable drawable = getDrawable();
			if (drawable == null) {
			    setMeasuredDimension(0, 0);
			} else {
				
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = MeasureSpec.getSize(heightMeasureSpec);
			    
				if (height == 0 && width == 0) {
					setMeasuredDimension(width, height);
				}
				
				else if (height == 0) {
					// For example, width 300 with a 200x100 drawable gives a height of 300*100/200
					// = 150.
					setMeasuredDimension(width, (width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth());
				}
			    
				else if (width == 0) {
					// For example, height 200 with a 400x100 drawable gives a width of 200*400/100
					// = 800.
					setMeasuredDimension((height * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight(), height);
				}
				
				else {			    	
			        // When both sides are non-zero, they are used as given and the drawable's
			        // ratio is ignored.
			        setMeasuredDimension(width, height);
				}
			}
		}
		catch (Exception e) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
    }
}
