/*
 * Passes policy text pushed by the Diamond client on to a PolicyReloadedListener. start0 builds an
 * inner ManagerListener with its own single-thread executor and registers it through
 * DiamondConfigurator under the configured data and group ids. The client receives that executor
 * through getExecutor. destroy0 unregisters the listener and shuts down its executor. If start0
 * never created a listener, destroy0 instead removes every listener registered under those ids.
 */
package com.aliyun.rapt.commons.autoreload.adaptor;

import com.aliyun.rapt.commons.autoreload.AbstractPolicyResourceReloadMonitor;
import com.aliyun.rapt.commons.autoreload.PolicyReloadedListener;
import com.aliyun.rapt.commons.autoreload.config.DiamondConfigurator;
import com.aliyun.rapt.commons.logger.SecurityLogManager;
import com.aliyun.rapt.commons.utils.StringUtils;
import com.aliyun.security.shade.org.apache.logging.log4j.Logger;
import com.taobao.diamond.manager.ManagerListener;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DiamondPolicyReloadMonitor extends AbstractPolicyResourceReloadMonitor {
    private static final Logger logger = SecurityLogManager.getLogger("reload");

    /**
     * This stays null until start0 runs, and destroy0 uses that to decide which removal to
     * perform.
     */
    private DummyDiamondListener managerListener;

    public DiamondPolicyReloadMonitor(PolicyReloadedListener listener) {
        super(listener);
    }

    @Override
    protected void start0() throws Exception {
        managerListener = new DummyDiamondListener(listener, newThreadFactory("diamond-reloader"));
        // 只是注册配置
        DiamondConfigurator.instance.doConfig(managerListener);
    }

    @Override
    protected void destroy0() throws Exception {
        if (managerListener != null) {
            DiamondConfigurator.instance.remove(managerListener);
            managerListener.executor.shutdown();
        } else {
            DiamondConfigurator.instance.remove();
        }
    }

    /**
     * Diamond 监听器
     */
    class DummyDiamondListener implements ManagerListener {

        private PolicyReloadedListener listener;

        private ExecutorService executor;

        DummyDiamondListener(PolicyReloadedListener listener,
                             ThreadFactory threadFactory) {
            this.listener = listener;
            // With a single thread, any callbacks submitted to this executor run one at a time, in
            // the order they were submitted.
            executor = Executors.newSingleThreadExecutor(threadFactory);
        }

        @Override
        public Executor getExecutor() {
            return executor;
        }

        @Override
        public void receiveConfigInfo(String configInfo) {
            // Blank pushes are ignored rather than passed on to the listener as an empty policy.
            if (StringUtils.isBlank(configInfo)) {
                return;
            }
            // The info log records only the size; the full text is logged at debug level only.
            logger.info("receive config: {} Bytes", StringUtils.memoryBytesSizeOf(configInfo));
            logger.debug("receive config: {}", configInfo);
            listener.reload(configInfo);
        }
    }
}
