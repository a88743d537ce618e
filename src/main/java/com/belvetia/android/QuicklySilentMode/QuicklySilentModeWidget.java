/*
 * Home-screen widget provider that shows the phone's ringer mode as an image button and advances
 * the mode when the button is tapped. A ringer-mode-change broadcast passes its new mode straight
 * to updateWidget. A tap first changes the mode in onActionSilentClick, then redraws with NOSTATE
 * so updateWidget reads the mode back from the AudioManager. Each redraw builds a fresh
 * RemoteViews, attaches the click PendingIntent again and pushes it to every instance of this
 * provider at once. The static helpers read or set the ringer mode through the audio system
 * service.
 */
package com.belvetia.android.QuicklySilentMode;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;

public class QuicklySilentModeWidget extends AppWidgetProvider
{
	private static final String LOGTAG = "QuicklySilentMode";
	
	/**
	 * System broadcast action sent when the ringer mode changes; onReceive compares incoming
	 * actions against it.
	 */
	private static final String ACTION_SILENT_STATE = "android.media.RINGER_MODE_CHANGED";
	/**
	 * Private action carried by the button's PendingIntent, so a tap is delivered back to this
	 * provider's onReceive.
	 */
	private static final String ACTION_SILENT_CLICK = "com.belvetia.android.QuicklySilentMode.ACTION_SILENT_CLICK";
	/**
	 * Sentinel for an unknown mode: updateWidget then queries the AudioManager itself, and it is
	 * the default when the broadcast lacks the ringer-mode extra.
	 */
	private static final int NOSTATE = -1;

	public void onEnabled(Context context)
	{
		Log.v(LOGTAG, "onEnabled");
		EnableReceiverState(context);
	}
	
	
	/**
	 * appWidgetIds is not used, because updateWidget updates all instances through the provider's
	 * ComponentName.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Log.v(LOGTAG, "onUpdate");
		updateWidget(context, NOSTATE);
	}
	
	
	
	
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		Log.v(LOGTAG, "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}
	
	
	
	
	public void onDisabled(Context context)
	{
		Log.v(LOGTAG, "onDisabled");
		DisableReceiverState(context);
	}
	
	
	public void onReceive(Context context, Intent intent)
	{
		Log.v(LOGTAG, "onReceive");
		// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled,
		// onDeleted and onDisabled; the two custom actions are handled after it.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (action.equals(ACTION_SILENT_STATE)) {
			Log.v(LOGTAG, "onReceive ACTION_SILENT_STATE");
			// For a state broadcast the mode comes from the intent itself, so no second query is
			// made; the click branch passes NOSTATE instead so the mode set by onActionSilentClick
			// is read back.
			int ringer_mode = onActionSilentState(context, intent);
			updateWidget(context, ringer_mode);
		}
		else if (action.equals(ACTION_SILENT_CLICK)) {
			Log.v(LOGTAG, "onReceive ACTION_SILENT_CLICK");
			onActionSilentClick(context);
			updateWidget(context, NOSTATE);
		}
	}

	
	
	
	/**
	 * ringer_mode is either a known mode or NOSTATE to look it up. For example, NOSTATE while the
	 * phone is in vibrate mode resolves to RINGER_MODE_VIBRATE and shows ic_silent_mode_vibrate.
	 */
	public void updateWidget(Context context, int ringer_mode)
	{
		Log.v(LOGTAG, "updateWidget");
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.main);
		
		if (NOSTATE == ringer_mode) {
			ringer_mode = getRingerMode(context);
		}
		// Only the three known ringer modes set an image; any other value (e.g. NOSTATE when the audio
		// service is missing) leaves the layout's default image in place.
		switch (ringer_mode)
		{
		case AudioManager.RINGER_MODE_SILENT:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_SILENT");
			updateViews.setImageViewResource(R.id.ImageButton01, R.drawable.ic_silent_mode_on);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_VIBRATE");
			updateViews.setImageViewResource(R.id.ImageButton01, R.drawable.ic_silent_mode_vibrate);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_NORMAL");
			updateViews.setImageViewResource(R.id.ImageButton01, R.drawable.ic_silent_mode_off);
			break;
		}
		
		// Clicking the button broadcasts ACTION_SILENT_CLICK back to this provider.
		Intent i = new Intent();
		i.setAction(ACTION_SILENT_CLICK);
		// Request code 0 and an equal intent on every call, so each redraw gets a matching
		// PendingIntent for the same click action.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
		updateViews.setOnClickPendingIntent(R.id.ImageButton01, pendingIntent);
		
		AppWidgetManager appwidget_manager = AppWidgetManager.getInstance(context);
		ComponentName comp_name = new ComponentName(context, QuicklySilentModeWidget.class);
		// Updating by ComponentName replaces the views of every placed instance of this widget in
		// one call.
		appwidget_manager.updateAppWidget(comp_name, updateViews);
	}
	
	
	/**
	 * Advances the mode in a cycle: normal to vibrate, vibrate to silent, silent to normal. A 250
	 * ms vibration is played only on entering vibrate mode. An unknown mode, including NOSTATE, is
	 * logged and left unchanged.
	 */
	private void onActionSilentClick(Context context)
	{
		int ringer_mode = getRingerMode(context);
		switch (ringer_mode)
		{
		case AudioManager.RINGER_MODE_SILENT:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_SILENT -> NORMAL");
			setRingerMode(context, AudioManager.RINGER_MODE_NORMAL);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_VIBRATE -> SILENT");
			setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_NORMAL -> VIBRATE");
			setRingerMode(context, AudioManager.RINGER_MODE_VIBRATE);
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(250);
			break;
		default:
			Log.v(LOGTAG, "updateWidget RINGER MODE unknown!");
			break;
		}		
	}
	
	
	/**
	 * Only logs the mode; the value is returned unchecked, so an unknown mode reaches
	 * updateWidget, which then keeps the layout's default image.
	 */
	private int onActionSilentState(Context context, Intent intent)
	{
		// The new ringer mode is carried by the broadcast itself.
		int ringer_mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, NOSTATE);
		switch (ringer_mode)
		{
		case AudioManager.RINGER_MODE_SILENT:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_SILENT");
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_VIBRATE");
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			Log.v(LOGTAG, "updateWidget RINGER_MODE_NORMAL");
			break;
		default:
			Log.v(LOGTAG, "updateWidget RINGER MODE unknown!");
			break;
		}
		return ringer_mode;
	}

	
		
	/**
	 * Shows the caller-supplied drawable rscId and blanks TextView01, replacing the views of all
	 * instances in one call.
	 */
	static void updateAllAppWidgets(Context context, int rscId)
	{
		Log.v(LOGTAG, "updateAllAppWidgets rscId:"+ Integer.toString(rscId));
		
		RemoteViews update_views = new RemoteViews(context.getPackageName(), R.layout.main);
		update_views.setTextViewText(R.id.TextView01, "");
		update_views.setImageViewResource(R.id.ImageButton01, rscId);
		
		AppWidgetManager appwidget_manager = AppWidgetManager.getInstance(context);
		ComponentName comp_name = new ComponentName(context, QuicklySilentModeWidget.class);
		appwidget_manager.updateAppWidget(comp_name, update_views);
	}
	
	
	
	
	
	
	
	/**
	 * Returns NOSTATE when the audio service is unavailable.
	 */
	static public int getRingerMode(Context context)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if (audio_manager == null)
		{
			return NOSTATE;
		}
		return audio_manager.getRingerMode();
	}
	
	
	/**
	 * Does nothing when the audio service is unavailable, so the caller gets no signal that the
	 * mode was not set.
	 */
	static public void setRingerMode(Context context, int ringer_mode)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if (audio_manager == null)
		{
			return;
		}
		audio_manager.setRingerMode(ringer_mode);
	}
	
	
	
	
	
	/**
	 * Each is-helper compares the current mode with a single constant, so for a known mode exactly
	 * one of the three returns true.
	 */
	static public boolean isRingerVibrate(Context context)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return ( AudioManager.RINGER_MODE_VIBRATE == audio_manager.getRingerMode() );
	}
	
	
	
	
	
	static public boolean isRingerNormal(Context context)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return ( AudioManager.RINGER_MODE_NORMAL == audio_manager.getRingerMode() );
	}
	
	
	
	
	static public boolean isRingerSilent(Context context)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return ( audio_manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT );
	}
	
	
	/**
	 * These setters force one mode directly, bypassing the cycle in onActionSilentClick.
	 */
	static public void setRingerVibrate(Context context)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audio_manager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
	}
	
	
	static public void setRingerNormal(Context context)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audio_manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
	
	
	
	static public void setRingerSilent(Context context)
	{
		AudioManager audio_manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audio_manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
	
	
	private void EnableReceiverState(Context context)
	{
		context.getPackageManager();
	}
	
	private void DisableReceiverState(Context context)
	{
		context.getPackageManager();
	}

}
