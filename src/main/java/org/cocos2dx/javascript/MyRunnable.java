/*
 * Shows the text last passed to setTipStr as a short toast when run; Copy posts it to the UI
 * thread.
 */
package org.cocos2dx.javascript;

import android.widget.Toast;

//主线程操作
public class MyRunnable implements  Runnable  {
    private String _tipStr;
    public void setTipStr(String str){
        _tipStr = str;
    }
    @Override
    public void run() {
        Toast.makeText(AppActivity.acAppActivity, _tipStr, Toast.LENGTH_SHORT).show();
    }
}
