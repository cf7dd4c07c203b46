// Stand-in for the Cocos2d-x engine's activity, which no registry serves and which is not rebuilt:
// a plain Activity whose runOnGLThread runs the task at once, there being no GL thread here.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        // Runs at once on the caller's thread; the engine queues it.
        runnable.run();
    }
}
