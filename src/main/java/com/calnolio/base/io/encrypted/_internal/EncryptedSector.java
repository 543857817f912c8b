/*
 * Holds one sector of an encrypted tunnel in memory: it decrypts the sector when reading and
 * re-encrypts it when writing. A sector gets loaded in one of two ways: readSector reads and
 * checks ciphertext from the tunnel source, and loadSector starts with an empty payload. After
 * that, readPayload, writePayload and seekPayload work on plainBuffer, where position minus
 * HEADER_SIZE is the payload offset and the limit marks the payload end. writeSector encrypts and
 * writes the sector back when it is dirty or forced, then unloads it; flush does the same but
 * keeps the sector loaded. A sectorNumber of -1 means nothing is loaded, and both load methods
 * assert that state.
 */
package com.calnolio.base.io.encrypted._internal;

import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.crypto.InitializationVector128;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.numeric.Numerics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

final class EncryptedSector
{
  /**
   * Size of the flag byte at the start of each plain sector.
   */
  private static final int HEADER_SIZE = 1;

  /**
   * Size of the CRC32 stored after the payload and padding.
   */
  private static final int CHECKSUM_SIZE = 4;

  /**
   * Padding makes each encrypted plain length a multiple of this.
   */
  private static final int BLOCK_SIZE = 16;

  private final EncryptedTunnel tunnel;

  private final int firstSectorOffset;

  private final int sectorSize;

  private final int firstSectorSize;

  /**
   * This many header bytes are written right after the ciphertext of sector 0, inside
   * firstSectorSize.
   */
  private final int headerLength;

  private final ByteBuffer headerBuffer;

  final int firstMaxPayload;

  final int maxPayload;

  private final CryptoFactory cryptoFactory;

  private final InitializationVector128 iv;

  private final CRC32 checksum;

  private final ByteBuffer cipherBuffer;

  private final ByteBuffer plainBuffer;

  /**
   * -1 means no sector is loaded; isLoaded and writeSector depend on this.
   */
  private long sectorNumber;

  private long sectorOffset;

  private boolean dirty;

  EncryptedSector(final EncryptedTunnel tunnel,
                  final int firstSectorOffset,
                  final int firstSectorSize,
                  final int headerLength,
                  final int sectorSize,
                  final CryptoFactory cryptoFactory,
                  final InitializationVector128 iv)
  {
    // Every header byte is filled with this constant.
    byte b = 65;
    this.checksum = new CRC32();
    this.sectorNumber = -1;
    this.tunnel = tunnel;
    this.firstSectorOffset = firstSectorOffset;
    this.firstSectorSize = firstSectorSize;
    this.headerLength = headerLength;
    this.headerBuffer = ByteBuffer.allocate(headerLength);
    for (int i = 0; i < headerLength; i++) {
      this.headerBuffer.put(i, b);
    }
    this.sectorSize = sectorSize;
    this.cryptoFactory = cryptoFactory;
    this.iv = iv;
    this.cipherBuffer = ByteBuffer.allocate(sectorSize);
    this.plainBuffer = ByteBuffer.allocate(sectorSize);
    // For example, a sectorSize of 4096 leaves 4096 - 1 - 4 = 4091 payload bytes.
    this.maxPayload = sectorSize - HEADER_SIZE - CHECKSUM_SIZE;
    // The header shares sector 0's space, so with a firstSectorSize of 4096 and a headerLength of
    // 64 this is 4027.
    this.firstMaxPayload = firstSectorSize - HEADER_SIZE - CHECKSUM_SIZE - headerLength;
  }

  int getPayloadLength()
  {
    assert this.isLoaded();
    return this.plainBuffer.limit() - HEADER_SIZE;
  }

  void loadSector(final long sectorNumber)
  {
    assert !this.isLoaded();
    assert !this.dirty;
    this.sectorNumber = sectorNumber;
    this.sectorOffset = this.computeSectorOffset(sectorNumber);
    final int sectorLength = (sectorNumber == 0) ? this.firstSectorSize : this.sectorSize;
    this.cipherBuffer.position(0).limit(sectorLength);
    // Setting position and limit both to HEADER_SIZE marks an empty payload that is ready for
    // writePayload.
    this.plainBuffer.position(HEADER_SIZE).limit(HEADER_SIZE);
  }

  void readSector(final long sectorNumber, final boolean lastSector)
    throws IOException
  {
    assert !this.isLoaded();
    assert !this.dirty;
    this.sectorNumber = sectorNumber;
    this.sectorOffset = this.computeSectorOffset(sectorNumber);

    final int readLength = (sectorNumber == 0) ? this.firstSectorSize : this.sectorSize;
    this.cipherBuffer.position(0).limit(readLength);

    final long tunnelSize = this.tunnel.source.size();
    final long expectToRead;

    this.tunnel.source.position(this.sectorOffset);

    // The final sector may be shorter on disk. For example, a 4096-byte sector at offset 8192 in a
    // 10000-byte source should yield 1808 bytes.
    if ((this.sectorOffset + readLength) > tunnelSize) {
      expectToRead = tunnelSize - this.sectorOffset;
    }
    else {
      expectToRead = readLength;
    }

    final int bytesRead = InternalIOSugar.readAndReturnNumberOfBytesRead(this.tunnel.source, this.cipherBuffer);
    if (bytesRead != expectToRead)
      throw new CorruptTunnelException(this.tunnel, "expectToRead: " + expectToRead + ", was: " + bytesRead);
    this.cipherBuffer.flip();
    if (this.sectorNumber == 0L) {
      // Removes the header bytes that writeSector appended after sector 0's ciphertext, so only
      // ciphertext is decrypted.
      this.cipherBuffer.limit(this.cipherBuffer.limit() - this.headerLength);
    }
    this.decryptSector(lastSector);
  }

  void seekPayload(final int offset)
  {
    assert this.isLoaded();
    this.plainBuffer.position(HEADER_SIZE + offset);
  }

  void flush(final boolean lastSector)
    throws IOException
  {
    if (this.isLoaded()) {
      // writeSector resets sectorNumber to -1, so it is restored here to keep the sector loaded.
      // Because dirty is cleared, a second flush writes nothing.
      final long tempSectorNumber = this.sectorNumber;
      this.writeSector(lastSector, false);
      this.sectorNumber = tempSectorNumber;
    }
  }

  void writeSector(final boolean lastSector, final boolean force)
    throws IOException
  {
    assert this.isLoaded();
    if (this.dirty | force) {
      assert this.tunnel.headerTunnel != null;
      this.encryptSector(lastSector);
      this.tunnel.headerTunnel.position(this.sectorOffset);
      this.tunnel.headerTunnel.write(this.cipherBuffer);
      if (this.cipherBuffer.hasRemaining())
        throw new IOException("could not write complete sector to underlying tunnel");
      if (this.sectorNumber == 0) {
        // The header goes directly after the ciphertext, which matches the trimming done in
        // readSector.
        this.tunnel.headerTunnel.write(this.headerBuffer.rewind());
      }
      this.dirty = false;
    }
    // The sector is unloaded even when nothing was written.
    this.sectorNumber = -1L;
  }

  int writePayload(final ByteBuffer src)
  {
    assert this.isLoaded();
    final int available = src.remaining();
    final int pos = this.plainBuffer.position();
    final int spaceAvailable = (this.sectorNumber == 0) ? this.firstMaxPayload : this.maxPayload;
    // For example, in a non-first sector with position HEADER_SIZE + 4000, freeSpace is 4091 -
    // 4000 = 91.
    final int freeSpace = spaceAvailable - (pos - HEADER_SIZE);
    final int accept = Numerics.minOf(available, freeSpace);
    if (accept > 0) {
      // Writing past the current end grows the payload. Overwriting inside it leaves the limit
      // unchanged.
      if (this.plainBuffer.limit() < (pos + accept)) {
        this.plainBuffer.limit(pos + accept);
      }
      final int limit = src.limit();
      // Caps src temporarily so that put copies only accept bytes and advances src by exactly that
      // much.
      src.limit(src.position() + accept);
      this.plainBuffer.put(src);
      src.limit(limit);
      this.dirty = true;
    }
    return accept;
  }

  int readPayload(final ByteBuffer dst)
  {
    assert this.isLoaded();
    final int available = this.plainBuffer.remaining();
    final int free = dst.remaining();
    final int hand = Numerics.minOf(available, free);
    if (hand > 0) {
      final int limit = this.plainBuffer.limit();
      // Caps plainBuffer so that at most hand bytes move into dst.
      this.plainBuffer.limit(this.plainBuffer.position() + hand);
      dst.put(this.plainBuffer);
      this.plainBuffer.limit(limit);
    }
    return hand;
  }

  long getSectorNumber()
  {
    return this.sectorNumber;
  }

  private boolean isLoaded()
  {
    return this.sectorNumber != -1L;
  }

  private long computeSectorOffset(final long sectorNumber)
  {
    if (sectorNumber == 0) {
      return this.firstSectorOffset;
    }
    else {
      // For example, with firstSectorOffset 0 and both sizes 4096, sector 3 starts at 0 + 4096 + 2
      // * 4096 = 12288.
      final long offset = this.firstSectorOffset + this.firstSectorSize + (sectorNumber - 1L) * this.sectorSize;
      // Counting the source's own offset, every sector after the first must start on a sectorSize
      // boundary.
      assert (offset + this.tunnel.source.offset()) % (long)this.sectorSize == 0L;
      return offset;
    }
  }

  private void decryptSector(final boolean lastSector)
    throws IOException
  {
    this.plainBuffer.clear();
    // The counter 1 + sectorNumber matches encryptSector, so each sector is decrypted with the
    // value it was encrypted with.
    try (final CryptoFactory.Decrypter decrypter = this.cryptoFactory.newDecrypter(this.iv, 1 + this.sectorNumber)) {
      decrypter.decrypt(this.cipherBuffer, this.plainBuffer);
    }
    this.plainBuffer.flip();
    assert !this.cipherBuffer.hasRemaining();
    final byte flags = this.plainBuffer.get();

    final boolean storedLastSector;
    if ((flags & 128) > 0) storedLastSector = true;
    else storedLastSector = false;

    // A last-sector flag that disagrees with the caller's expectation is treated as corruption.
    if (storedLastSector != lastSector)
      throw new CorruptTunnelException(this.tunnel, "lastSectorExpected: " + lastSector + ", was: " + storedLastSector);

    assert (flags & 112) == 0;

    final int padLength;
    if (storedLastSector) {
      padLength = flags & 15;
    }
    else {
      assert (flags & 15) == 0;
      padLength = 0;
    }

    // This is the payload length. For example, 32 decrypted bytes with a pad of 11 give 32 - 1 - 4
    // - 11 = 16.
    final int payloadEnd = this.plainBuffer.limit() - HEADER_SIZE - CHECKSUM_SIZE - padLength;
    // The stored CRC is read from the last four bytes of the decrypted data.
    final long storedChecksum = InternalIOSugar.getUnsignedInt(this.plainBuffer.position(this.plainBuffer.limit() - CHECKSUM_SIZE));

    this.checksum.reset();
    // The checksum covers the flag byte and the payload, and leaves out the padding and the CRC
    // itself.
    final ByteBuffer view = this.plainBuffer.position(0).limit(HEADER_SIZE + payloadEnd);
    this.checksum.update(view);
    final long actualChecksum = this.checksum.getValue();

    if (actualChecksum != storedChecksum) {
      ByteBuffer.allocate(HEADER_SIZE + payloadEnd).put(this.plainBuffer.position(0).limit(HEADER_SIZE + payloadEnd));
      throw new CorruptTunnelException(this.tunnel, "wrong checksum");
    }

    // Leaves plainBuffer positioned at the payload start with the limit at its end, ready for
    // readPayload.
    this.plainBuffer.position(HEADER_SIZE).limit(HEADER_SIZE + payloadEnd);
  }

  private void encryptSector(final boolean lastSector)
  {
    final int orginalPosition = this.plainBuffer.position();
    final int originalLimit = this.plainBuffer.limit();
    final int dataEnd = originalLimit - HEADER_SIZE;
    final int padLength;
    // For example, a 10-byte payload gives 15, so the pad is 1. An 11-byte payload gives 16, so
    // modulo is 0, alignedLength is 16 and the pad is 0. The pad is therefore at most 15.
    final int unalignedLength = HEADER_SIZE + dataEnd + CHECKSUM_SIZE;
    final int unalignedModulo = unalignedLength % BLOCK_SIZE;
    final int alignedLength = BLOCK_SIZE - unalignedModulo;

    if (alignedLength == BLOCK_SIZE) padLength = 0;
    else padLength = alignedLength;

    // flag byte: bit 7 marks the last sector, the low bits hold the padding length
    this.plainBuffer.rewind();
    // Since padLength never exceeds 15, it never reaches bit 7.
    final byte flags = (byte)(((lastSector) ? 128 : 0) + padLength);
    this.plainBuffer.put(flags);

    this.plainBuffer.rewind();
    this.checksum.reset();
    // Consumes the flag byte and the payload, which leaves position at the payload end where the
    // padding starts.
    this.checksum.update(this.plainBuffer);
    this.plainBuffer.limit(HEADER_SIZE + dataEnd + padLength + CHECKSUM_SIZE);

    assert this.plainBuffer.position() == HEADER_SIZE + dataEnd;

    for (int i = 0; i < padLength; i++)
      this.plainBuffer.put((byte)'X');

    assert this.plainBuffer.position() == HEADER_SIZE + dataEnd + padLength;

    // Writes the CRC of the flag byte and payload after the padding.
    InternalIOSugar.putUnsignedInt(this.checksum.getValue(), this.plainBuffer);
    this.cipherBuffer.clear();
    this.plainBuffer.rewind();

    try (final CryptoFactory.Encrypter encrypter = this.cryptoFactory.newEncrypter(this.iv, 1 + this.sectorNumber)) {
      encrypter.encrypt(this.plainBuffer, this.cipherBuffer);
    }
    this.cipherBuffer.flip();
    // Restores the caller's payload view, which flush relies on to keep the sector usable after
    // writing.
    this.plainBuffer.position(orginalPosition).limit(originalLimit);
  }
}
