/*
 * Builds a Typesafe Config by stacking classpath resources, with JVM system properties optionally
 * laid on top, and resolves substitutions once in build(). The builder starts from an empty
 * Config, so build() with no resource added gives only the system properties, or nothing at all.
 */
package com.aliyun.rapt.commons.autoreload.config;

import com.alibaba.securitysdk.com.typesafe.config.Config;
import com.alibaba.securitysdk.com.typesafe.config.ConfigFactory;

/**
 * Builds a Config from classpath resources.
 */
public class Configs {

    /**
     * @param systemPropertiesFirst whether the JVM's system properties are laid over the resources
     * @return a new builder
     */
    public static Builder newBuilder(boolean systemPropertiesFirst) {
        return new Builder(systemPropertiesFirst);
    }

    public static class Builder {

        private final boolean systemPropertiesFirst;

        private Config config = ConfigFactory.empty();

        Builder(boolean systemPropertiesFirst) {
            this.systemPropertiesFirst = systemPropertiesFirst;
        }

        /**
         * Adds the classpath resource of that name, in any syntax (.conf, .json or .properties). A
         * missing resource adds nothing.
         *
         * @param name resource name, with or without its extension
         * @return this builder
         */
        public Builder withResource(String name) {
            // withFallback keeps existing keys winning, so the first resource added overrides any
            // later one that sets the same key.
            config = config.withFallback(ConfigFactory.parseResourcesAnySyntax(name));
            return this;
        }

        /**
         * @return the resolved Config
         */
        public Config build() {
            Config result = config;
            if (systemPropertiesFirst) {
                result = ConfigFactory.parseProperties(System.getProperties()).withFallback(result);
            }
            // resolve() runs once on the merged stack, so a ${...} in one resource can refer to a
            // key set by another resource or by a system property.
            return result.resolve();
        }
    }
}
