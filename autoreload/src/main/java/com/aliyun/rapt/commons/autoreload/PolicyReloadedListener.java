package com.aliyun.rapt.commons.autoreload;

/**
 * Receives the complete new policy text on each update, never a partial change.
 */
public interface PolicyReloadedListener {
    /**
     * 当监测到要进行策略更新的时候调用
     *
     * @param policyData 新的策略
     */
    void reload(String policyData);
}
