// Test-only stand-in for the host: adds to Robolectric's AppWidgetManager the update of every
// placed widget of a provider, updateAppWidget(ComponentName, RemoteViews), which it lacks.
package com.belvetia.android.QuicklySilentMode;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowProviderAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Applies the same views to every widget id this provider has placed, so all copies show
        // one state.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
