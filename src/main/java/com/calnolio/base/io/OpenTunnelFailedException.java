/*
 * Reports why opening a tunnel failed, carrying a Reason and whether a callback refused the open;
 * both are also included in the message. The second constructor wraps an unexpected IOException,
 * keeping it as the cause and fixing the reason to UNEXPECTED_IO_EXCEPTION and callbackSaidNo to
 * false.
 */
package com.calnolio.base.io;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class OpenTunnelFailedException extends IOException {

  @NotNull
  public final Reason reason;
  public final boolean callbackSaidNo;

  public OpenTunnelFailedException(@NotNull Reason reason, @NotNull String debugInfo, boolean callbackSaidNo) {
    // Produces a message such as reason=ACCESS_DENIED;callbackSaidNo=false;debugInfo=... so all
    // three values can be seen in logs.
    super("reason=" + reason + ";callbackSaidNo=" + callbackSaidNo + ";debugInfo=" + debugInfo);
    this.reason = reason;
    this.callbackSaidNo = callbackSaidNo;
  }

  public OpenTunnelFailedException(@NotNull IOException cause, @NotNull String debugInfo) {
    super(
      "unexpected I/O error: class=" + cause.getClass().getSimpleName() +
        ";message=" + cause.getMessage() + ";debugInfo=" + debugInfo,
      cause
    );
    this.reason = Reason.UNEXPECTED_IO_EXCEPTION;
    this.callbackSaidNo = false;
  }

  public enum Reason {
    FILE_ALREADY_EXITS,
    FILE_NOT_EXISTS,
    DIRECTORY_NOT_EXISTS,
    FILE_IS_DIRECTORY,
    DIRECTORY_IS_FILE,
    ACCESS_DENIED,
    WRONG_TYPE_ID,
    UNEXPECTED_IO_EXCEPTION,
  }

}
