/*
 * Tests the Diamond-backed monitor against the stub client, whose server is a folder: each test
 * points diamond.server.dir at a fresh temporary directory and pushes a policy by writing the file
 * <group>/<dataId> there. The first test runs the whole monitor set and checks that every
 * non-blank change reaches the reload listener, that a blank one does not, and that destroy()
 * removes the client listeners and ends the reloader thread. The second checks that destroy() on a
 * monitor that was never started removes every listener under the pair.
 */
package com.aliyun.rapt.commons.autoreload.adaptor;

import com.aliyun.rapt.commons.autoreload.PolicyResourceReloadMonitors;
import com.aliyun.rapt.commons.autoreload.config.ConfigLoader;
import com.aliyun.rapt.commons.autoreload.config.DiamondConfig;
import com.aliyun.rapt.commons.autoreload.config.DiamondConfigurator;
import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class DiamondPolicyReloadMonitorTest {

    @TempDir
    Path server;

    private final BlockingQueue<String> reloads = new LinkedBlockingQueue<>();

    private DiamondConfig diamond;

    @BeforeEach
    void pointServerAtTempDir() throws IOException {
        // The stub reads this property on every poll, so setting it per test sends all later reads
        // to this test's directory.
        System.setProperty("diamond.server.dir", server.toString());
        // The pair comes from the same loaded config the monitor uses, so the file path written
        // below is the one the monitor follows.
        diamond = ConfigLoader.loadAutoReloadConfig().getDiamond();
        Files.createDirectories(server.resolve(diamond.getGroupId()));
    }

    private void push(String content) throws IOException {
        // Each write replaces the whole content; the stub delivers it only when it differs from
        // what it last handed that listener.
        Files.write(server.resolve(diamond.getGroupId()).resolve(diamond.getDataId()), content.getBytes(UTF_8));
    }

    private List<ManagerListener> listeners() {
        return Diamond.getListeners(diamond.getDataId(), diamond.getGroupId());
    }

    @Test
    void pushedPolicyReachesListenerBlankIsDroppedUntilDestroy() throws Exception {
        PolicyResourceReloadMonitors monitors =
                new PolicyResourceReloadMonitors(ConfigLoader.loadAutoReloadConfig(), reloads::add);
        monitors.start();
        push("<policy>v1</policy>");
        // Ten seconds leaves room for the stub's one-second polling and for the monitor's own
        // thread.
        assertEquals("<policy>v1</policy>", reloads.poll(10, TimeUnit.SECONDS));
        push("");
        // The stub still delivers the empty string, because it differs from v1, so dropping it is
        // left to the monitor; three seconds spans several polls.
        assertNull(reloads.poll(3, TimeUnit.SECONDS));
        push("<policy>v2</policy>");
        assertEquals("<policy>v2</policy>", reloads.poll(10, TimeUnit.SECONDS));
        // Taken before destroy(), since afterwards the thread may be gone; it is found by its
        // name's ending, and get() fails the test when no such thread runs.
        Thread reloader = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().endsWith("diamond-reloader")).findFirst().get();
        monitors.destroy();
        assertTrue(listeners().isEmpty());
        reloader.join(10_000);
        assertFalse(reloader.isAlive());
    }

    @Test
    void destroyWithoutStartRemovesEveryListenerOfThePair() throws Exception {
        DiamondPolicyReloadMonitor monitor = new DiamondPolicyReloadMonitor(reloads::add);
        // Two listeners are added straight to the configured pair without start(), so destroy()
        // must remove every listener registered there, not just one of its own.
        DiamondConfigurator.instance.doConfig(Arrays.<ManagerListener>asList(
                monitor.new DummyDiamondListener(reloads::add, Thread::new),
                monitor.new DummyDiamondListener(reloads::add, Thread::new)));
        assertEquals(2, listeners().size());
        monitor.destroy();
        assertTrue(listeners().isEmpty());
    }
}
