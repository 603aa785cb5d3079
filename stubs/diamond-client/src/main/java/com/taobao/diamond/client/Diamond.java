/*
 * Stand-in for the Diamond config client, which no registry serves; written from its callers in
 * this project. A folder plays the config server: the content of a pair is the file
 * <dir>/<group>/<dataId>, with dir from the system property diamond.server.dir (default: diamond
 * under java.io.tmpdir).
 */
package com.taobao.diamond.client;

import com.taobao.diamond.manager.ManagerListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Registers listeners under a data-id and group-id pair. A daemon thread reads the files of the
 * registered pairs about once a second and hands each listener the content whenever it differs
 * from what that listener last got.
 */
public class Diamond {

    private static final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private static Thread poller;

    public static void addListener(String dataId, String group, ManagerListener listener) {
        registrations.add(new Registration(dataId, group, listener));
        startPoller();
    }

    public static void addListeners(String dataId, String group, List<ManagerListener> listeners) {
        for (ManagerListener listener : listeners) {
            addListener(dataId, group, listener);
        }
    }

    public static void removeListener(String dataId, String group, ManagerListener listener) {
        for (Registration registration : registrations) {
            if (registration.matches(dataId, group) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    /**
     * @return a copy of the listeners registered under the pair
     */
    public static List<ManagerListener> getListeners(String dataId, String group) {
        List<ManagerListener> listeners = new ArrayList<>();
        for (Registration registration : registrations) {
            if (registration.matches(dataId, group)) {
                listeners.add(registration.listener);
            }
        }
        return listeners;
    }

    private static synchronized void startPoller() {
        if (poller != null) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    for (Registration registration : registrations) {
                        registration.poll();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        return;
                    }
                }
            }
        }, "diamond-stub-poller");
        poller.setDaemon(true);
        poller.start();
    }

    private static class Registration {

        private final String dataId;

        private final String group;

        private final ManagerListener listener;

        private String last;

        Registration(String dataId, String group, ManagerListener listener) {
            this.dataId = dataId;
            this.group = group;
            this.listener = listener;
        }

        boolean matches(String dataId, String group) {
            return this.dataId.equals(dataId) && this.group.equals(group);
        }

        void poll() {
            Path file = Paths.get(System.getProperty("diamond.server.dir",
                    Paths.get(System.getProperty("java.io.tmpdir"), "diamond").toString()), group, dataId);
            final String content;
            try {
                content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            } catch (IOException ex) {
                return;
            }
            if (content.equals(last)) {
                return;
            }
            last = content;
            Executor executor = listener.getExecutor();
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    listener.receiveConfigInfo(content);
                }
            };
            if (executor != null) {
                executor.execute(delivery);
            } else {
                delivery.run();
            }
        }
    }
}
