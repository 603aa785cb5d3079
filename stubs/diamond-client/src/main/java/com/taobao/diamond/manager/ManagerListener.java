/*
 * Stand-in for the Diamond config client's listener type, which no registry serves; written from
 * its callers in this project.
 */
package com.taobao.diamond.manager;

import java.util.concurrent.Executor;

/**
 * Receives the content of a data-id and group-id pair each time it changes.
 */
public interface ManagerListener {
    /**
     * @return where the content is delivered, or null to deliver it on the client's own thread
     */
    Executor getExecutor();

    /**
     * @param configInfo the pair's whole content
     */
    void receiveConfigInfo(String configInfo);
}
