// Stand-in for the SimpleRatingBar library view, which is not served here: it draws the rating it is given
// (out of five stars) as five boxes, filled up to the rating.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SimpleRatingBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float star = getWidth() / 5f;
        for (int i = 0; i < 5; i++) {
            float filled = Math.max(0f, Math.min(1f, rating - i));
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(i * star + 1, 0, (i + 1) * star - 1, getHeight(), paint);
            paint.setColor(0xFFFFB300);
            canvas.drawRect(i * star + 1, 0, i * star + 1 + filled * (star - 2), getHeight(), paint);
        }
    }
}
