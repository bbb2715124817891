/*
 * Slides a RecyclerView row's item view vertically into place over 400 ms, starting 100 pixels
 * below it when reversed or 100 pixels above it otherwise.
 */
package cg.stevendende.noorfilm;

import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    public static void slideItemIn(RecyclerView.ViewHolder holder, boolean isReversed) {
        //slide the row in vertically
        int fromY = isReversed ? 100 : -100;
        Animation slideUp;
        slideUp = new TranslateAnimation
                (0, 0,
                        fromY, 0);
        slideUp.setDuration(400);

        holder.itemView.startAnimation(slideUp);
    }

}
