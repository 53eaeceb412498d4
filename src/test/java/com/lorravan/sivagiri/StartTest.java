/*
 * Boots the app through Start.launch() and checks the hub it lands on: HomeActivity comes up, it
 * asks for fine location until that is granted, and its version check offers the store only for a
 * differing version. The store check is kept off the network by collecting AsyncTask runnables
 * instead of running them. The VersionChecker is then found through each runnable's enclosing
 * instance, and its onPostExecute is called by reflection with chosen results.
 */
package com.lorravan.sivagiri;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.lorravan.sivagiri.EmergencyTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentBringsUpTheHub() throws Exception {
        assertEquals(HomeActivity.class, Start.launch().getClass());
    }

    @Test
    public void hubAsksForLocationUntilItIsGranted() throws Exception {
        Activity hub = Start.launch();
        // Without a grant, the hub's last permission request names fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After the grant, a second launch requests no permission at all.
        assertNull(shadowOf(Start.launch()).getLastRequestedPermission());
    }

    /** The hub's store check, held back from the network; its result is handed in as the store's version. */
    @Test
    public void hubOffersTheStoreOnlyWhenTheStoreHasAnotherVersion() throws Exception {
        final List<Runnable> tasks = new ArrayList<>();
        // Tasks are only collected and never run, so no background work starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Activity hub = Start.launch();
        VersionChecker check = null;
        for (Runnable task : tasks) {
            // this$0 is the field an inner-class instance keeps its enclosing object in; the
            // runnable whose enclosing object is a VersionChecker belongs to the store check.
            Object outer = field(task, "this$0");
            if (outer instanceof VersionChecker) check = (VersionChecker) outer;
        }
        assertEquals(hub.getPackageName(), check.packageName);
        Method onPostExecute = check.getClass().getDeclaredMethod("onPostExecute", String.class);
        onPostExecute.setAccessible(true);
        // A result of "1.0" and a null result must both leave no dialog; "2.0" below is the case
        // that differs.
        onPostExecute.invoke(check, "1.0");
        onPostExecute.invoke(check, (Object) null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        onPostExecute.invoke(check, "2.0");
        // The positive button must open the store page as an ACTION_VIEW intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lorravan.sivagiri", store.getDataString());
    }
}
