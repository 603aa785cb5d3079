/*
 * Empty bodies for all three callbacks, so a listener that needs only one kind, say modify,
 * extends this class and overrides that one method.
 */
package com.aliyun.rapt.commons.utils.watchers;

import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

/**
 * Ignores every event; subclasses override the ones they handle.
 */
public class FileWatchEventListenerAdapter implements FileWatchEventListener {
    @Override
    public void onCreateEvent(WatchKey watchKey, WatchEvent<?> event) {
    }

    @Override
    public void onModifyEvent(WatchKey watchKey, WatchEvent<?> event) {
    }

    @Override
    public void onDeleteEvent(WatchKey watchKey, WatchEvent<?> event) {
    }
}
