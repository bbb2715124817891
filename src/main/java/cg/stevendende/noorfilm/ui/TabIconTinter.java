/*
 * Listens to a TabLayout and recolours the compound drawables of a tab's custom TextView. Selected
 * tabs get colorTabIcons and unselected ones colorTabIconsOff, both read once in the constructor.
 * Tabs whose custom view is not a TextView are left as they are.
 */
package cg.stevendende.noorfilm.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;

/**
 * Tints the icon of the selected tab, and gives the others their unselected colour.
 */
public class TabIconTinter implements TabLayout.OnTabSelectedListener {

    private final int selectedColor;
    private final int unselectedColor;

    public TabIconTinter(Resources resources) {
        selectedColor = resources.getColor(R.color.colorTabIcons);
        unselectedColor = resources.getColor(R.color.colorTabIconsOff);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tint(tab, selectedColor);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tint(tab, unselectedColor);
    }

    /**
     * Reselecting changes nothing, since the tab already has the selected colour.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    private void tint(TabLayout.Tab tab, int color) {
        if (!(tab.getCustomView() instanceof TextView))
            return;
        TextView view = (TextView) tab.getCustomView();
        for (Drawable drawable : view.getCompoundDrawables()) {
            // mutate() gives this view its own drawable state, so the colour filter does not
            // spread to other uses of the same drawable.
            if (drawable != null)
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
