package com.lorravan.sivagiri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentBringsUpTheHub() throws Exception {
        assertEquals(HomeActivity.class, Start.launch().getClass());
    }
}
