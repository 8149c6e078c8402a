// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which no registry serves here. The push service is
// not reached: subscribing to a topic does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Firebase's returns a Task.
     */
    public void subscribeToTopic(String topic) {
    }
}
