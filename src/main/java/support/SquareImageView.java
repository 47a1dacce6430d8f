/*
 * An ImageView that measures normally, then forces its height to match the measured width so it
 * always lays out square.
 */
package support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so the width is resolved from the parent's spec and the image before it is
        // reused as the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Use the measured width as height to keep the view square.
        int childWidthSize = getMeasuredWidth();
        setMeasuredDimension(childWidthSize, childWidthSize);
    }
}
