/*
 * Runs as a started service which, on the first onStart of each instance, spawns a worker thread
 * that waits one second and then posts one notification. Tapping the notification opens the Unity
 * activity class. The bStarted flag keeps repeated start requests from spawning further threads,
 * and onDestroy clears it. currentCLS is static, so the activity class chosen on the first run is
 * kept across service instances in the same process.
 */
package com.velberia.devicesinfo.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class PushNotificationService extends Service {
    public final String LOG_TAG = "Unity";
    /**
     * Static, so it keeps its value when the service is destroyed and created again in the same
     * process.
     */
    private static Class currentCLS = null;
    
    /**
     * Per-instance guard; a new instance starts false and posts again.
     */
    private boolean bStarted = false;
    
    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(LOG_TAG, "push notification onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base implementation calls onStart below, which is where the work happens.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.w(LOG_TAG, "push notification onStart");
        
        if(!bStarted){
            Log.e(LOG_TAG, "Init the local push notifaction");
            
            bStarted = true;
          //新线程处理代码
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // The loop body runs once, with i = 0, so the notification ID is 1000 and
                        // a later post replaces the earlier one.
                        for (int i = 0; i < 1; i++)
                        {
                            // Waits one second on the worker thread before posting.
                            Thread.sleep(1000);
                            NotificationManager mNotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                            
                            // Looks up a drawable named app_icon in this package; getIdentifier
                            // returns 0 when no such resource exists.
                            int notificationIcon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
                            CharSequence notificationTitle = "测试通知栏--title";
                            long when = System.currentTimeMillis();

                            Notification notification = new Notification(notificationIcon, notificationTitle, when);
                            // DEFAULT_ALL asks for the default sound, vibration and lights.
                            notification.defaults = Notification.DEFAULT_ALL;
                            // Auto-cancel removes the notification once the user taps it.
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            
                            // On the first run with a live activity, that activity's class is
                            // used; with none, the target is UnityPlayerNativeActivity. Later runs
                            // keep the class that the first run set.
                            if (currentCLS == null && UnityPlayer.currentActivity!=null)
                                currentCLS = UnityPlayer.currentActivity.getClass();
                            else if (currentCLS == null)
                                currentCLS = UnityPlayerNativeActivity.class;
                            Intent intent = new Intent(getApplicationContext(), currentCLS);
                            // Request code 0 and flags 0, so a later call with the same intent
                            // gets back the existing PendingIntent.
                            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

                            CharSequence detailText = "测试展开内容";
                            CharSequence contentTitle = "测试展开title";
                            notification.setLatestEventInfo(getApplicationContext(), contentTitle, detailText, pendingIntent);
                            
                            if(null != notification)
                                mNotificationManager.notify(1000 + i, notification);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    @Override
    public void onDestroy() {
        // Cleared so that a new start after destruction posts again.
        bStarted = false;
        super.onDestroy();
        Log.w(LOG_TAG, "push notification onDestroy");
    }
    
    public static final int GRAY_SERVICE_ID = 1001;
}
