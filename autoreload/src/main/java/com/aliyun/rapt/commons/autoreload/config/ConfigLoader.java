/*
 * Loads AutoReloadConfig once and caches it in a static field. The resource name comes from a
 * system property, with a constant as fallback. The section at a fixed path inside that resource
 * is mapped onto the bean. Any failure caches a default-constructed config, so callers get
 * defaults rather than an exception. clear drops the cache so that the next call loads again.
 */
package com.aliyun.rapt.commons.autoreload.config;

import com.alibaba.securitysdk.com.typesafe.config.Config;
import com.alibaba.securitysdk.com.typesafe.config.ConfigBeanFactory;
import com.aliyun.rapt.commons.autoreload.constants.AutoReloadConstants;
import com.aliyun.rapt.commons.logger.SecurityLogManager;
import com.aliyun.security.shade.org.apache.logging.log4j.Logger;

/**
 * 加载类
 *
 */
public class ConfigLoader {

    private static final Logger logger = SecurityLogManager.getLogger("reload");

    /**
     * The field is volatile so the unsynchronised first check sees a fully built object that
     * another thread published.
     */
    private static volatile AutoReloadConfig autoReloadConfig;

    public static AutoReloadConfig loadAutoReloadConfig() {
        if (autoReloadConfig == null) {
            synchronized (ConfigLoader.class) {
                if (autoReloadConfig == null) {
                    try {
                        Config config = Configs.newBuilder(true)
                                .withResource(System.getProperty(AutoReloadConstants.COMMUNICATION_RESOURCE_NAME_KEY,
                                        AutoReloadConstants.COMMUNICATION_RESOURCE_NAME))
                                .build().getConfig(AutoReloadConstants.COMMUNICATION_RESOURCE_PATH);
                        autoReloadConfig = ConfigBeanFactory.create(config, AutoReloadConfig.class);
                        logger.info("Loaded rasp configs:" + autoReloadConfig);
                        return autoReloadConfig;
                    } catch (Exception ex) {
                        // Because defaults are cached, a broken resource is not read again until
                        // clear is called.
                        autoReloadConfig = new AutoReloadConfig();
                        logger.warn("Failed to load config from {} file, msg:{}",
                                AutoReloadConstants.COMMUNICATION_RESOURCE_NAME, ex.getMessage());
                    }
                }
            }
        }
        return autoReloadConfig;
    }


    public static void clear() {
        autoReloadConfig = null;
    }
}
