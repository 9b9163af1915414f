/*
 * Tests the static JavaDevicesInfo calls against a game activity built fresh before each test:
 * each test sets values on that activity's Robolectric shadow services and asserts what the call
 * returns. The push tests go through postedNotification, which runs the started service itself and
 * waits for its notification. They depend on the static PushNotificationService.currentCLS being
 * cleared first.
 */
package com.velberia.devicesinfo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JavaDevicesInfoTest {
    private Activity game;
    private ShadowTelephonyManager tm;

    @Before
    public void startGame() throws Exception {
        // A new process: no run of the service has cached the activity class yet.
        Field cls = PushNotificationService.class.getDeclaredField("currentCLS");
        // Set with a null receiver, which works only because the field is static; setAccessible
        // lets the test write it whatever its access.
        cls.setAccessible(true);
        cls.set(null, null);
        // Building the game activity makes it UnityPlayer.currentActivity through its onCreate,
        // and tm is taken from it so values set on it reach the calls under test.
        game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        tm = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void getIMSI() {
        tm.setSubscriberId("460001234567890");
        assertEquals("460001234567890", JavaDevicesInfo.GetIMSI());
    }

    @Test
    public void getIMEIAndItsAndroidIdFallback() {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        tm.setDeviceId("860000000000001");
        assertEquals("860000000000001", JavaDevicesInfo.GetIMEI());
        // An empty device id makes GetIMEI fall back to the ANDROID_ID stored above.
        tm.setDeviceId("");
        assertEquals("9774d56d682e549c", JavaDevicesInfo.GetIMEI());
    }

    @Test
    public void getCellPhoneNumber() {
        tm.setLine1Number("+8613800138000");
        assertEquals("+8613800138000", JavaDevicesInfo.GetCellPhoneNumber());
    }

    @Test
    public void getICCID() {
        tm.setSimSerialNumber("89860012345678901234");
        assertEquals("89860012345678901234", JavaDevicesInfo.GetICCID());
    }

    @Test
    public void getMacAddress() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("3c:bd:3e:12:34:56");
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("3c:bd:3e:12:34:56", JavaDevicesInfo.GetMacAddress());
    }

    @Test
    public void getAvailableSizeAndMinusOneWhenNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1000, 1000);
        // registerStats takes total, free and available block counts. The result is the 1000
        // available blocks times ShadowStatFs's 4096-byte block size, 4,096,000 bytes, and a
        // removed card gives -1.
        assertEquals(1000L * 4096L, JavaDevicesInfo.GetAvailableSize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(-1L, JavaDevicesInfo.GetAvailableSize());
    }

    @Test
    public void getAvailMemoryInMiB() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1610612736 bytes is exactly 1536 MiB; the extra 1000 bytes check that GetAvailMemory
        // drops the remainder rather than rounding up.
        memory.availMem = 1610612736L + 1000L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(1536, JavaDevicesInfo.GetAvailMemory());
    }

    /**
     * Sets the active network; only its type and its connected or disconnected state vary, and the
     * detailed state is left null.
     */
    private void activeNetwork(int type, boolean connected) {
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void getNetLinkType() {
        activeNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(1, JavaDevicesInfo.GetNetLinkType());
    }

    @Test
    public void getNetLinkTypeIsMinusOneWhenNotConnectedOrNeitherWifiNorMobile() {
        // A disconnected Wi-Fi network and a connected Ethernet one both give -1: the type counts
        // only when connected, and Ethernet is not among the types reported.
        activeNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(-1, JavaDevicesInfo.GetNetLinkType());
        activeNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals(-1, JavaDevicesInfo.GetNetLinkType());
    }

    @Test
    public void openSystemWirelessSettings() {
        JavaDevicesInfo.OpenSystemWirelessSettings();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void isEmulatorByOperatorName() {
        tm.setNetworkOperatorName("Android");
        assertTrue(JavaDevicesInfo.IsEmulator());
        tm.setNetworkOperatorName("China Mobile");
        assertFalse(JavaDevicesInfo.IsEmulator());
    }

    @Test
    public void getDeviceModel() {
        ShadowBuild.setModel("MI 8");
        assertEquals("MI 8", JavaDevicesInfo.GetDeviceModel());
    }

    @Test
    public void startLocalPushNotificationRunsTheServiceThatPostsNotification1000() throws Exception {
        assertEquals(0, JavaDevicesInfo.StartLocalPushNotification());
        Intent push = shadowOf(game.getApplication()).getNextStartedService();
        // Resolving through the package manager checks that the intent reaches
        // PushNotificationService as the manifest declares it, not just that some service was
        // started.
        assertEquals(PushNotificationService.class.getName(), game.getPackageManager().resolveService(push, 0).serviceInfo.name);

        Notification notification = postedNotification(push);
        assertEquals("测试展开title", shadowOf(notification).getContentTitle());
        assertEquals("测试展开内容", shadowOf(notification).getContentText());
        assertEquals(UnityPlayerNativeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Builds and creates the service with the given intent, which may be null, and starts it with
     * flags 0 and start id 1. Returns notification 1000, or null if none was posted within the
     * wait.
     */
    private Notification postedNotification(Intent push) throws Exception {
        ServiceController<PushNotificationService> service = Robolectric.buildService(PushNotificationService.class, push).create();
        NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notifications left by an earlier run, so the wait below ends only on one this run
        // posts.
        nm.cancelAll();
        service.startCommand(0, 1);
        // Polls up to 50 × 100 ms = 5 s, because the notification can appear after startCommand
        // returns.
        for (int i = 0; i < 50 && nm.getActiveNotifications().length == 0; i++)
            Thread.sleep(100);
        return shadowOf(nm).getNotification(1000);
    }

    @Test
    public void pushNotificationOpensTheFirstRunsActivityOnLaterRunsToo() throws Exception {
        // Replaces the game set in startGame with a plain Activity before the first run, so both
        // runs are expected to open Activity: the class taken on the first run stays in use on the
        // second.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int run = 0; run < 2; run++)
            assertEquals(Activity.class.getName(),
                    shadowOf(postedNotification(null).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startLocalPushNotificationStartsNothingWhileTheServiceRuns() {
        // A RunningServiceInfo for PushNotificationService in the activity manager's list stands
        // for a service already running. StartLocalPushNotification then starts nothing, so the
        // queue of started services stays empty.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(game.getPackageName(), PushNotificationService.class.getName());
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        JavaDevicesInfo.StartLocalPushNotification();
        assertNull(shadowOf(game.getApplication()).getNextStartedService());
    }
}
