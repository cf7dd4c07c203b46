package org.cocos2dx.javascript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app as Android starts its launcher activity, Robolectric being the host here:
// mvn test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // Runs the whole create-start-resume sequence; PhoneInfo needs the activity set in
        // onCreate.
        Robolectric.buildActivity(AppActivity.class).setup();
        System.out.println("PhoneInfo: " + JniBridge.PhoneInfo());
    }
}
