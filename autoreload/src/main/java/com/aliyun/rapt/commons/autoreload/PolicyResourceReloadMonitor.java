package com.aliyun.rapt.commons.autoreload;

/**
 * 策略重新加载 监听接口
 *
 */
public interface PolicyResourceReloadMonitor {
    /**
     * 触发
     *
     * @throws PolicyResourceReloadingException 异常
     */
    void start() throws PolicyResourceReloadingException;

    /**
     * 销毁
     *
     * @throws PolicyResourceReloadingException 异常
     */
    void destroy() throws PolicyResourceReloadingException;
}
