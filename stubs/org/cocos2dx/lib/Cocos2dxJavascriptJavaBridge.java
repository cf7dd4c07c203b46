// Stand-in for the Cocos2d-x engine's script bridge, which no registry serves: no script engine runs
// here, so the script that the game's scripts would be given is written to Android's log, tag "Cocos2dxJsb".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String script) {
        // Only logs the script; the engine's bridge runs it as JavaScript.
        Log.i("Cocos2dxJsb", script);
    }
}
