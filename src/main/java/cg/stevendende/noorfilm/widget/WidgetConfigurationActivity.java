/*
 * Lets the user pick which movie collection a newly placed widget shows. onCreate reads the widget
 * id and sets a cancelled result, so leaving early drops the widget. onPostCreate builds options,
 * fills the spinner with its labels and preselects the saved key. The add button stores the chosen
 * key under "pref_widget_c" plus the widget id, the preference the list factory reads. It then
 * returns the widget id with RESULT_OK.
 */
package cg.stevendende.noorfilm.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;

public class WidgetConfigurationActivity extends AppCompatActivity {

    Spinner collectionSpinner;
    Button addButton;
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Row 0 holds display labels and row 1 the matching collection keys; a spinner position
     * indexes both, so the rows must align entry by entry.
     */
    static String[][] options;

    /**
     * Returns the position of a collection key in row 1, or 0 when it is missing, so an unknown
     * saved key selects the first entry.
     */
    private int indexOfCollection(String string){
        String collections[] = options[1];
        for(int i = 0 ; i < collections.length ; i++){
            if(collections[i].equals(string)) return i;
        }
        return 0;
    }

    /**
     * Needs options already built; a widget with nothing saved defaults to the first key.
     */
    static String loadCollection(Context context, int appWidgetId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String temp = options[1][0];
        return preferences.getString("pref_widget_c" + appWidgetId, temp);
    }

    static void saveCollection(Context context, int appWidgetId, String selected) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        Log.d("cineplus_wdt", "selected collection : " + selected);
        prefsEditor.putString("pref_widget_c" + appWidgetId, selected);
        // commit writes synchronously, so the key is stored before the activity finishes.
        prefsEditor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_configuration);

        collectionSpinner = (Spinner) findViewById(R.id.recipes_spiner);
        addButton = (Button) findViewById(R.id.add_button);

        // Set first so a back press or an early finish cancels the widget placement.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // loadCollection and indexOfCollection below both read options, so it must be assigned
        // before they run.
        options = new String[][]{getResources().getStringArray(R.array.pref_widget_options), {"popular", "top_rated", "upcoming", "now_playing", "bolly", "india_pop"}};

        collectionSpinner.setAdapter(new BaseAdapter() {


            @Override
            public int getCount() {
                return options != null ? options[0].length : 0;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    // One simple list row layout serves both the closed spinner and its dropdown,
                    // and convertView is reused when given.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                ((TextView) convertView.findViewById(android.R.id.text1)).setText(options[0][position]);
                return convertView;
            }
        });

        collectionSpinner.setSelection(indexOfCollection(loadCollection(this.getApplicationContext(), widgetId)));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected position maps to the key in row 1; position 2, for example, saves
                // "upcoming".
                WidgetConfigurationActivity.saveCollection(WidgetConfigurationActivity.this, widgetId, options[1][collectionSpinner.getSelectedItemPosition()]);
                // Add a widget.
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        };

        addButton.setOnClickListener(clickListener);
    }

}
