/*
 * Robolectric tests that check a home-screen widget which shows the phone's ringer mode as an icon
 * and changes the mode when tapped. Each test places two widgets through the shadowed
 * AppWidgetManager, changes the ringer mode through AudioManager, a tap or a broadcast, and then
 * drains the main looper before checking the result. The checks cover the icon on each widget, the
 * ringer mode after a tap, and the vibration the tap makes.
 */
package com.belvetia.android.QuicklySilentMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.ImageButton;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class QuicklySilentModeWidgetTest {
    /**
     * Robolectric builds a fresh application for each test, so these fields and the ringer mode do
     * not carry over between tests.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

    private int[] place(int ringerMode) {
        audio.setRingerMode(ringerMode);
        // The ringer mode is set before the widgets are created so that their first update already
        // shows that mode.
        return host.createWidgets(QuicklySilentModeWidget.class, R.layout.main, 2);
    }

    private ImageButton button(int widgetId) {
        return host.getViewFor(widgetId).findViewById(R.id.ImageButton01);
    }

    private void assertIcons(String icon, int[] widgetIds) {
        for (int id : widgetIds) {
            // getCreatedFromResId gives back the resource the drawable was loaded from. Comparing
            // its entry name keeps the assertions readable and independent of the generated id
            // numbers.
            int resId = shadowOf(button(id).getDrawable()).getCreatedFromResId();
            assertEquals(icon, context.getResources().getResourceEntryName(resId));
        }
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // sendBroadcast only queues the intent; idling the main looper runs the receivers before
        // the assertions read any views.
        ShadowLooper.idleMainLooper();
    }

    private void tap(int widgetId) {
        button(widgetId).performClick();
        // The click handler can post its work to the main looper, so the looper is drained here as
        // in broadcast.
        ShadowLooper.idleMainLooper();
    }

    private long buzz() {
        // Returns how long, in milliseconds, the vibrator was last asked to run; 0 means it was
        // never started.
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void placedWidgetsShowTheRingerModeAndCarryTheClick() {
        int[] ids = place(AudioManager.RINGER_MODE_VIBRATE);
        assertIcons("ic_silent_mode_vibrate", ids);
        assertTrue(button(ids[1]).hasOnClickListeners());

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        assertIcons("ic_silent_mode_on", ids);
    }

    @Test
    public void tapFromNormalVibratesWithABuzz() {
        int[] ids = place(AudioManager.RINGER_MODE_NORMAL);
        tap(ids[0]);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Only a tap from normal mode is expected to vibrate, and the buzz should last 250 ms.
        assertEquals(250, buzz());
        assertIcons("ic_silent_mode_vibrate", ids);
    }

    @Test
    public void tapsCycleVibrateToSilentToNormalWithoutABuzz() {
        int[] ids = place(AudioManager.RINGER_MODE_VIBRATE);
        tap(ids[0]);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertIcons("ic_silent_mode_on", ids);
        // The second tap goes to the other widget, so both widgets act on one shared ringer mode
        // and both are redrawn after each tap.
        tap(ids[1]);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertIcons("ic_silent_mode_off", ids);
        assertEquals(0, buzz());
    }

    @Test
    public void ringerModeChangedShowsTheBroadcastMode() {
        int[] ids = place(AudioManager.RINGER_MODE_NORMAL);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        assertIcons("ic_silent_mode_on", ids);
    }

    @Test
    public void ringerModeChangedWithUnknownOrMissingModes() {
        int[] ids = place(AudioManager.RINGER_MODE_NORMAL);
        // Each update now inflates fresh views instead of reapplying to the old ones, so the icon
        // checked is the one the update itself sets.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        // Mode 42 is not a known ringer mode, and the widget is expected to fall back to the
        // launcher icon.
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, 42));
        assertIcons("ic_silent_mode_launcher", ids);

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Without EXTRA_RINGER_MODE, the widget is expected to read the current mode, vibrate,
        // from AudioManager.
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertIcons("ic_silent_mode_vibrate", ids);
    }

    @Test
    public void removingTheWidgetIsHandled() {
        int[] ids = place(AudioManager.RINGER_MODE_NORMAL);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, context, QuicklySilentModeWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED, null, context, QuicklySilentModeWidget.class));
        // The removal callbacks are checked only through the log lines they write under this tag.
        String log = ShadowLog.getLogsForTag("QuicklySilentMode").toString();
        assertTrue(log.contains("onDeleted") && log.contains("onDisabled"));
    }

    @Test
    public void updateAllAppWidgetsShowsTheImageAndBlanksTheText() {
        int[] ids = place(AudioManager.RINGER_MODE_NORMAL);
        // Called directly rather than through a broadcast, so no looper drain is needed before the
        // assertions.
        QuicklySilentModeWidget.updateAllAppWidgets(context, R.drawable.ic_silent_mode_on);
        assertIcons("ic_silent_mode_on", ids);
        for (int id : ids) {
            assertEquals("", ((TextView) host.getViewFor(id).findViewById(R.id.TextView01)).getText().toString());
        }
    }

    @Test
    public void ringerHelpersReadAndSetTheMode() {
        // No widgets are placed here; these static helpers only read and write the AudioManager
        // ringer mode.
        QuicklySilentModeWidget.setRingerSilent(context);
        assertTrue(QuicklySilentModeWidget.isRingerSilent(context));
        QuicklySilentModeWidget.setRingerVibrate(context);
        assertTrue(QuicklySilentModeWidget.isRingerVibrate(context));
        assertFalse(QuicklySilentModeWidget.isRingerNormal(context));
        QuicklySilentModeWidget.setRingerNormal(context);
        assertTrue(QuicklySilentModeWidget.isRingerNormal(context));
        QuicklySilentModeWidget.setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, QuicklySilentModeWidget.getRingerMode(context));
    }
}
