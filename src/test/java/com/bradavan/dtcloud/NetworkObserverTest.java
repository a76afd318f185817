/*
 * Checks that DtCloudManager passes connectivity broadcasts to an added NetworkStateObserver and
 * stops once that observer is removed. Each broadcast is followed by a 100 ms pump, so the
 * observer has run before the count is read.
 */
package com.bradavan.dtcloud;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.huajideng.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkObserverTest {

    @Test
    public void anAddedObserverGetsTheConnectivityBroadcastsUntilRemoved() {
        AppHost host = new AppHost();
        // A first plugin call initialises the SDK before any observer is added.
        host.call("DtCloudPlugin", "dtGetDeviceOnlineState", "[\"\"]", 1000);
        List<String> seen = new ArrayList<>();
        NetworkStateObserver observer = (context, intent) -> seen.add(intent.getAction());

        DtCloudManager.addNetworkStateObserver(observer);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pump(100);
        DtCloudManager.removeNetworkStateObserver(observer);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.pump(100);

        // Exactly one entry is expected, because the second broadcast was sent after removal.
        assertEquals(1, seen.size());
        assertEquals(ConnectivityManager.CONNECTIVITY_ACTION, seen.get(0));
    }
}
