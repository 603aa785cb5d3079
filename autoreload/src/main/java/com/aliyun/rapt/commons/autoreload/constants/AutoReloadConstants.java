/*
 * Holds shared string constants for the auto-reload communication resource: a key, a name and a
 * path.
 */
package com.aliyun.rapt.commons.autoreload.constants;

public interface AutoReloadConstants {
    public static final String COMMUNICATION_RESOURCE_NAME_KEY = "auto-reload-resources";

    /**
     * The name and the path share one value but are separate constants, so either can change
     * alone.
     */
    public static final String COMMUNICATION_RESOURCE_NAME = "reload";

    public static final String COMMUNICATION_RESOURCE_PATH = "reload";
}
