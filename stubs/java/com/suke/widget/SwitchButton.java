// Stand-in for the SwitchButton widget library (not served by any registry): a checkable view
// that toggles on tap, tells its listener and draws a track with a thumb.
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {

    private static final int COLOR_CHECKED = Color.parseColor("#51D367");
    private static final int COLOR_UNCHECKED = Color.parseColor("#DDDDDD");
    private static final int COLOR_THUMB = Color.WHITE;

    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    private boolean checked = false;
    // Set while the listener runs, so a setChecked from inside it does not call it again.
    private boolean broadcasting = false;
    private OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        // XML attributes reach only View here; this stub does not read the library's own switch
        // attributes, such as its checked state and colours.
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        try {
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
        } finally {
            broadcasting = false;
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /** A tap (View's onTouchEvent ends in performClick) flips the state. */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float height = bottom - top;
        float radius = height / 2f;

        trackRect.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // The thumb sits at the right end when checked, at the left end when not.
        float inset = height * 0.08f;
        float thumbRadius = radius - inset;
        // The thumb jumps straight to its end, while the library animates it across the track by
        // default.
        float centerX = checked ? right - radius : left + radius;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(centerX, top + radius, thumbRadius, paint);
    }
}
