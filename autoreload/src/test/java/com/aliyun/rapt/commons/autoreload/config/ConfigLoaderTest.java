/*
 * Tests ConfigLoader, which reads AutoReloadConfig from the resource named by the
 * auto-reload-resources system property and keeps the result until clear(). It checks the values
 * of the default resource and that repeated loads return the same object. It also checks that
 * absent keys keep their defaults, that a missing or broken resource gives a bean equal to the
 * defaults, and that a system property overrides the resource.
 */
package com.aliyun.rapt.commons.autoreload.config;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConfigLoaderTest {

    @AfterEach
    void restore() {
        // Clearing both properties and the cache stops one test's resource choice from leaking
        // into the next test.
        System.clearProperty("auto-reload-resources");
        System.clearProperty("reload.dynamicPolicyPath");
        ConfigLoader.clear();
    }

    private static AutoReloadConfig load(String resource) {
        System.setProperty("auto-reload-resources", resource);
        // Without this the cached bean of the last resource would come back and the new name would
        // never be read.
        ConfigLoader.clear();
        return ConfigLoader.loadAutoReloadConfig();
    }

    @Test
    void loadsEveryKeyAndCachesUntilCleared() {
        AutoReloadConfig config = ConfigLoader.loadAutoReloadConfig();
        assertTrue(config.isEnabled());
        assertEquals("/tmp/reload-test/policy.xml", config.getDynamicPolicyPath());
        assertTrue(config.getDiamond().isEnabled());
        assertEquals("policy", config.getDiamond().getDataId());
        assertEquals("test", config.getDiamond().getGroupId());
        assertSame(config, ConfigLoader.loadAutoReloadConfig());
        ConfigLoader.clear();
        assertNotSame(config, ConfigLoader.loadAutoReloadConfig());
    }

    @Test
    void absentKeysKeepDefaultsAndFailuresGiveDefaults() {
        AutoReloadConfig expected = new AutoReloadConfig();
        expected.setEnabled(false);
        assertEquals(expected, load("reload-disabled"));
        // Neither a missing resource nor a broken one throws; each gives a bean equal to a freshly
        // constructed one.
        assertEquals(new AutoReloadConfig(), load("no-such-resource"));
        assertEquals(new AutoReloadConfig(), load("reload-broken"));
    }

    @Test
    void systemPropertyOverridesResource() {
        // The property's name matches the config key, and the test requires its value to win over
        // the one in the reload resource.
        System.setProperty("reload.dynamicPolicyPath", "/elsewhere/policy.xml");
        assertEquals("/elsewhere/policy.xml", load("reload").getDynamicPolicyPath());
    }
}
