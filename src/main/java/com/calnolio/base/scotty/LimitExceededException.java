package com.calnolio.base.scotty;

import java.io.IOException;

/**
 * Recover from such an Exception by opening a new transporter or materializer.
 */
public final class LimitExceededException extends IOException {

    public LimitExceededException(String message) {
        super(message);
    }
}
