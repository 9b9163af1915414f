// The Unity host's part, which Unity cannot play here: it starts the game's activity on
// Robolectric, gives the device a few values as a phone would hold them, calls each
// JavaDevicesInfo method as the game's C# does and prints what comes back.
// Run by the README's start command; the normal test run leaves it out.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerNativeActivity;
import com.velberia.devicesinfo.api.JavaDevicesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Runs under Robolectric, so the values set below on shadow services are what the JavaDevicesInfo
 * calls read back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() throws Exception {
        // This must come first. setup() runs onCreate, which makes this activity
        // UnityPlayer.currentActivity, and all the values below are set on this activity's system
        // services.
        Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        // An empty device id is what makes GetIMEI return the ANDROID_ID stored on the next line
        // instead, as JavaDevicesInfoTest checks.
        shadowOf(tm).setDeviceId("");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(tm).setLine1Number("+8613800138000");
        shadowOf(tm).setSimSerialNumber("89860012345678901234");
        shadowOf(tm).setNetworkOperatorName("China Mobile");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("3c:bd:3e:12:34:56");
        shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // GetAvailableSize gives 131072 available blocks at ShadowStatFs's 4096-byte block size,
        // 131072 × 4096 = 536,870,912 bytes. The mounted state set just above is needed, since a
        // removed card gives -1.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // This is exactly 1536 × 1048576 bytes, so GetAvailMemory prints 1536 with nothing lost to
        // its division into whole MiB.
        memory.availMem = 1536L * 1048576L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // A connected Wi-Fi network, which GetNetLinkType reports as 1.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowBuild.setModel("MI 8");

        System.out.println("GetIMSI: " + JavaDevicesInfo.GetIMSI());
        System.out.println("GetIMEI (no device id, so ANDROID_ID): " + JavaDevicesInfo.GetIMEI());
        System.out.println("GetCellPhoneNumber: " + JavaDevicesInfo.GetCellPhoneNumber());
        System.out.println("GetICCID: " + JavaDevicesInfo.GetICCID());
        System.out.println("GetMacAddress: " + JavaDevicesInfo.GetMacAddress());
        System.out.println("GetAvailableSize: " + JavaDevicesInfo.GetAvailableSize() + " bytes");
        System.out.println("GetAvailMemory: " + JavaDevicesInfo.GetAvailMemory() + " MiB");
        System.out.println("GetNetLinkType: " + JavaDevicesInfo.GetNetLinkType());
        JavaDevicesInfo.OpenSystemWirelessSettings();
        // Robolectric records started activities instead of opening them, and
        // getNextStartedActivity removes the oldest one. Taking the settings intent here leaves
        // the exit dialog's intent as the next one read further down.
        System.out.println("OpenSystemWirelessSettings started: " + shadowOf(game.getApplication()).getNextStartedActivity().getAction());
        System.out.println("IsEmulator: " + JavaDevicesInfo.IsEmulator());
        System.out.println("GetDeviceModel: " + JavaDevicesInfo.GetDeviceModel());

        // Android starts the service that StartLocalPushNotification asks for; Robolectric only records it.
        System.out.println("StartLocalPushNotification: " + JavaDevicesInfo.StartLocalPushNotification());
        // Pops the recorded service intent; the manifest then names the class to run, which is
        // built by reflection and given create() and startCommand with flags 0 and start id 1.
        Intent push = shadowOf(game.getApplication()).getNextStartedService();
        String serviceName = game.getPackageManager().resolveService(push, 0).serviceInfo.name;
        Service service = Robolectric.buildService(Class.forName(serviceName).asSubclass(Service.class), push).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 50 × 100 ms = 5 s for the service to post, since the notification can appear
        // after startCommand returns. If none does, getNotification below gives null and the print
        // fails.
        for (int i = 0; i < 50 && nm.getActiveNotifications().length == 0; i++)
            Thread.sleep(100);
        Notification notification = shadowOf(nm).getNotification(1000);
        System.out.println("  " + serviceName + " posted notification 1000: title \"" + shadowOf(notification).getContentTitle()
                + "\", text \"" + shadowOf(notification).getContentText() + "\", opens "
                + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Android starts the exit dialog activity; here it is resolved through the manifest and started.
        System.out.println("isShowExitDialog: " + JavaDevicesInfo.isShowExitDialog());
        System.out.println("ShowEscapeDialog: " + JavaDevicesInfo.ShowEscapeDialog());
        Intent exit = shadowOf(game.getApplication()).getNextStartedActivity();
        String activityName = game.getPackageManager().resolveActivity(exit, 0).activityInfo.name;
        // setup() runs SchoolExitDialogActivity.onCreate, which shows the dialog, so
        // getLatestAlertDialog finds it on the next line.
        Activity dialogActivity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), exit).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  " + activityName + " shows: \"" + shadowOf(dialog).getMessage() + "\" ["
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        // Still true while the dialog is open; only its dismissal clears the flag.
        System.out.println("isShowExitDialog: " + JavaDevicesInfo.isShowExitDialog());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's dismissal is posted to the main looper, so the flag is cleared and both
        // activities are finished only once the looper is idled here. Without this, the line below
        // would print the old state.
        ShadowLooper.idleMainLooper();
        System.out.println("pressed [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]: isShowExitDialog: " + JavaDevicesInfo.isShowExitDialog()
                + ", dialog closed: " + dialogActivity.isFinishing() + ", game finished: " + game.isFinishing());
    }
}
