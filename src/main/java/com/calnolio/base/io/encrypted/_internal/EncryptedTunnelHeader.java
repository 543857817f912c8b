/*
 * Reads and writes the fixed-layout header of an encrypted tunnel: magic bytes, a 16-byte IV, a
 * crypto hint and MAC length in plain form, then an int payload value encrypted with its MAC, then
 * padding. Writing and reading both feed the tunnel's extra bytes from provideAad, followed by the
 * plain fields, into the MAC encrypter or decrypter. If either side differs, decryption fails as
 * an invalid MAC. Reading checks the magic first, then resolves the CryptoFactory from the hint
 * and rejects one that disagrees with the stored hint or MAC length.
 */
package com.calnolio.base.io.encrypted._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.crypto.InitializationVector128;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.DecodingException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

final class EncryptedTunnelHeader
{
  private static final byte[] magicBytes = {
      (byte) 0x45, (byte) 0x6E, (byte) 0x63, (byte) 0x72, (byte) 0x79, (byte) 0x70, (byte) 0x74, (byte) 0x65, (byte) 0x64, (byte) 0x58
  };

  private final static int ivLength = 16;
  private final static int intSize = Integer.SIZE / Byte.SIZE;
  private final static int cryptoHintSize = intSize;
  private final static int macLengthSize = intSize;

  final CryptoFactory cryptoFactory;
  final InitializationVector128 iv;
  final int payloadValue;
  final int paddedSize;

  static EncryptedTunnelHeader open(RRandomAccessByteTunnel ioTunnel, CryptoFactory.Lookup cryptoFactoryLookup) throws IOException
  {
    return new EncryptedTunnelHeader(ioTunnel, cryptoFactoryLookup);
  }

  private EncryptedTunnelHeader(RRandomAccessByteTunnel ioTunnel, CryptoFactory.Lookup cryptoFactoryLookup) throws IOException
  {
    int stdHeaderSize = magicBytes.length + ivLength + cryptoHintSize + macLengthSize;
    // Reads exactly the plain fields (10 + 16 + 4 + 4 = 34 bytes); rewind moves back to the start
    // so they can be parsed in order.
    ByteBuffer content = ioTunnel.readAll(ByteBuffer.allocate(stdHeaderSize)).rewind();

    if (!Arrays.equals(InternalIOSugar.getBytes(content, magicBytes.length), magicBytes))
      throw new CorruptTunnelException(ioTunnel, "wrong magic bytes");

    iv = InitializationVector128.of(IByteList.of(InternalIOSugar.getBytes(content, ivLength)));
    int cryptoHint = content.getInt();
    int macLength = content.getInt();
    assert content.position() == stdHeaderSize;

    // The lookup may return a factory for a different hint, so its own hint is compared again
    // below.
    cryptoFactory = cryptoFactoryLookup.lookup(cryptoHint);
    if (cryptoFactory.cryptoHint() != cryptoHint)
      throw new IOException("mapper mapped " + cryptoHint + " to a cryptoFactory with crypto hint " + cryptoFactory.cryptoHint());
    if (cryptoFactory.macLength() != macLength)
      throw new IOException("unexpected mac length (" + macLength + " vs. " + cryptoFactory.macLength() + ")");

    // The encrypted part is the 4-byte payload value plus the MAC; with macLength 16 the header is
    // 34 + 20 = 54 bytes, and a padding of 10 gives the 64 that the multiple-of-16 assertion
    // requires.
    int macAndLengthLength = cryptoHintSize + macLength;
    int padding = cryptoFactory.calcPadding(stdHeaderSize + macAndLengthLength);
    paddedSize = stdHeaderSize + macAndLengthLength + padding;
    assert paddedSize % ivLength == 0;
    ByteBuffer paddedHeader = ByteBuffer.allocate(paddedSize);

    // Copies the 34 bytes already read to the front, so the next read fills only the encrypted
    // part and the padding.
    paddedHeader.put(content.rewind());
    assert paddedHeader.position() == stdHeaderSize;

    ioTunnel.readAll(paddedHeader);

    byte[] aad = collectAad(ioTunnel);
    // The limit exposes only the plain fields, and the copy leaves paddedHeader positioned just
    // after them, where the ciphertext starts.
    ByteBuffer clearText = ByteBuffer.allocate(aad.length + stdHeaderSize).put(aad).put(paddedHeader.rewind().limit(stdHeaderSize));
    assert !clearText.hasRemaining();

    try (CryptoFactory.MacDecrypter macDecrypter = cryptoFactory.newMacDecrypter(iv, 0, clearText.rewind()))
    {
      assert !paddedHeader.hasRemaining();
      assert !clearText.hasRemaining();

      // Cuts off the trailing padding, which the MAC does not cover, so only payload value and MAC
      // reach the decrypter.
      paddedHeader.limit(paddedSize - padding);
      assert paddedHeader.remaining() == macAndLengthLength;
      ByteBuffer macAndLength = ByteBuffer.allocate(cryptoHintSize);

      try
      {
        macDecrypter.decryptFinally(paddedHeader, macAndLength);
      }
      catch (DecodingException e)
      {
        throw new CorruptTunnelException(ioTunnel, "invalid MAC", e);
      }

      macAndLength.rewind();
      this.payloadValue = macAndLength.getInt();
    }
  }

  static void write(WRandomAccessByteTunnel ioTunnel, CryptoFactory cryptoFactory, InitializationVector128 iv, int cryptoHint, int payloadValue) throws IOException
  {
    // Same layout as the read path: plain fields, a 4-byte payload value, MAC, then padding.
    int stdHeaderSize = magicBytes.length + ivLength + cryptoHintSize + macLengthSize + cryptoHintSize + cryptoFactory.macLength();
    int padding = cryptoFactory.calcPadding(stdHeaderSize);
    int paddedHeaderSize = stdHeaderSize + padding;
    assert paddedHeaderSize % ivLength == 0;

    ByteBuffer paddedHeader = ByteBuffer.allocate(paddedHeaderSize);
    paddedHeader.put(magicBytes);
    iv.write(paddedHeader);

    paddedHeader.putInt(cryptoHint).putInt(cryptoFactory.macLength());

    int position = paddedHeader.position();
    // Exposes the plain fields written so far as input for the MAC; this consumes paddedHeader up
    // to that position.
    paddedHeader.position(0).limit(position);
    byte[] aad = collectAad(ioTunnel);
    ByteBuffer plainText = ByteBuffer.allocate(aad.length + position).put(aad).put(paddedHeader);
    assert !plainText.hasRemaining();

    try (CryptoFactory.MacEncrypter macEncrypter = cryptoFactory.newMacEncrypter(iv, 0, plainText.rewind()))
    {
      assert !paddedHeader.hasRemaining();
      assert !plainText.hasRemaining();

      // Reopens the buffer to its full size so the ciphertext and MAC are written right after the
      // plain fields.
      paddedHeader.limit(paddedHeader.array().length);
      macEncrypter.encryptFinally(ByteBuffer.allocate(cryptoHintSize).putInt(payloadValue).rewind(), paddedHeader);
      assert  paddedHeader.position() == (paddedHeaderSize - padding);
    }

    // Padding bytes are never checked, because the reader drops them before decrypting.
    for (int i = 0;i < padding;i++)
      paddedHeader.put((byte) 'X');
    assert paddedHeader.position() == paddedHeader.limit();

    ioTunnel.write(paddedHeader.flip());
  }

  /**
   * Returns the bytes the tunnel writes through provideAad, captured in a RAM tunnel and read back
   * from its start.
   */
  private static byte[] collectAad(RRandomAccessByteTunnel ioTunnel) throws IOException
  {
    WRamTunnel tmpTunnel = RamTunnels.of();
    ioTunnel.provideAad(tmpTunnel);

    return tmpTunnel.start().readRemaining();
  }
}
