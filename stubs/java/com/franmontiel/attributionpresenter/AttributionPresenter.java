// Stand-in for the AttributionPresenter library, which is not served here: it shows the attributions it is given as
// a plain list dialog.
package com.franmontiel.attributionpresenter;

import android.app.AlertDialog;
import android.content.Context;

import com.franmontiel.attributionpresenter.entities.Attribution;
import com.franmontiel.attributionpresenter.entities.Library;

import java.util.ArrayList;
import java.util.List;

public class AttributionPresenter {

    private final Context context;
    private final List<Attribution> attributions;

    private AttributionPresenter(Context context, List<Attribution> attributions) {
        this.context = context;
        this.attributions = attributions;
    }

    public AlertDialog showDialog(String title) {
        CharSequence[] items = new CharSequence[attributions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = attributions.get(i).toString();
        }
        // In this stub each row is the attribution's toString text, and with a null click listener
        // a tapped row only closes the dialog; nothing opens.
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, null).show();
    }

    public static class Builder {
        private final Context context;
        private final List<Attribution> attributions = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addAttributions(Attribution... attributions) {
            for (Attribution attribution : attributions) {
                this.attributions.add(attribution);
            }
            return this;
        }

        public Builder addAttributions(Library... libraries) {
            for (Library library : libraries) {
                attributions.add(library.getAttribution());
            }
            return this;
        }

        public AttributionPresenter build() {
            return new AttributionPresenter(context, attributions);
        }
    }
}
