package com.zenrimex.uc.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.zenrimex.uc.common.event.CallStateEvent;
import com.zenrimex.uc.common.event.LoginStateEvent;
import com.zenrimex.uc.middleware.state.CallStateTracker;
import com.zenrimex.uc.ui.MissedCallEvent;
import com.zenrimex.uc.ui.MissedCallQuery;
import com.zenrimex.uc.ui.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NotificationController {
    private Context context;
    private boolean missedCallEnabled = true;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NotificationController instance = null;

    private NotificationController() {}

    public static NotificationController getInstance() {
        if (instance == null) {
            synchronized (NotificationController.class) {
                if (instance == null) {
                    instance = new NotificationController();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first attach after construction or detach takes effect. Handlers use this context,
     * so they are registered only once it is set. Notifications left over from an earlier run are
     * cleared.
     */
    public void attach(Context context) {
        if(this.context == null) {
            this.context = context;
            EventBus.getDefault().register(this);
            cancelAllNotifications();
        }
    }

    /**
     * Cancelling needs the context, so it runs before the context is cleared.
     */
    public void detach() {
        if(context != null) {
            cancelAllNotifications();
            EventBus.getDefault().unregister(this);
            context = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginStateEvent event) {
        // Other states leave the login notification as it is.
        if(event.state == 2){
            showLoginNotification();
        }else if(event.state == 5 || event.state == 0){
            cancelLoginNotification();
        }
    }

    private void showLoginNotification() {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_icon);
        builder.setContentTitle(context.getResources().getString(R.string.logined));
        builder.setContentText(context.getResources().getString(R.string.notification_login_contenttext));
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.zenrimex.rcs.ui.MainActivity"));
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));

        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids 100, 101 and 102 keep the login, call and missed call notifications apart. Posting
        // again with the same id replaces the shown one.
        nm.notify(100, notification);
    }

    private void cancelLoginNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(100);
    }

    private void cancelAllNotifications() {
        cancelLoginNotification();
        cancelCallNotification();
    }

    private void showCallNotification() {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_calling);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_calling));
        builder.setOngoing(true);
        builder.setContentTitle(context.getResources().getString(R.string.notification_calling_contenttitle));
        builder.setPriority(Notification.PRIORITY_HIGH);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.zenrimex.rcs.call.module.JusCallActivity"));
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));

        Notification notification = builder.build();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(101, notification);
    }

    private void cancelCallNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(101);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallStateEvent event) {
        // Events 1 and 2 follow a start or answer in CallStateTracker. Any other event cancels
        // only once no call is tracked, so ending one of several calls keeps the notification.
        if(event.state == 1 || event.state == 2) {
            showCallNotification();
        } else if (CallStateTracker.getActiveState() == 0) {
            cancelCallNotification();
        }
        // Event 4 means a call ended without being answered.
        if(event.state == 4){
            queryMissedCallCount();
        }
    }

    // Counts unread missed calls off the main thread, then shows the result on it.
    // A detach before the count arrives leaves nothing to show it with.
    private void queryMissedCallCount(){
        final Context queryContext = context;
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                emitter.onNext(MissedCallQuery.getUnreadMissedCount(queryContext));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                if (context != null) {
                    showMissedCallNotification(integer);
                }
            }
        });
    }

    private void showMissedCallNotification(int count) {
        // Nothing is shown for a count of zero or while onMissCall has disabled it. For a count of
        // 3, the title format gets "3" as a string.
        if(count > 0 && missedCallEnabled) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.drawable.ic_missed_call);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_missed_call));
            builder.setAutoCancel(true);
            builder.setContentTitle(String.format(context.getString(R.string.notification_missed_calls), String.valueOf(count)));
            builder.setDefaults(Notification.DEFAULT_ALL);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), "com.zenrimex.rcs.ui.MainActivity"));
            intent.putExtra("request_tab_index", 1);
            // FLAG_UPDATE_CURRENT lets an existing matching PendingIntent pick up the current
            // extra.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(102, builder.build());
        }
    }

    private void cancelMissedCallNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(102);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMissCall(MissedCallEvent missedCallEvent){
        // Any count other than 0 or 1 changes nothing.
        if(missedCallEvent.count == 1){
            cancelMissedCallNotification();
            missedCallEnabled = false;
        } else if(missedCallEvent.count == 0) missedCallEnabled = true;
    }

}
