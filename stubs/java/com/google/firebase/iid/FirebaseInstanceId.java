// Stand-in for com.google.firebase:firebase-iid FirebaseInstanceId (not served here; FCM cannot be
// reached): one registration token per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null; the library's token can be null before registration.
     */
    public String getToken() {
        return token;
    }
}
