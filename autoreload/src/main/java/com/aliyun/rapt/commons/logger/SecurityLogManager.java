/*
 * Passes a logger name straight to the relocated Log4j LogManager, so callers get its loggers
 * through this class rather than the relocated package.
 */
package com.aliyun.rapt.commons.logger;

import com.aliyun.security.shade.org.apache.logging.log4j.LogManager;
import com.aliyun.security.shade.org.apache.logging.log4j.Logger;

/**
 * Hands out the loggers of the relocated Log4j.
 */
public class SecurityLogManager {

    /**
     * @param name logger name
     * @return the Log4j logger of that name
     */
    public static Logger getLogger(String name) {
        return LogManager.getLogger(name);
    }
}
