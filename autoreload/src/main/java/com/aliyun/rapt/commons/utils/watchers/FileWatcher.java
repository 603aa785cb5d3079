/*
 * Watches one directory, or a whole tree, through a WatchService and passes each event to the
 * registered listeners on one background thread. start() may create the directory, then opens the
 * service, registers the directory (walking its subdirectories when recursive) and launches the
 * thread running watch(). stop() interrupts that thread and closes the service. Under a recursive
 * watch, dispatch() registers each newly created directory before the listeners hear of it.
 */
package com.aliyun.rapt.commons.utils.watchers;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;

/**
 * Watches a directory with java.nio's WatchService and hands each create, modify and delete event
 * to every registered listener, on one thread from the given factory.
 */
public class FileWatcher {

    private final Path directory;

    private final boolean recursive;

    private final boolean createDirectory;

    private final WatchEvent.Kind<?>[] kinds;

    private final ThreadFactory threadFactory;

    /**
     * Copy-on-write, so the watch thread can iterate while registerListener adds from another
     * thread, with no ConcurrentModificationException.
     */
    private final List<FileWatchEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Both this and thread stay null until start(), so stop() needs start() to have run first.
     */
    private WatchService watchService;

    private Thread thread;

    /**
     * @param directory       the directory to watch
     * @param recursive       also watch its subdirectories, those created later too; else only
     *                        the directory itself
     * @param createDirectory start() creates the directory when it is missing; else a missing
     *                        directory makes start() throw
     * @param watchModify     deliver modify events; else only create and delete events
     * @param threadFactory   makes the thread that delivers the events
     */
    public FileWatcher(Path directory, boolean recursive, boolean createDirectory, boolean watchModify,
                       ThreadFactory threadFactory) {
        this.directory = directory;
        this.recursive = recursive;
        this.createDirectory = createDirectory;
        this.kinds = watchModify
                ? new WatchEvent.Kind<?>[]{ENTRY_CREATE, ENTRY_MODIFY, ENTRY_DELETE}
                : new WatchEvent.Kind<?>[]{ENTRY_CREATE, ENTRY_DELETE};
        this.threadFactory = threadFactory;
    }

    /**
     * @param listener receives every event from now on
     */
    public void registerListener(FileWatchEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Begins watching.
     *
     * @throws IOException when the directory is missing or cannot be watched
     */
    public void start() throws IOException {
        if (createDirectory) {
            Files.createDirectories(directory);
        }
        watchService = directory.getFileSystem().newWatchService();
        // Registration comes before the thread starts, so events from the moment start() returns
        // are queued and none are lost.
        register(directory);
        thread = threadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        });
        thread.start();
    }

    /**
     * Ends the watching thread and closes the watch service.
     *
     * @throws IOException when the watch service fails to close
     */
    public void stop() throws IOException {
        // Either step ends watch(): the interrupt makes take() throw or stops the loop at its next
        // check, and closing makes a blocked take() throw ClosedWatchServiceException. Nothing
        // waits for the thread, so a dispatch already under way may still reach listeners after
        // stop() returns.
        thread.interrupt();
        watchService.close();
    }

    private void register(Path dir) throws IOException {
        if (!recursive) {
            dir.register(watchService, kinds);
            return;
        }
        // preVisitDirectory fires for the root and for every subdirectory, and each one is
        // registered; files are skipped, and symbolic links are not followed because no
        // FOLLOW_LINKS option is given.
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path subdirectory, BasicFileAttributes attrs) throws IOException {
                subdirectory.register(watchService, kinds);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private void watch() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // Blocks until some registered directory has events; the key says which directory
                // they belong to.
                WatchKey key = watchService.take();
                for (WatchEvent<?> event : key.pollEvents()) {
                    dispatch(key, event);
                }
                // reset() re-arms the key; without it that directory would deliver no further
                // events. For a directory that is gone, reset() returns false and the key is
                // dropped.
                key.reset();
            }
        } catch (InterruptedException | ClosedWatchServiceException ex) {
            // stop() was called
        }
    }

    private void dispatch(WatchKey key, WatchEvent<?> event) {
        // An OVERFLOW event, which the service may send without being asked, matches no branch
        // below and is dropped. A RuntimeException from a listener is not caught, so it leaves
        // watch() and ends the thread.
        WatchEvent.Kind<?> kind = event.kind();
        if (kind == ENTRY_CREATE) {
            // The context is relative to the key's directory; for a key on /data and the context
            // policy.xml this gives /data/policy.xml.
            Path path = FileWatcherHelper.resolvePath(key, event);
            // The new subdirectory and anything already inside it are registered before the
            // listeners run; a file created in it before that registration gives no event.
            if (recursive && Files.isDirectory(path)) {
                try {
                    register(path);
                } catch (IOException ex) {
                    // The new directory went away before it could be watched.
                }
            }
            for (FileWatchEventListener listener : listeners) {
                listener.onCreateEvent(key, event);
            }
        } else if (kind == ENTRY_MODIFY) {
            for (FileWatchEventListener listener : listeners) {
                listener.onModifyEvent(key, event);
            }
        } else if (kind == ENTRY_DELETE) {
            for (FileWatchEventListener listener : listeners) {
                listener.onDeleteEvent(key, event);
            }
        }
    }
}
