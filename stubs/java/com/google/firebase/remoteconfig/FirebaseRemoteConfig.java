/*
 * Stand-in for Firebase Remote Config (no Firebase server here): values keep their defaults, and a
 * fetch succeeds but activates nothing new.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** No default is set for any key, so each reads as Remote Config's default long, 0. */
    public long getLong(String key) {
        return 0L;
    }
}
