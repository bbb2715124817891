// Stand-in for net.opacapp's multiline CollapsingToolbarLayout, which is not served here: the support
// library's CollapsingToolbarLayout, whose title takes one line.
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.util.AttributeSet;

public class CollapsingToolbarLayout extends android.support.design.widget.CollapsingToolbarLayout {

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
