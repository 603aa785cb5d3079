/*
 * Checked exception raised when a policy reload monitor fails to start or stop.
 * AbstractPolicyResourceReloadMonitor stores the underlying failure as its cause, and each
 * standard Exception constructor is mirrored.
 */
package com.aliyun.rapt.commons.autoreload;

public class PolicyResourceReloadingException extends Exception {
    public PolicyResourceReloadingException() {
    }

    public PolicyResourceReloadingException(String message) {
        super(message);
    }

    public PolicyResourceReloadingException(String message, Throwable cause) {
        super(message, cause);
    }

    public PolicyResourceReloadingException(Throwable cause) {
        super(cause);
    }

    public PolicyResourceReloadingException(String message, Throwable cause,
                                            boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
