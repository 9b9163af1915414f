/*
 * Collects device and network details for Unity code through static methods, and starts the exit
 * dialog activity and the push notification service. Nearly every method reads
 * UnityPlayer.currentActivity at call time rather than the fields saved by getInstance, so most
 * calls work without it. getInstance stores the activity, its application context and its
 * preferences, and creates the main-thread handler. ShowEscapeDialog calls getInstance first and
 * then raises bIsShowExitDialog. StartLocalPushNotification scans the running services before and
 * after its start request.
 */
package com.velberia.devicesinfo.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class JavaDevicesInfo {
    
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static JavaDevicesInfo _instance = null;
    
    //一些用到的 android 的 API
    static Activity ApplicationActivity;
    static Context ApplicationContext;
    /**
     * Assigned in RealInit from Activity.getPreferences, so it is a private preference file tied
     * to the activity's class.
     */
    public static SharedPreferences SharedPreferences; 
    
    
    //分配一个新的 JavaDevicesInfo 对象。为了静态调用
    public static JavaDevicesInfo getInstance() {
        // Only the first call runs this block, so the saved activity stays the one that was
        // current then, even if Unity later switches activities.
        if (_instance == null) {
            _instance = new JavaDevicesInfo();
            // Must run before any code reads ApplicationActivity, ApplicationContext or
            // SharedPreferences, which stay null until then.
            _instance.RealInit(UnityPlayer.currentActivity);
            // This resets the dialog flag only on the first call; ShowEscapeDialog sets it to true
            // right after calling here.
            bIsShowExitDialog = false;
            
            //用于界面显示(主线程)
            handler = new Handler();
        }
        return _instance;
    }
    
    //保存当前 Activity、Context 和 SharedPreferences
    private void RealInit(Activity InActivity)
    {
            ApplicationActivity = InActivity;
            // Keeps the application context, which outlives the activity saved on the line above.
            ApplicationContext = ApplicationActivity.getApplicationContext();
            SharedPreferences = ApplicationActivity.getPreferences(Context.MODE_PRIVATE);
    }
    
    //返回当前IMSI号
    public static String GetIMSI() {
        String string_imsi = "";
        
        // A fresh lookup on every call, so the result follows whichever activity is current;
        // nothing here depends on getInstance.
        Context context = UnityPlayer.currentActivity.getBaseContext();
        if(context != null)
        {
        	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (tm != null)
	        {
	        	// May return null, which is passed through to the caller unchanged; the empty
	        	// string is returned only when the context or TelephonyManager is missing.
	        	string_imsi = tm.getSubscriberId(); 
	        }
        }
        return string_imsi;
    }
    
    //返回 Unique Device ID，GSM为IMEI，CDMA为MEID or ESN
    //取不到时使用 ANDROID_ID 
    public static String GetIMEI() { 
        String string_imei = ""; 
        Context context = UnityPlayer.currentActivity.getBaseContext();
        if(context != null)
        {
	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (tm != null)
	        {
		        string_imei = tm.getDeviceId(); 
		        // A null and an empty device ID both trigger the ANDROID_ID fallback.
		        if(string_imei == null || string_imei.length()==0)
		        	string_imei = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	        }
        }
        return string_imei; 
    } 
    
    //返回当前手机号
    public static String GetCellPhoneNumber() {
        String string_number = "";

        Context context = UnityPlayer.currentActivity.getBaseContext();
        if(context != null)
        {
        	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (tm != null)
	        	string_number = tm.getLine1Number(); 
        }
        return string_number;
    }
    
    //返回 ICCID
    public static String GetICCID(){
        String string_iccid = "";
        Context context = UnityPlayer.currentActivity.getBaseContext();
        if(context != null)
        {
	        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (tm != null)
	        {
	        	string_iccid = tm.getSimSerialNumber();
	        }
        }
        return string_iccid;
    }
    
    //返回 WIFI 的 MAC 地址
    public static String GetMacAddress() {
        String string_mac = "";
        Context context = UnityPlayer.currentActivity.getBaseContext();
        if(context != null)
        {
	        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);  
	        if (wifi != null)
	        {
		        WifiInfo info = wifi.getConnectionInfo();
		        // No null check on the WifiInfo, unlike the manager on the line above.
		        string_mac = info.getMacAddress();
	        }
        }
        return string_mac; 
    }
    
    //返回外置存储卡的可用空间(以B为单位),-1为失败
    @SuppressWarnings("deprecation")  
    public static long GetAvailableSize(){  
    	// Stays -1 when the storage is not mounted or the directory is null.
    	long availableSpace = -1;  
    	
    	String storageState = Environment.getExternalStorageState();
           	
    	if(Environment.MEDIA_MOUNTED.equals(storageState)){//检测内存卡是否存在  
	        File sdcardDir = Environment.getExternalStorageDirectory();
	        if(sdcardDir != null)
	        {
	            StatFs sf = new StatFs(sdcardDir.getPath());
	            // On API 18 and above StatFs reports the byte count directly; older versions
	            // multiply blocks by block size, e.g. 1000 free blocks of 4096 bytes gives
	            // 4,096,000.
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
	           	     availableSpace = sf.getAvailableBytes();
	            }else{
	                long blockSize = sf.getBlockSize();
	                long availCount = sf.getAvailableBlocks();
	                 
	                // Both factors are long, so the product is computed in 64 bits.
	                availableSpace = availCount*blockSize;
	            }
	        }
        }
        return availableSpace; 
   }
   
   /**
    * 返回可用内存(以MB为单位),0为失败
    * @return int
    */
   public static int GetAvailMemory() {
       Context context = UnityPlayer.currentActivity.getBaseContext();
       ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
       int size = 0;
       if(am != null)
       {
           ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
           am.getMemoryInfo(mi);
           
           // 1048576 is 1024 × 1024; the integer division truncates, e.g. 1,572,864 bytes gives 1,
           // and anything under 1 MB gives 0, the same value as failure.
           size = (int)(mi.availMem / 1048576L);
       }
       return size;
   }
   
   /**
    * 获取当前网络连接类型
    * @return -1 网络出错；1 wifi;0 移动网络
    */
   public static int GetNetLinkType(){
       int netLinkType = -1;
       
       try
       {
           Context context = UnityPlayer.currentActivity.getBaseContext();
           if(context != null)
           {
               ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
               // Any exception from here on is caught below, leaving -1.
               NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
               
               if(activeInfo != null)
               {
                   if(activeInfo.isConnected())
                       netLinkType = activeInfo.getType();
                   else
                       Log.w("Unity", "net is not connected");
               }
               else
               Log.w("Unity", "active net work info is null");
               
               // The check runs on the not-connected and null paths too, where the value is
               // already -1, so those cases log a second warning; a connected network of any other
               // type, such as Ethernet, is also turned into -1.
               if(netLinkType != ConnectivityManager.TYPE_WIFI
                       && netLinkType != ConnectivityManager.TYPE_MOBILE)
               {
                   String string_type = "Current net link state is neithor wifi nor mobile. set it to invalid state" + netLinkType;
                   netLinkType = -1;
                   Log.w("Unity", string_type);
               }
           }
       }catch(Exception ex)
       {
           System.out.print(ex);
           Log.e("Unity", ex.toString());
       }
              
       return netLinkType;
   }
   
   /** 
    * 打开系统无线设置
    */ 
   public static void OpenSystemWirelessSettings()
   {
       final Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);  
       // The intent is started from the base context, which is not an Activity, and Android
       // requires a new task for that.
       wifiSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       Context context = UnityPlayer.currentActivity.getBaseContext();
       if(context != null)
           context.startActivity(wifiSettingsIntent);
   }
   
   /**
    * 该函数用于检测手机的操作系统类型(可判断是否为模拟器)
    * @return true：模拟器 false：真机
    */
  public static boolean IsEmulator(){
      Context context = UnityPlayer.currentActivity.getBaseContext();
      TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      // True when the network operator name contains "Android"; a missing TelephonyManager also
      // counts as an emulator.
      if(tm != null){
          String networkOperator = tm.getNetworkOperatorName();
          if (networkOperator.contains("Android"))
          {
              return true;
          }
          return false;
      }

      return true;
  }
  
  public static boolean bIsShowExitDialog = false;
  
  /**
   * 显示"退出"对话框
   * @return 0
   */
  public static int ShowEscapeDialog() {
      // Makes sure the shared state and handler exist before the dialog is shown.
      if(_instance == null)
          getInstance();
      
      // An implicit action string; only an activity whose intent filter declares this action will
      // receive it.
      final Intent exitDialogIntent = new Intent("com.velberia.devicesinfo.api.SchoolExitDialogActivity");  
      exitDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Context context = UnityPlayer.currentActivity.getBaseContext();
      if(context != null)
          context.startActivity(exitDialogIntent);
      
      // Set as soon as the start is requested, not when the dialog appears. SchoolExitDialogActivity
      // clears it when the dialog closes.
      bIsShowExitDialog = true;
      return 0;
  }
  
  /**
   * Lets the Unity side poll the dialog flag.
   */
  public static boolean isShowExitDialog(){
      return bIsShowExitDialog;
  }
  
  /**
   * 返回设备型号
   * @return Build.MODEL
   */
  public static String GetDeviceModel(){
      return Build.MODEL;
  }
  
  /**
   * 启动本地推送
   * @return 0
   */
  public static int StartLocalPushNotification(){
      ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
      // Starts the service only when no running service (up to 512 checked) has a short class name
      // ending in this one (".PushNotificationService" in this package). This keeps repeated calls
      // from starting it again.
      List<ActivityManager.RunningServiceInfo> serviceInfo = activityManager.getRunningServices(MAX_SERVICE_INFO);
      boolean bStarted = false;
      
      int serviceCount = serviceInfo.size();
      for (int idx = 0 ; idx < serviceCount ; idx++){
          // Logs every short class name scanned until a match is found.
          Log.w("Unity", serviceInfo.get(idx).service.getShortClassName());
          if(serviceInfo.get(idx).service.getShortClassName().endsWith("PushNotificationService")){
              bStarted = true;
              break;
          }
      }
      if(!bStarted){
          Intent pushIntent = new Intent();
          pushIntent.setAction("com.velberia.devicesinfo.api.PushNotificationService");
          // Limits the implicit intent to this app's package, so only a service declared by this
          // app can receive it.
          pushIntent.setPackage(UnityPlayer.currentActivity.getPackageName());
          UnityPlayer.currentActivity.startService(pushIntent);
      }
      
      // The second scan matches with contains and only logs. The method returns 0 either way.
      serviceInfo = activityManager.getRunningServices(MAX_SERVICE_INFO);
      serviceCount = serviceInfo.size();
      for (int idx = 0 ; idx < serviceCount ; idx++){
          if(serviceInfo.get(idx).service.getShortClassName().contains("PushNotificationService")){
              bStarted = true;
              Log.w("Unity", serviceInfo.get(idx).service.getShortClassName());
              break;
          }
      }
      
      return 0;
  }
  
  //用于主线程显示(主线程)
  protected static Handler handler = null;
    /**
     * The cap passed to both getRunningServices scans in StartLocalPushNotification.
     */
    private static final int MAX_SERVICE_INFO = 512;
    
}
