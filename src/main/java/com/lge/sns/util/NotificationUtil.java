/*
 * Posts status-bar notifications for a stored account, using a custom layout that shows either the
 * account picture or a given icon, the service name and a message. The constructor fetches the
 * notification manager and account facade once. Each sendNotify call looks the account up by snsId
 * and userId and posts nothing if it is absent. The notifyId keys both the posted notification and
 * its PendingIntent, so posting again with the same id replaces the earlier notification.
 */
package com.lge.sns.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;

public class NotificationUtil {

    private NotificationManager notifyManager;
    private Context context;
    private IAccountFacade accountFacade;

    public NotificationUtil(Context ctx) {
        this.context = ctx;
        notifyManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        accountFacade = SnsManager.getInstance().getAccount(context);
    }

    /**
     * @param intent - Intent for start Activity
     * @param aIconID - It uses UserImage when aIconID is -1, otherwise, it uses aIconID
     */
    public void sendNotify(String snsId, String userId, int notifyId, String title, String message, Intent intent, int aIconID, boolean isAutoCancel) {

        // Delegates with sound off.
        sendNotify(snsId, userId, notifyId, title, message, intent, aIconID, isAutoCancel, false);
    }

    /**
     * @param intent - Intent for start Activity
     * @param aIconID - It uses UserImage when aIconID is -1, otherwise, it uses aIconID
     */
    public void sendNotify(String snsId, String userId, int notifyId, String title, String message, Intent intent, int aIconID, boolean isAutoCancel, boolean isSoundOn) {
        AccountInfo accountInfo = accountFacade.getAccount(snsId, userId);

        // An unknown account ends the call silently, with no notification and no error.
        if (accountInfo != null) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);
            // For -1, the status-bar icon falls back to sns_small while the layout shows the
            // account bitmap.
            int iIconID = (aIconID == -1) ? R.drawable.sns_small : aIconID;

            if (aIconID == -1) {
                contentView.setImageViewBitmap(R.id.notification_image, accountInfo.getBitmap());
            } else {
                contentView.setImageViewResource(R.id.notification_image, iIconID);
            }
            contentView.setTextViewText(R.id.notification_title, Global.getSnsName(snsId));
            contentView.setTextViewText(R.id.notification_message, message);

            Notification notification = new Notification(iIconID, title, System.currentTimeMillis());
            notification.contentView = contentView;

            // Green LED blinking 300 ms on and 1000 ms off. These fields only take effect because
            // FLAG_SHOW_LIGHTS is set below.
            notification.ledARGB = 0xff00ff00;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            if (isSoundOn) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (isAutoCancel) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }

            // One PendingIntent per notifyId, its extras replaced by the latest intent's.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;

            // Reusing a notifyId replaces the notification already posted under it.
            notifyManager.notify(notifyId, notification);
        }
    }
}
