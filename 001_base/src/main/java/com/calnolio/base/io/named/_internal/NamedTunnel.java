/*
 * Lays a named header over a random-access byte tunnel: magic bytes, a 4-byte name length, the
 * encoded name and a ':' byte. Positions and sizes are then reported relative to the end of that
 * header. When an outer tunnel is given and the inner tunnel is empty, construction writes the
 * header through the outer tunnel. Otherwise it reads the header and throws CorruptTunnelException
 * on any mismatch. Reads, positioning, size and close go to the inner tunnel, while writes and
 * flushes go to the outer one. provideAad adds the name bytes after the inner tunnel's
 * authentication data.
 */
package com.calnolio.base.io.named._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedTunnel implements WRandomAccessByteTunnel {

  // magic bytes at the start of the header
  private static final byte[] magic = {78, 97, 109, 101, 100, 88};

  // inner tunnel
  @NotNull
  private final RRandomAccessByteTunnel innerTunnel;

  static public NamedTunnel open(
    @NotNull RRandomAccessByteTunnel inner,
    @Nullable WRandomAccessByteTunnel outer,
    @NotNull String name,
    boolean createNew
  ) throws OpenTunnelFailedException {
    // Construction is handed to InternalIOSugar.openTunnel as a lambda together with the createNew
    // flag.
    return InternalIOSugar.openTunnel(inner, createNew, () -> new NamedTunnel(inner, outer, name));
  }

  /**
   * May be null for read-only use; write and flush assert that it is present.
   */
  private final WRandomAccessByteTunnel outerTunnel;
  /**
   * The encoded name, used both for checking the header and in provideAad.
   */
  private final byte[] nameBytes;

  /**
   * magic + name length + name + ':'
   */
  private final int headerLength;

  private NamedTunnel(
    @NotNull RRandomAccessByteTunnel inner,
    @Nullable WRandomAccessByteTunnel outer,
    @NotNull String name
  ) throws IOException {
    innerTunnel = inner;
    outerTunnel = outer;
    assert inner.isOpen() && (outer == null || outer.isOpen());
    nameBytes = InternalIOSugar.encodeString(name);
    // For example, a 5-byte encoded name gives 6 magic + 4 length + 5 name + 1 colon = 16 header
    // bytes.
    headerLength = magic.length + Integer.BYTES + nameBytes.length + Byte.BYTES;
    var header = ByteBuffer.allocate(headerLength);
    // A new header is written only when an outer tunnel exists and the inner tunnel holds no bytes
    // yet.
    if (outer != null && inner.size() == 0) {
      outer.write(
        header
          .put(magic)
          .putInt(nameBytes.length)
          .put(nameBytes)
          .put((byte)':')
          .rewind()
      );
    } else {
      // readAll fills the whole header buffer, and rewind returns it to the start so the fields
      // can be parsed in the order they were written.
      inner.readAll(header).rewind();
      if (!Arrays.equals(magic, InternalIOSugar.getBytes(header, magic.length))) throw new CorruptTunnelException(this, "wrong magic bytes");
      var nameLength = header.getInt();
      // The length is checked before the name, so a name of different length fails here instead of
      // being read with the wrong byte count.
      if (nameLength != nameBytes.length) {
        throw new CorruptTunnelException(this,
          "wrong name length: expected name length: " + nameBytes.length + ", was: " + nameLength
        );
      }
      var name0 = InternalIOSugar.getBytes(header, nameBytes.length);
      if (!Arrays.equals(nameBytes, name0)) {
        throw new CorruptTunnelException(this,
          "wrong name: expected name: " + InternalIOSugar.decodeString(nameBytes) + ", was: " + InternalIOSugar.decodeString(name0)
        );
      }
      // An absolute get reads the last header byte, which must be the ':' terminator.
      if (header.get(headerLength - 1) != ':') throw new CorruptTunnelException(this, ": expected");
    }
    // Both branches are expected to leave the inner tunnel just past the header, which the
    // position and size translations below depend on.
    assert inner.position() == headerLength;
  }

  @Override
  public int offset() {
    // The header counts as part of the offset on top of any offset the inner tunnel already has.
    return headerLength + innerTunnel.offset();
  }

  @Override
  public void provideAad(WParticleTunnel authTunnel) throws IOException {
    innerTunnel.provideAad(authTunnel);
    // The name is bound into the authenticated data after the inner tunnel's contribution.
    authTunnel.write(ByteBuffer.wrap(this.nameBytes));
  }

  @Override
  public WRandomAccessByteTunnel position(long position) throws IOException {
    // Caller positions are relative to the data after the header; for example, position 0 maps to
    // headerLength in the inner tunnel.
    innerTunnel.position(headerLength + position);
    return this;
  }

  @Override
  public long size() throws IOException {
    return innerTunnel.size() - headerLength;
  }

  @Override
  public long position() throws IOException {
    return innerTunnel.position() - headerLength;
  }

  @Override
  public WRandomAccessByteTunnel write(@NotNull ByteBuffer buf) throws IOException {
    assert outerTunnel != null;
    // Writes go only to the outer tunnel, never through the inner one.
    outerTunnel.write(buf);
    return this;
  }

  @Override
  public void flush() throws IOException {
    assert outerTunnel != null;
    outerTunnel.flush();
  }

  @Override
  public boolean isFlushable() {
    return outerTunnel.isFlushable();
  }

  @Override
  public boolean isOpen() {
    return innerTunnel.isOpen();
  }

  @Override
  public void close() throws IOException {
    innerTunnel.close();
  }

  @Override
  public ByteBuffer read(ByteBuffer buf) throws IOException {
    return innerTunnel.read(buf);
  }

  @NotNull
  @Override
  public String debugInfo() {
    return "NamedTunnel->" + innerTunnel.debugInfo();
  }

}
