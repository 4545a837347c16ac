/*
 * Receives broadcasts for a feed home-screen widget and forwards them to the
 * FeedWidgetUpdateService singleton. Next and previous actions move the service through items, or
 * start the service when no instance exists. A connectivity-change action asks a running service
 * to refresh its current tab on a new thread. onUpdate checks connectivity on a worker thread and
 * starts the service, and onDeleted stops it.
 */
package com.lge.sns.client.widget.FeedWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lge.sns.util.Logging;

public class FeedWidgetAggregatorProvider extends AppWidgetProvider {

    private ConnectivityManager connectivityManager;
    private NetworkInfo mobile;
    private NetworkInfo wifi;
    /**
     * Starts false and is only ever set to false in this class, so the check in onUpdate always
     * starts the service.
     */
    private boolean networkAvailable = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logging.d("FeedWidgetUpdateService", "SnsWidgetProvider onReceive : action=" + intent.getAction());
        // The base class routes standard widget actions to onUpdate, onDeleted and the like; the
        // custom actions below fall through to these checks.
        super.onReceive(context, intent);
        FeedWidgetUpdateService service = null;

        String action = intent.getAction();
        if ("android.appwidget.action.AGGREGATOR_NEXT".equals(action)) {
            service = FeedWidgetUpdateService.getInstance();
            // With no running service the press starts it instead; the move itself is not replayed
            // afterwards.
            if (service == null) {
                startService(context);
            }else{
                service.moveNext();
            }
        } else if ("android.appwidget.action.AGGREGATOR_PREVIOUS".equals(action)) {
            service = FeedWidgetUpdateService.getInstance();
            if (service == null) {
                startService(context);
            }else{
                service.movePrev();
            }       
        } else if ("android.appwidget.action.AGGREGATOR_CONNECTIVITY_CHANGE".equals(action)) {
            service = FeedWidgetUpdateService.getInstance();
            // Final copy so the anonymous Runnable can capture the instance.
            final FeedWidgetUpdateService tmp = service;
            if (tmp != null) {         
                // The refresh runs off the broadcast thread, so onReceive returns without waiting
                // for it.
                new Thread(new Runnable() {
                    public void run() {
                         Logging.d("FeedWidgetUpdateService", "FeedWidgetUpdateService refreshCurrentTab()!!");
                         tmp.refreshCurrentTab();
                    }                  
                }).start();
            }
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The connectivity query and service start run on a new thread, and super.onUpdate below
        // is called without waiting for them.
        new Thread(new Runnable() {
            public void run() {
                Logging.d("FeedWidgetUpdateService", "onUpdate5");
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobile == null || !mobile.isConnected()) && !wifi.isConnected()) {
                    networkAvailable = false;
                }
                if (!networkAvailable) {
                    startService(context);
                }
            }}).start();

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Logging.d("FeedWidgetUpdateService", "onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logging.d("FeedWidgetUpdateService", "onDeleted");
        // Called on every delete broadcast, whatever ids are passed.
        FeedWidgetUpdateService.stop();
        super.onDeleted(context, appWidgetIds);
    }

    private void startService(Context context) {
        Logging.d("FeedWidgetUpdateService", "startService");
        // A failed start is only printed, so the widget stays without a service until another
        // broadcast starts it.
        try {
            context.startService(new Intent(context, FeedWidgetUpdateService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
