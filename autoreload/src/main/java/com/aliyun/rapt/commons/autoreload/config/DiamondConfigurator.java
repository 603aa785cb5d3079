/*
 * Enum singleton that wraps the static Diamond client calls, using the data id and group id from
 * the loaded AutoReloadConfig. Listeners can be added one at a time or as a list, and removed one
 * at a time. They can also all be removed at once by fetching the current list for the ids and
 * removing each entry.
 */
package com.aliyun.rapt.commons.autoreload.config;

import com.aliyun.rapt.commons.logger.SecurityLogManager;
import com.aliyun.security.shade.org.apache.logging.log4j.Logger;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;

import java.util.List;

/**
 * Diamond配置，实例化{@link DiamondConfig}配置
 *
 * @see DiamondConfig
 */
public enum DiamondConfigurator {
    /**
     * 单例
     */
    instance;

    private static final Logger logger = SecurityLogManager.getLogger("reload");

    /**
     * This is read once, during enum initialisation, and may trigger the first config load. Later
     * ConfigLoader.clear calls do not change it.
     */
    private DiamondConfig diamondConfig = ConfigLoader.loadAutoReloadConfig().getDiamond();

    /**
     * 注册
     *
     * @param managerListener dm
     */
    public void doConfig(final ManagerListener managerListener) {
        logger.info("data-id:{}, group-id:{}", diamondConfig.getDataId(), diamondConfig.getGroupId());
        Diamond.addListener(diamondConfig.getDataId(), diamondConfig.getGroupId(), managerListener);
    }

    /**
     * 注册
     *
     * @param managerListeners dm listeners
     */
    public void doConfig(final List<ManagerListener> managerListeners) {
        Diamond.addListeners(diamondConfig.getDataId(), diamondConfig.getGroupId(), managerListeners);
    }

    /**
     * 注册事件移除
     *
     * @param managerListener dm listener
     */
    public void remove(final ManagerListener managerListener) {
        Diamond.removeListener(diamondConfig.getDataId(), diamondConfig.getGroupId(), managerListener);
    }

    /**
     * 移除所有注册的事件
     */
    public void remove() {
        List<ManagerListener> managerListeners = Diamond.getListeners(diamondConfig.getDataId(), diamondConfig.getGroupId());
        for (ManagerListener managerListener : managerListeners) {
            remove(managerListener);
        }
    }
}
