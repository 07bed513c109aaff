package com.priberix.dmallos;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.common.memory.MemoryTrimmable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The app's trim registry, which FrescoUtils configures, keeping the last trimmable the app's own
 * code registers with it, so that a test can trim it alone with any trim type.
 */
@Implements(className = RecordingTrimRegistry.REGISTRY, isInAndroidSdk = false)
public class RecordingTrimRegistry {
    static final String REGISTRY = "com.priberix.dmallos.util.fresco.FrescoUtils$FrescoMemoryTrimmableRegistry";
    public static MemoryTrimmable appTrimmable;
    @RealObject
    private Object registry;

    @Implementation
    protected void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        if (trimmable.getClass().getName().startsWith("com.priberix.")) {
            appTrimmable = trimmable;
        }
        reflector(Registry.class, registry).registerMemoryTrimmable(trimmable);
    }

    @ForType(className = REGISTRY)
    interface Registry {
        @Direct
        void registerMemoryTrimmable(MemoryTrimmable trimmable);
    }
}
