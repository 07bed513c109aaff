package com.priberix.dmallos;

import com.facebook.common.memory.MemoryTrimmable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's no-op trim registry, which the app's configuration uses, keeping the last trimmable the
 * app's own code registers with it, so that a test can trim as the system would.
 */
@Implements(className = "com.facebook.common.memory.NoOpMemoryTrimmableRegistry", isInAndroidSdk = false)
public class RecordingTrimRegistry {
    public static MemoryTrimmable appTrimmable;

    @Implementation
    protected void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        if (trimmable.getClass().getName().startsWith("com.priberix.")) {
            appTrimmable = trimmable;
        }
    }
}
