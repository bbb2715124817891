/*
 * Hands each widget list request a new factory, built with the application context and the
 * request's intent, which carries the widget id.
 */
package cg.stevendende.noorfilm.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ListViewWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CollectionRemoteViewsFactory(this.getApplicationContext(), intent);
    }
}
