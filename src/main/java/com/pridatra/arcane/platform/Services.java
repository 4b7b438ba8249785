/*
 * Finds, once when the class is initialised, the first ArcanePlatform implementation that
 * ServiceLoader can see through this class's loader. If there is none, initialising the class
 * fails with IllegalStateException.
 */
package com.pridatra.arcane.platform;

import java.util.ServiceLoader;

/**
 * The running loader's services, found through {@link ServiceLoader}.
 */
public final class Services {

    /** The loader's platform; each loader names its implementation in META-INF/services. */
    public static final ArcanePlatform PLATFORM = load(ArcanePlatform.class);

    private Services() {}

    private static <T> T load(Class<T> type) {
        return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + type.getName() + " for this loader"));
    }
}
