/*
 * Base for policy reload monitors. Subclasses supply start0 and destroy0. The public start and
 * destroy run them and wrap any exception, checked or not, in PolicyResourceReloadingException, so
 * callers catch one type. The listener passed to the constructor is shared with subclasses, and
 * newThreadFactory gives them named worker threads.
 */
package com.aliyun.rapt.commons.autoreload;

import java.util.concurrent.ThreadFactory;

/**
 * 策略监听基类
 *
 * @see PolicyResourceReloadMonitor
 */
public abstract class AbstractPolicyResourceReloadMonitor implements PolicyResourceReloadMonitor {

    /**
     * Subclasses forward this listener to their own event handlers when start0 runs, and new
     * policy text reaches it from there.
     */
    protected PolicyReloadedListener listener;

    protected AbstractPolicyResourceReloadMonitor(PolicyReloadedListener listener) {
        this.listener = listener;
    }

    /**
     * 触发
     * @throws Exception ex
     */
    protected abstract void start0() throws Exception;

    /**
     * 销毁
     * @throws Exception ex
     */
    protected abstract void destroy0() throws Exception;

    @Override
    public void start() throws PolicyResourceReloadingException {
        try {
            start0();
        } catch (Exception ex) {
            throw new PolicyResourceReloadingException("Failed when start policy resource reloading monitor.", ex);
        }
    }

    @Override
    public void destroy() throws PolicyResourceReloadingException {
        try {
            destroy0();
        } catch (Exception ex) {
            throw new PolicyResourceReloadingException("Failed when destroy policy resource reloading monitor.", ex);
        }
    }

    protected ThreadFactory newThreadFactory(final String strategyName) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("RAPT Common Policy Monitor " + strategyName);
                // Daemon threads do not keep the JVM alive, so a monitor that is never destroyed
                // cannot block shutdown.
                t.setDaemon(true);
                return t;
            }
        };
    }
}
