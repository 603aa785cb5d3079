/*
 * Callback contract of FileWatcher, one method per event kind; each gets the directory's key with
 * the raw event, so FileWatcherHelper.resolvePath can rebuild the file's full path.
 */
package com.aliyun.rapt.commons.utils.watchers;

import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

/**
 * Receives the events of a {@link FileWatcher}: the key of the watched directory, and the event
 * whose context is the file's name relative to that directory.
 */
public interface FileWatchEventListener {
    void onCreateEvent(WatchKey watchKey, WatchEvent<?> event);

    void onModifyEvent(WatchKey watchKey, WatchEvent<?> event);

    void onDeleteEvent(WatchKey watchKey, WatchEvent<?> event);
}
