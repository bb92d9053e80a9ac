/*
 * Robolectric tests that start the launcher activity through AppHost and check which screen it
 * leaves on top. By default that is the player; the kiosk screen is on top once the kiosk
 * visibility control flag holds true.
 */
package com.galnetor.spiresign.activity;

import static org.junit.Assert.assertTrue;

import com.galnetor.spiresign.AppHost;
import com.galnetor.spiresign.constantFiles.Constants;
import com.galnetor.spiresign.kiosk.activity.MainKiosActvity;
import com.galnetor.spiresign.manager.UtilityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void launcherOpensThePlayer() {
        AppHost host = new AppHost();
        host.start(BaseActivity.class);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void launcherOpensTheKioskWhenItIsOn() {
        AppHost host = new AppHost();
        // The flag is written before host.start so the launcher reads it when it runs.
        UtilityManager.getSharedInstance().setControlFlag(RuntimeEnvironment.getApplication(),
                Constants.KEY_KIOSK_VISIBILITY, Constants.KEY_TRUE);
        host.start(BaseActivity.class);
        assertTrue(host.top() instanceof MainKiosActvity);
    }
}
