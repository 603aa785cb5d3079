package com.aliyun.rapt.commons.utils.watchers;

import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

/**
 * Receives the events of a {@link FileWatcher}.
 */
public interface FileWatchEventListener {
    /**
     * A file or directory was created.
     *
     * @param watchKey key of the watched directory
     * @param event    the event, its context the name relative to that directory
     */
    void onCreateEvent(WatchKey watchKey, WatchEvent<?> event);

    /**
     * A file or directory was modified.
     *
     * @param watchKey key of the watched directory
     * @param event    the event, its context the name relative to that directory
     */
    void onModifyEvent(WatchKey watchKey, WatchEvent<?> event);

    /**
     * A file or directory was deleted.
     *
     * @param watchKey key of the watched directory
     * @param event    the event, its context the name relative to that directory
     */
    void onDeleteEvent(WatchKey watchKey, WatchEvent<?> event);
}
