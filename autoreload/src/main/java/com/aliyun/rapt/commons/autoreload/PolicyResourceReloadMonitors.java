/*
 * Picks one concrete reload monitor from AutoReloadConfig and drives it. start does nothing when
 * the config is disabled. Otherwise it builds a Diamond monitor if the diamond section is enabled
 * and the Diamond client class can be found. If not, it builds a file monitor on
 * dynamicPolicyPath. It then starts the monitor it built. destroy forwards to the monitor that
 * start created, so calling it before start, or after a disabled start, does nothing.
 */
package com.aliyun.rapt.commons.autoreload;

import com.aliyun.rapt.commons.autoreload.adaptor.DiamondPolicyReloadMonitor;
import com.aliyun.rapt.commons.autoreload.adaptor.FilePolicyReloadMonitor;
import com.aliyun.rapt.commons.autoreload.config.AutoReloadConfig;
import com.aliyun.rapt.commons.logger.SecurityLogManager;
import com.aliyun.rapt.commons.utils.ClassUtils;
import com.aliyun.security.shade.org.apache.logging.log4j.Logger;

import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.NonNull;

public class PolicyResourceReloadMonitors implements PolicyResourceReloadMonitor {
    private static final Logger logger = SecurityLogManager.getLogger("reload");

    /**
     * The class is looked up by name, so the Diamond branch is chosen only when this class is
     * visible to this class's loader.
     */
    private static final String DIAMOND_CLASS = "com.taobao.diamond.client.Diamond";

    @NonNull
    private AutoReloadConfig config;

    @NonNull
    private PolicyReloadedListener listener;

    private PolicyResourceReloadMonitor policyResourceReloadMonitor;

    @Override
    public void start() throws PolicyResourceReloadingException {
        if (!config.isEnabled()) {
            return;
        }
        // The monitor is kept in a field so that destroy reaches the same instance that was
        // started.
        policyResourceReloadMonitor = createMonitor();

        if (policyResourceReloadMonitor != null) {
            policyResourceReloadMonitor.start();
        }
    }

    private PolicyResourceReloadMonitor createMonitor() {
        if (!config.isEnabled()) {
            return null;
        } else if (config.getDiamond() != null && config.getDiamond().isEnabled() && isDiamondPresent()) {
            return new DiamondPolicyReloadMonitor(listener);
        } else {
            // With the default /opt/aliyun-security/policy/dummy.xml, the file monitor watches the
            // /opt/aliyun-security/policy directory for changes to dummy.xml.
            Path watchedPolicyFilePath = Paths.get(config.getDynamicPolicyPath());
            return new FilePolicyReloadMonitor(listener, watchedPolicyFilePath);
        }
    }

    @Override
    public void destroy() throws PolicyResourceReloadingException {
        if (policyResourceReloadMonitor != null) {
            policyResourceReloadMonitor.destroy();
        }
    }

    private boolean isDiamondPresent() {
        return ClassUtils.isPresent(DIAMOND_CLASS, getClass().getClassLoader());
    }

    public PolicyResourceReloadMonitors(@NonNull AutoReloadConfig config, @NonNull PolicyReloadedListener listener) {
        if (config == null) {
            throw new NullPointerException("config is marked non-null but is null");
        }
        if (listener == null) {
            throw new NullPointerException("listener is marked non-null but is null");
        }
        this.config = config;
        this.listener = listener;
    }
}
