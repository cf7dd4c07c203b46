/*
 * Static helpers act on the activity held in AppActivity.acAppActivity. They report device info as
 * JSON, copy text with a toast, open URLs, set screen orientation, start an APK update and send
 * trace text into JavaScript. The update path shares ApkUrl: updateGame stores the URL before any
 * permission request, so onRequestPermissionsResult, matched by request code 101, can start the
 * download once storage write access is granted. UI work is posted with runOnUiThread, and
 * JavaScript evaluation with runOnGLThread.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JniBridge {
    //待下载的安装包地址
    public static String ApkUrl;
    public Activity activity;

    public JniBridge(Activity activity) {
        this.activity = activity;
    }
    //获取手机机器信息
    public static String PhoneInfo() {
        // If any step throws, the exception text is returned instead of JSON, so callers cannot
        // assume the result parses.
        try {

            TelephonyManager telephonyManager = (TelephonyManager) AppActivity.acAppActivity.getSystemService(AppActivity.acAppActivity.TELEPHONY_SERVICE);
            String mtyb = Build.BRAND;//手机品牌 OPPO
            String mtype = Build.MODEL; // 手机型号 R8106A
            String imei = "";
            // From Android 10 on, imei is a new random UUID on every call. Below that it is the
            // device ID when READ_PHONE_STATE is granted, falling back to ANDROID_ID when that is
            // null. Without the permission it stays empty.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imei = "AndroidQ_" + UUID.randomUUID();
            } else {
                if (ContextCompat.checkSelfPermission(AppActivity.acAppActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    imei = telephonyManager.getDeviceId();//  imei
                    if (imei == null) {
                        imei = Settings.Secure.getString(AppActivity.acAppActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    }
                }
            }
            String AndroidId = Settings.Secure.getString(AppActivity.acAppActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);//安卓ID
            String Version = Build.VERSION.RELEASE;//安卓系统版本 10

            JSONObject jsonObjT = new JSONObject();
            jsonObjT.put("AndroidID", AndroidId);
            jsonObjT.put("mtyb", mtyb);
            jsonObjT.put("mtype", mtype);
            jsonObjT.put("imei", imei);
            jsonObjT.put("Version", Version);

            jsonObjT.put("Platform", "android");//平台
            jsonObjT.put("Channel", "");//渠道名称
            // org.json removes a key when put is given null, so serviceName does not appear in the
            // output.
            jsonObjT.put("serviceName", null);//客户所选的多服

            return jsonObjT.toString();
        } catch (Exception e) {
            System.out.println(e);
            return e.toString();
        }
    }
    /**复制到剪贴板**/
    public static void Copy(String str,String event) {
        // 创建一个新的文本clip对象
        ClipData clip = ClipData.newPlainText("Label", str);
        // 把clip对象放在剪贴板中
        AppActivity.myClipboard.setPrimaryClip(clip);
        // The toast has to be shown on the UI thread, so the event text goes into a MyRunnable
        // posted with runOnUiThread.
        MyRunnable runnabler = new MyRunnable();
        runnabler.setTipStr(event);
        AppActivity.acAppActivity.runOnUiThread(runnabler);
    }
    //打开网址
    public static void OpenUrl(String str) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(str);
        intent.setData(uri);
        // If no app handles the URI, startActivity throws ActivityNotFoundException, which nothing
        // here catches.
        AppActivity.acAppActivity.startActivity(intent);
    }
    //游戏横屏竖屏切换
    public static void ChangeOrientationH(int orientationH){
        // Values other than 0 and 1 leave the orientation unchanged.
        if (orientationH == 0) { // 竖屏
            AppActivity.acAppActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientationH == 1) { // 横屏
            AppActivity.acAppActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    } 
    //游戏更新
    public static void updateGame(String Url,String update,String toast){
        // Stored before the permission check so the permission callback can start the same
        // download after the user answers.
        JniBridge.ApkUrl = Url;
        // Runtime permissions exist only from Android 6.0 (M), so older versions start the update
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ContextCompat.checkSelfPermission(AppActivity.acAppActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(AppActivity.acAppActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                UpdateGameBase updata = new UpdateGameBase();
                updata.updateGame(Url);
            }
        } else {
            UpdateGameBase updata = new UpdateGameBase();
            updata.updateGame(Url);
        }
    }
    //权限回调
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 101, the request made in updateGame, is handled. A denial does nothing, so the
        // update is not retried.
        if (requestCode == 101) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                UpdateGameBase updata = new UpdateGameBase();
                updata.updateGame(JniBridge.ApkUrl);
            } 
        }
    }

    public static int Add(int a,int b){
        return a+b;
    }

       

    public  static  void TestJsb(){
        Runnable myRunnable = new Runnable(){
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.JSBridge.CallJSTest()");
            }
        };
        // The fixed JavaScript call is queued on the GL thread rather than run from the calling
        // thread.
        AppActivity.acAppActivity.runOnGLThread(myRunnable);
    }

    /**
     * Passes text to window.JSBridge.CallJSTest inside a JavaScript string literal. Backslashes
     * are doubled before quotes and line breaks are escaped, so the added backslashes are not
     * doubled again. For a"b the call becomes CallJSTest("a\"b"), and null text becomes "null".
     */
    public  static  void trace(String text){
        // 转义后放入JS字符串字面量
        String escaped = String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        String calldata = "window.JSBridge.CallJSTest(\""+escaped+"\")";
        Runnable myRunnable = new Runnable(){
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(calldata);
            }
        };
        // The call is queued with runOnGLThread, so evalString runs on the GL thread rather than
        // on the caller's thread.
        AppActivity.acAppActivity.runOnGLThread(myRunnable);
    }


    
}
