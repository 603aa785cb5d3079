/*
 * Reloads a policy from a local file whenever that file is created or modified. The constructor
 * works out the parent directory. start0 points a FileWatcher at that directory, attaches an inner
 * listener, and starts the watcher with the daemon thread factory. Each create or modify event is
 * resolved to a path. Only when the watched file exists and is that path is the whole file read
 * and passed to the listener as text. destroy0 stops the watcher.
 */
package com.aliyun.rapt.commons.autoreload.adaptor;

import com.aliyun.rapt.commons.autoreload.AbstractPolicyResourceReloadMonitor;
import com.aliyun.rapt.commons.autoreload.PolicyReloadedListener;
import com.aliyun.rapt.commons.logger.SecurityLogManager;
import com.aliyun.rapt.commons.utils.IOUtils;
import com.aliyun.rapt.commons.utils.watchers.FileWatchEventListenerAdapter;
import com.aliyun.rapt.commons.utils.watchers.FileWatcher;
import com.aliyun.rapt.commons.utils.watchers.FileWatcherHelper;
import com.aliyun.security.shade.org.apache.logging.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

public class FilePolicyReloadMonitor extends AbstractPolicyResourceReloadMonitor {
    private static final Logger logger = SecurityLogManager.getLogger("reload");

    private final Path watchedPolicyFilePath;

    private final String dynamicPolicyWatchDirectoryPath;

    private FileWatcher watcher;

    public FilePolicyReloadMonitor(PolicyReloadedListener listener, Path watchedPolicyFilePath) {
        super(listener);
        this.watchedPolicyFilePath = watchedPolicyFilePath;
        // The watcher observes a directory, so the parent is watched and events are filtered by
        // file later. The policy path must therefore have a parent directory.
        dynamicPolicyWatchDirectoryPath = watchedPolicyFilePath.getParent().toString();
    }

    @Override
    protected void start0() throws Exception {
        watcher = new FileWatcher(Paths.get(dynamicPolicyWatchDirectoryPath), false, false, true, newThreadFactory("file"));
        watcher.registerListener(new DummyFileEventListener(listener, watchedPolicyFilePath));
        watcher.start();
    }

    @Override
    protected void destroy0() throws Exception {
        watcher.stop();
    }

    static class DummyFileEventListener extends FileWatchEventListenerAdapter {

        private Path watchedPolicyFilePath;

        private PolicyReloadedListener listener;

        DummyFileEventListener(PolicyReloadedListener listener, Path watchedPolicyFilePath) {
            this.listener = listener;
            this.watchedPolicyFilePath = watchedPolicyFilePath;
        }

        @Override
        public void onModifyEvent(WatchKey watchKey, WatchEvent event) {
            handler(watchKey, event);
        }

        @Override
        public void onCreateEvent(WatchKey watchKey, WatchEvent event) {
            handler(watchKey, event);
        }

        private void handler(WatchKey watchKey, WatchEvent event) {
            try {
                Path path = FileWatcherHelper.resolvePath(watchKey, event);

                // Events for other files in the same directory return here. isSameFile compares
                // the files themselves rather than the path strings. Checking existence first
                // skips a deleted policy file instead of letting the comparison throw.
                if (!Files.exists(watchedPolicyFilePath) || !Files.isSameFile(watchedPolicyFilePath, path)) {
                    return;
                }
            } catch (Exception ex) {
                // Resolution failures are logged and swallowed, so one bad event does not
                // propagate out of the watcher callback.
                logger.warn("Cannot resolve event to path.");
                logger.debug(ex);
                return;
            }
            try (InputStream inputStream = Files.newInputStream(watchedPolicyFilePath)) {
                // The whole file is read as one string on each matching event, so a save that
                // produces several modify events triggers several reloads.
                listener.reload(IOUtils.toString(inputStream));
            } catch (IOException e) {
                logger.warn("Failed when loading resource from path: {}", watchedPolicyFilePath, e);
            }
        }
    }
}
