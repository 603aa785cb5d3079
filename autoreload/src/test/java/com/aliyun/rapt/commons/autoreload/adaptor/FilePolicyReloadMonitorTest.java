/*
 * Tests the file-backed monitor in a temporary directory: each test builds a monitor set from an
 * AutoReloadConfig that names one policy file, and every reloaded text is collected in a queue. It
 * checks that creating and rewriting the file reloads its content until destroy(), that another
 * file in the same directory reloads nothing, and that a missing directory makes start() fail with
 * NoSuchFileException as the cause unless reloading is disabled.
 */
package com.aliyun.rapt.commons.autoreload.adaptor;

import com.aliyun.rapt.commons.autoreload.PolicyResourceReloadMonitors;
import com.aliyun.rapt.commons.autoreload.PolicyResourceReloadingException;
import com.aliyun.rapt.commons.autoreload.config.AutoReloadConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class FilePolicyReloadMonitorTest {

    @TempDir
    Path dir;

    private final BlockingQueue<String> reloads = new LinkedBlockingQueue<>();

    private PolicyResourceReloadMonitors monitors(Path policy, boolean enabled) {
        // Built directly rather than through ConfigLoader, so only these two settings come from
        // the test and the rest keep the bean's defaults.
        AutoReloadConfig config = new AutoReloadConfig();
        config.setEnabled(enabled);
        config.setDynamicPolicyPath(policy.toString());
        return new PolicyResourceReloadMonitors(config, reloads::add);
    }

    /** A create event may read the file before it is written, and one write may reload twice. */
    private void awaitReload(String expected) throws InterruptedException {
        String got;
        do {
            // Any other text that comes first, such as an empty read or a repeat of v1 while v2 is
            // awaited, is skipped until the expected text arrives.
            got = reloads.poll(10, TimeUnit.SECONDS);
            assertNotNull(got, "no reload of " + expected);
        } while (!expected.equals(got));
    }

    /** Everything that still arrives must differ from what should not be reloaded. */
    private void assertNoReloadOf(String unexpected) throws InterruptedException {
        String got;
        // Drains the queue until two quiet seconds pass, so anything the monitor sends later than
        // that goes unchecked.
        while ((got = reloads.poll(2, TimeUnit.SECONDS)) != null) {
            assertNotEquals(unexpected, got);
        }
    }

    @Test
    void createdAndModifiedPolicyReachesListenerUntilDestroy() throws Exception {
        Path policy = dir.resolve("policy.xml");
        PolicyResourceReloadMonitors monitors = monitors(policy, true);
        monitors.start();
        Files.write(policy, "<policy>v1</policy>".getBytes(UTF_8));
        awaitReload("<policy>v1</policy>");
        Files.write(policy, "<policy>v2</policy>".getBytes(UTF_8));
        awaitReload("<policy>v2</policy>");
        monitors.destroy();
        // After destroy() this write must not reach the listener; a late repeat of v2 is still
        // allowed.
        Files.write(policy, "<policy>v3</policy>".getBytes(UTF_8));
        assertNoReloadOf("<policy>v3</policy>");
    }

    @Test
    void otherFileInDirectoryReloadsNothing() throws Exception {
        Path policy = dir.resolve("policy.xml");
        // Written before start(), so its creation is no event; afterwards only other.xml changes.
        Files.write(policy, "<policy>v1</policy>".getBytes(UTF_8));
        PolicyResourceReloadMonitors monitors = monitors(policy, true);
        monitors.start();
        Files.write(dir.resolve("other.xml"), "other".getBytes(UTF_8));
        assertNoReloadOf("<policy>v1</policy>");
        monitors.destroy();
    }

    @Test
    void missingDirectoryFailsStartUnlessDisabled() throws Exception {
        Path policy = dir.resolve("missing").resolve("policy.xml");
        PolicyResourceReloadingException ex = assertThrows(PolicyResourceReloadingException.class,
                monitors(policy, true)::start);
        // The cause must be the file system's NoSuchFileException, so start() wraps the I/O
        // failure instead of creating the directory.
        assertInstanceOf(NoSuchFileException.class, ex.getCause());

        // When disabled, the same missing path lets both start() and destroy() pass without an
        // exception.
        PolicyResourceReloadMonitors disabled = monitors(policy, false);
        disabled.start();
        disabled.destroy();
    }
}
