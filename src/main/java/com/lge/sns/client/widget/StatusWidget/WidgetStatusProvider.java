/*
 * Receives broadcasts for a status home-screen widget and forwards them to the WidgetStatusService
 * singleton. The next action moves the service on, or starts it when no instance exists. A system
 * connectivity change, when the service is running, is checked on a new thread and triggers a
 * redraw once a connection appears. onUpdate checks connectivity and starts the service, and
 * onDeleted stops it.
 */
package com.lge.sns.client.widget.StatusWidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.lge.sns.util.Logging;

public class WidgetStatusProvider extends AppWidgetProvider {

    private String Tag = "WidgetStatusProvider";
    private ConnectivityManager connectivityManager;
    private NetworkInfo mobile;
    private NetworkInfo wifi;
    private static Context widgetContext;
    private Handler mHandler = new Handler();
    /**
     * Gates the redraw in the connectivity handler: only a change from false to true calls
     * updateAppWidget, and onUpdate only ever sets it back to false.
     */
    private boolean networkAvailable = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logging.d(Tag, "onReceive : action=" + intent.getAction());
        super.onReceive(context, intent);
        WidgetStatusService service = null;

        String action = intent.getAction();
        if ("android.appwidget.action.STATUS_NEXT".equals(action)) {
            service = WidgetStatusService.getInstance();
            if (service == null) {
                startService(context);
            } else {
                service.moveNext();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            service = WidgetStatusService.getInstance();
            final WidgetStatusService tmp = service;
            // A connectivity change is ignored when the service is not running; the service is not
            // started here.
            if (tmp != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logging.d(Tag, "SnsWidgetProvider onReceive : ConnectivityManager.CONNECTIVITY_ACTION");
                        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // Example: flag false and wifi connected sets the flag true and redraws
                        // once; later broadcasts do nothing while the flag stays true.
                        if (!networkAvailable) {
                            if ((mobile != null && mobile.isConnected()) || wifi.isConnected()) {
                                networkAvailable = true;
                                tmp.updateAppWidget();
                                return;
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private void startService(Context context) {
        Logging.d(Tag, "startService");
        // A failed start is only printed, leaving the widget without a service until the next
        // update.
        try {
            context.startService(new Intent(context, WidgetStatusService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Logging.d(Tag, "onUpdate");
        // Kept in a static field, so it is shared by every instance of this provider.
        widgetContext = context;
        // Unlike the connectivity handler, this check runs on the calling thread.
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile == null || !mobile.isConnected()) && !wifi.isConnected()) {
            networkAvailable = false;
        }

        // True unless the connectivity handler has set the flag, so in most cases every update
        // starts the service.
        if (!networkAvailable) {
            startService(context);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        Logging.d(Tag, "onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        Logging.d(Tag, "onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Logging.d(Tag, "onDeleted");
        // Stops the service on every delete broadcast, whatever ids are passed.
        WidgetStatusService.stop();
        super.onDeleted(context, appWidgetIds);
    }

}
