/*
 * Loads the settings, builds the monitor set with a listener that prints each policy text as it
 * arrives, then holds the main thread on standard input. A start that fails prints its message and
 * cause and exits with status 1, so destroy() is never reached on that path.
 */
package com.aliyun.rapt.commons.autoreload.example;

import com.aliyun.rapt.commons.autoreload.PolicyReloadedListener;
import com.aliyun.rapt.commons.autoreload.PolicyResourceReloadMonitors;
import com.aliyun.rapt.commons.autoreload.PolicyResourceReloadingException;
import com.aliyun.rapt.commons.autoreload.config.AutoReloadConfig;
import com.aliyun.rapt.commons.autoreload.config.ConfigLoader;

import java.io.IOException;

/**
 * Does what a caller of the library does: loads the settings, starts the monitor, prints each
 * policy it gets, and stops on Enter or at the end of its input.
 */
public class AutoReloadExample {

    public static void main(String[] args) throws IOException, PolicyResourceReloadingException {
        AutoReloadConfig config = ConfigLoader.loadAutoReloadConfig();
        PolicyResourceReloadMonitors monitors = new PolicyResourceReloadMonitors(config, new PolicyReloadedListener() {
            @Override
            public void reload(String policyData) {
                System.out.println("New policy:");
                System.out.println(policyData);
            }
        });
        try {
            monitors.start();
        } catch (PolicyResourceReloadingException ex) {
            System.err.println(ex.getMessage() + " Cause: " + ex.getCause());
            System.exit(1);
        }
        System.out.println("Watching for policy changes; press Enter to stop.");
        int c;
        do {
            // read() returns one byte at a time; a newline or -1, the end of input, ends the wait,
            // so empty or closed input stops the program at once.
            c = System.in.read();
        } while (c != '\n' && c != -1);
        monitors.destroy();
    }
}
