/*
 * Publishes the running activity and its clipboard manager through static fields so that classes
 * with no reference to the activity can start activities, post UI tasks or copy text.
 */
package org.cocos2dx.javascript;

import android.content.ClipboardManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity acAppActivity;
    public static ClipboardManager myClipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are null until the first onCreate, and each later creation overwrites them
        // with the newest instance.
        acAppActivity = this;
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    //权限回调交给JniBridge
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JniBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
