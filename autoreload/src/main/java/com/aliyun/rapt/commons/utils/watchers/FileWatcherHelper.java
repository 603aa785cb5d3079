/*
 * Turns an event's relative name into a full path by resolving it against the directory the key
 * watches, so /data with policy.xml gives /data/policy.xml.
 */
package com.aliyun.rapt.commons.utils.watchers;

import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

public class FileWatcherHelper {

    /**
     * @param watchKey key of the watched directory
     * @param event    event of that key
     * @return the full path of the event's file
     */
    public static Path resolvePath(WatchKey watchKey, WatchEvent<?> event) {
        return ((Path) watchKey.watchable()).resolve((Path) event.context());
    }
}
