/*
 * Draws a home-screen widget that shows a badge with the message count, and opens CM_VnoteInbox
 * when tapped. buildRemoteViews picks a layout from the VTT flag, device type, screen density and
 * SDK level, then attaches the click intent and sets the badge. updateWidgets pushes these views
 * to all placed instances at once, and onUpdate builds them separately for each given id.
 * onReceive routes the custom count-change broadcast and the standard enable and update broadcasts
 * to those paths itself, without calling the superclass.
 */
package com.lanrerex.app.vnotes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;

public class CM_VnoteHomeScreenWidget extends AppWidgetProvider {

    /**
     * Each call produces a fresh view set. The first matching branch decides the layout, and the
     * generic widget layout remains when no branch matches.
     */
    private static RemoteViews buildRemoteViews(Context context) {
        int layout = R.layout.vnotes_homescreen_widget;
        int deviceType = 0;

        deviceType = ConfigHost.getInstance().getDeviceType();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (VnoteManager.isVttEnabled()) {
            // When VnoteManager.isVttEnabled() is true, the device-type list further down is never
            // consulted. At 160 dpi or lower this base layout is kept for any device type.
            layout = R.layout.vnotes_homescreen_widget_htc;
            if (metrics.densityDpi > 160) {
                // Types 10 and 14 take the transparent layout before ICS and its ICS variant from
                // ICS on. Types 16 and 17 share that same ICS variant, so type 16 on API 14 ends
                // with the same layout as type 10 on API 14.
                if (deviceType != 10 && deviceType != 14) {
                    if (deviceType != 16 && deviceType != 17) {
                        // Type 15 has its own layout. Any other unlisted type above 160 dpi gets
                        // the plain hdpi variant.
                        if (deviceType == 15) {
                            layout = R.layout.vnotes_homescreen_widget_htc_jet;
                        } else {
                            layout = R.layout.vnotes_homescreen_widget_htc_hdpi;
                        }
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        layout = R.layout.vnotes_homescreen_widget_htc_warlock_boost;
                    } else {
                        layout = R.layout.vnotes_homescreen_widget_htc_hdpi_transparent_ics;
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    layout = R.layout.vnotes_homescreen_widget_htc_hdpi_transparent;
                } else {
                    layout = R.layout.vnotes_homescreen_widget_htc_hdpi_transparent_ics;
                }
            }
        } else if (deviceType == 3) {
            layout = R.layout.vnotes_homescreen_widget_samsung;
        } else if (deviceType == 5) {
            layout = R.layout.vnotes_homescreen_widget_samsung_vinsq;
        } else if (deviceType == 9) {
            layout = R.layout.vnotes_homescreen_widget_samsung_vital;
        } else if (deviceType == 18) {
            layout = R.layout.vnotes_homescreen_widget_samsung_m;
        } else if (deviceType == 19) {
            layout = R.layout.vnotes_homescreen_widget_samsung_gogh;
        } else if (deviceType == 6) {
            layout = R.layout.vnotes_homescreen_widget_samsung_blue;
        } else if (deviceType == 13) {
            layout = R.layout.vnotes_homescreen_widget_samsung_gaudi;
        } else if (deviceType == 8) {
            layout = R.layout.vnotes_homescreen_widget_lg;
        } else if (deviceType == 24) {
            layout = R.layout.vnotes_homescreen_widget_lg_g;
        } else if (deviceType == 23) {
            layout = R.layout.vnotes_homescreen_widget_lg_ls860;
        } else if (deviceType == 12) {
            layout = R.layout.vnotes_homescreen_widget_motorola_sunfire;
        } else if (deviceType == 21) {
            layout = R.layout.vnotes_homescreen_widget_zte_wrap_boost;
        } else if (deviceType == 22) {
            layout = R.layout.vnotes_homescreen_widget_motorola_asanti;
        } else if (deviceType == 25) {
            layout = R.layout.vnotes_homescreen_widget_samsung_prevail2;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (metrics.densityDpi == 160) {
                layout = R.layout.vnotes_homescreen_widget_mdpi_ics;
            } else if (metrics.densityDpi == 240) {
                layout = R.layout.vnotes_homescreen_widget_hdpi_ics;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
            layout = R.layout.vnotes_homescreen_widget_froyo;
        }

        // Build the widget update
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), layout);
        Intent inboxIntent = new Intent(context, CM_VnoteInbox.class);
        inboxIntent.setData(Uri.parse("voicemail://"));
        PendingIntent pendingInboxIntent = PendingIntent.getActivity(context, 0, inboxIntent, 0);
        updateViews.setOnClickPendingIntent(R.id.app_widget, pendingInboxIntent);

        int count = VnoteUtils.getMessageCount(false);
        String countStr = String.valueOf(count);
        // The badge shows only for a positive count. A count of zero hides it with INVISIBLE,
        // which keeps its space in the layout so the rest of the widget does not shift.
        if (count > 0) {
            updateViews.setViewVisibility(R.id.counter_container, View.VISIBLE);
            updateViews.setTextViewText(R.id.counter_text, countStr);
        } else {
            updateViews.setViewVisibility(R.id.counter_container, View.INVISIBLE);
        }

        return updateViews;
    }

    private static void updateWidgets(Context context) {
        // Updating by ComponentName gives every placed instance of this provider the same views,
        // so no widget ids are needed.
        RemoteViews updateViews = buildRemoteViews(context);
        ComponentName thisWidget = new ComponentName(context, CM_VnoteHomeScreenWidget.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, updateViews);
    }

    @Override
    public void onEnabled(Context context) {
        DebugLog.logInfo(6, "onEnabled");

        // Perform the initial widget update
        updateWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logInfo(6, "onReceive");
        DebugLog.logInfo(6,
                "deviceType=" + ConfigHost.getInstance().getDeviceType());
        String action = intent.getAction();
        // The superclass is never called, so only these three actions are handled and every other
        // widget broadcast is ignored. The count-change action refreshes all instances at once,
        // while the standard update goes through onUpdate with the ids carried by the broadcast.
        if ("com.lanrerex.app.vnotes.intent.action.MESSAGE_COUNT_CHANGED".equals(action)) {
            updateWidgets(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
            onEnabled(context);
        } else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            int[] appWidgetIds = intent
                    .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.logInfo(6, "onUpdate");

        // A missing id array leaves every widget unchanged. Otherwise each id gets newly built
        // views, which repeats the layout choice and the message-count query once per id.
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                DebugLog.logInfo(6, "updateAppWidget appWidgetId=" + appWidgetId);
                appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context));
            }
        }
    }
}
