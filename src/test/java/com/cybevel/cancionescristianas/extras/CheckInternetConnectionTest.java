/*
 * Checks that CheckInternetConnection reports true for Robolectric's default active network and
 * false once that network is disconnected or absent.
 */
package com.cybevel.cancionescristianas.extras;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CheckInternetConnectionTest {

    @Test
    public void reportsWhetherANetworkIsUp() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        CheckInternetConnection check = new CheckInternetConnection(context);

        // Robolectric starts with a connected active network, so no setup is needed here.
        assertTrue(check.isConnectingToInternet());

        // A WiFi network in the DISCONNECTED state must count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(check.isConnectingToInternet());

        // No active network at all must also give false rather than throw.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(check.isConnectingToInternet());
    }
}
