/*
 * Hands one push message straight to the messaging service's onMessageReceived and checks the
 * notification it posts: the same title and text, and a content intent that opens YourMusic.
 */
package com.pelrivo.pelrivo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.pelrivo.YourMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aPushMessageBecomesANotificationThatOpensYourMusic() {
        // setupService creates the service and runs its onCreate, so it is ready to take the
        // message as it would from Firebase Messaging.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The data map is empty, so the title and body can come only from the message's
        // notification part.
        service.onMessageReceived(new RemoteMessage("/topics/all-device", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("New single", "Selam's new song is in the store")));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0 from the shadow NotificationManager, so a
        // notification posted under any other id fails here.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New single", shadowOf(notification).getContentTitle());
        assertEquals("Selam's new song is in the store", shadowOf(notification).getContentText());
        // getSavedIntent unwraps the PendingIntent to the Intent inside, whose component names the
        // screen a tap would open.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(YourMusic.class.getName(), opens.getComponent().getClassName());
    }
}
