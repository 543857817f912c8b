package com.calnolio.base.io.bytes;

import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A tunnel with random access.
 */
public interface RRandomAccessByteTunnel extends RByteTunnel {

  /**
   * @return the total number of bytes in the tunnel
   * @throws IOException if size cannot be determined
   */
  long size() throws IOException;

  /**
   * @return the current position in bytes
   * @throws IOException if reading the current position fails
   */
  @Override
  long position() throws IOException;

  /**
   * @param position set position in the tunnel
   * @return the {@code this} instance
   * @throws IOException if setting the position fails
   */
  RRandomAccessByteTunnel position(long position) throws IOException;

  /**
   * @return {@code true} iff there are bytes between current position and the end of the tunnel
   * @throws IOException if available cannot be determined
   */
  @Override
  default boolean available() throws IOException {
    // At position == size nothing is left, so this returns false.
    return size() > position();
  }

  /**
   * Sets the position to {@code 0} which is the beginning of the tunnel.
   *
   * @return the {@code this} instance
   * @throws IOException if setting the position fails
   */
  default RRandomAccessByteTunnel start() throws IOException {
    return position(0);
  }

  /**
   * Sets the position at the end of the tunnel such that reading from this tunnel would immediately return end-of-file.
   *
   * @return the {@code this} instance
   * @throws IOException if setting the position fails
   */
  default RRandomAccessByteTunnel end() throws IOException {
    return position(size());
  }

  /**
   * @return read/write offset of the tunnel's content
   */
  default int offset() {
    return 0;
  }

  /**
   * Writes additional authenticated data of this tunnel into {@code authTunnel}.
   */
  default void provideAad(WParticleTunnel authTunnel) throws IOException {
    // do nothing
  }

  /**
   * @return all remaining bytes
   * @throws IOException if to many bytes remain: {@code remainingBytes > Integer.MAX_VALUE - 100}
   */
  @Override
  default byte[] readRemaining() throws IOException {
    var position = position();
    var remaining = size() - position;
    // Bounds the count so the int cast below cannot overflow, with a margin under
    // Integer.MAX_VALUE.
    if (remaining > Integer.MAX_VALUE - 100) throw new IOException("to many bytes: " + remaining);
    return readAll(ByteBuffer.allocate((int)remaining)).array();
  }

  /**
   * Transfers {@code length} bytes from start position of {@code this} into {@code targetTunnel}.
   *
   * @param start              position where bytes are read
   * @param length             number of bytes
   * @param targetTunnel       destination tunnel
   * @throws IOException               if file cannot be read
   * @throws IllegalArgumentException  if length argument is wrong (too long or negativ)
   */
  default void transfer(long start, long length, WByteTunnel targetTunnel) throws IOException {
    if (start < 0 || start > size() || length < 0 || start + length > size()) throw new IllegalArgumentException();
    position(start);
    // The buffer holds at most 65535 bytes, or less for a smaller tunnel: a size of 1000 gives a
    // 1000-byte buffer. With size 0 the buffer is empty, length must then be 0, and the loop ends
    // at once.
    var buffer = ByteBuffer.allocate((int)Math.min(65535L, size()));
    var remaining = length;
    int numberOfBytesRead;
    while (true) {
      // The limit never exceeds the bytes still wanted, so 100 remaining caps it at 100. Once
      // remaining reaches 0 the limit is 0, the read delivers nothing and the loop ends.
      numberOfBytesRead = InternalIOSugar.readAndReturnNumberOfBytesRead(this, buffer.rewind().limit((int)Math.min(remaining, buffer.capacity())));
      if (numberOfBytesRead <= 0) {
        break;
      }
      remaining -= numberOfBytesRead;
      buffer.flip();
      while (buffer.hasRemaining()) {
        targetTunnel.write(buffer);
      }
    }
    // Reached when the tunnel ends before length bytes were read.
    if (remaining != 0) throw new IOException("could not transfer all bytes, remaining: " + remaining);
  }

  /**
   * Transfers bytes from position to end into {@code targetTunnel}.
   *
   * @param targetTunnel destination tunnel
   * @throws IOException if file cannot be read
   */
  @Override
  default void transferRemaining(WByteTunnel targetTunnel) throws IOException {
    transfer(position(), size() - position(), targetTunnel);
  }

}
