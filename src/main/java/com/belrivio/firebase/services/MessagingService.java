package com.belrivio.firebase.services;

import com.google.firebase.messaging.FirebaseMessaging;

/** Push messaging: every install listens on one topic. */
public class MessagingService {
    public static final String TOPIC = "all";

    public static void subscribeToTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
    }
}
