/*
 * Connects a peer agent to the accessory service provider while a song plays, then sends the
 * commands pause, PLAY, next and previous as text. After each command it checks the music
 * service's playing flag or the current song. At the end it checks the titles the provider sent
 * back to the peer, one for each skip.
 */
package com.pelrivo.pelrivo.services;

import android.os.Looper;

import com.pelrivo.pelrivo.StorageUtil;
import com.pelrivo.pelrivo.TestLibrary;
import com.pelrivo.pelrivo.shekllaMusicService;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SAPServiceProviderTest {

    /**
     * Hands the text to the first connection in connectionMap, so the test relies on the one peer
     * it connected being the only one. It then idles the main looper for 600 ms of simulated time,
     * so work the provider posts with a delay runs before the caller asserts.
     */
    private void watchSays(SAPServiceProvider provider, String text) {
        provider.connectionMap.values().iterator().next().onReceive(SAPServiceProvider.SAP_SERVICE_CHANNEL_ID, text.getBytes());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void theWatchControlsThePlayerAndGetsTheTitleBack() throws Exception {
        // Starts the music service with the test library, whose songs begin with Alpha and then
        // Beta.
        TestLibrary.start();
        StorageUtil storage = new StorageUtil(RuntimeEnvironment.getApplication());
        storage.storePersistentGlobalFollowerTab("songs");
        storage.storeGlobalFollowerMusicNumber(0);
        // With the songs tab and number 0 stored, the newAudio broadcast starts the first song,
        // Alpha; idling the main looper lets the receiver run.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("com.sheklla.newAudio#12123434"));
        shadowOf(Looper.getMainLooper()).idle();

        SAPServiceProvider provider = Robolectric.setupService(SAPServiceProvider.class);
        SAPeerAgent watch = new SAPeerAgent();
        provider.onServiceConnectionRequested(watch);

        watchSays(provider, "pause");
        assertFalse(shekllaMusicService.isPlaying);
        watchSays(provider, "PLAY");
        assertTrue(shekllaMusicService.isPlaying);
        watchSays(provider, "next");
        assertEquals("Beta", storage.getCurrentlyPlayingMusic().getTitle());
        watchSays(provider, "previous");
        assertEquals("Alpha", storage.getCurrentlyPlayingMusic().getTitle());
        // Only next and previous send a title back, so two replies are expected, Beta and then
        // Alpha; until waits for them because they can arrive after the commands have returned.
        com.pelrivo.pelrivo.TestScreens.until(() -> watch.getReceived().size() == 2);
        assertEquals(java.util.Arrays.asList("Beta", "Alpha"), watch.getReceived());
    }
}
