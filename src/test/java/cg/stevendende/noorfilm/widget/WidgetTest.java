package cg.stevendende.noorfilm.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cg.stevendende.noorfilm.R;

/** J11: the widget's configuration, provider and list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void configurationStoresTheCollectionAndReturnsTheId() {
        Intent start = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class, start).setup().get();
        ((Spinner) activity.findViewById(R.id.recipes_spiner)).setSelection(4);
        activity.findViewById(R.id.add_button).performClick();

        assertEquals("bolly", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_widget_c7", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());

        WidgetConfigurationActivity noId = Robolectric.buildActivity(WidgetConfigurationActivity.class).create().get();
        assertTrue(noId.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
    }
}
