/*
 * Presents a seekable, writable byte view over a source tunnel whose payload is stored encrypted
 * in fixed-size sectors, with one sector at a time held by an EncryptedSector. The constructor
 * either writes a new header or parses an existing one. It then sizes the first sector for
 * alignment, counts the sectors and derives the payload size from the last sector. Reads and
 * writes turn the logical position into a sector number and offset through position(long). They
 * write back the cached sector before reading another, and add sectors when a write runs past the
 * end.
 */
package com.calnolio.base.io.encrypted._internal;

import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.crypto.InitializationVector128;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Random-access tunnel that encrypts its payload block-wise on top of a source tunnel.
 */
public final class EncryptedTunnel implements WRandomAccessByteTunnel {

    /**
     * Used only when a new header is written; an existing header supplies its own sector size.
     */
    private final static int BLOCK_SIZE = 4096;
    private final EncryptedSector blocks;
    final WRandomAccessByteTunnel headerTunnel;
    @NotNull
    final RRandomAccessByteTunnel source;

    /**
     * Number of sectors the payload occupies, counting the first one; it is at least 1 once
     * constructed.
     */
    private long blockCount;
    /**
     * Sector and in-sector offset that position maps to; they may differ from the sector cached in
     * blocks until the next read or write switches to it.
     */
    private long currentBlock;
    private int blockOffset;
    private long size;
    private long position;
    private boolean open = true;

    public static WRandomAccessByteTunnel open(@NotNull RRandomAccessByteTunnel sourceTunnel,
        @Nullable WRandomAccessByteTunnel headerTunnel,
        int cryptoHint,
        @NotNull CryptoFactory.Lookup cryptoFactoryMapper,
        boolean createNew)
        throws OpenTunnelFailedException {
        // The constructor runs inside the supplier, so whether a new tunnel may be created is
        // decided by openTunnel from createNew.
        return InternalIOSugar.openTunnel(
                sourceTunnel,
                createNew,
                () -> new EncryptedTunnel(
                        sourceTunnel,
                        headerTunnel,
                        cryptoHint,
                        cryptoFactoryMapper
                )
        );
    }

    private EncryptedTunnel(
            @NotNull RRandomAccessByteTunnel sourceTunnel,
            @Nullable WRandomAccessByteTunnel headerTunnel,
            int cryptoHint,
            CryptoFactory.Lookup cryptoFactoryMapper
    ) throws IOException {
        assert sourceTunnel.isOpen();
        assert headerTunnel == null || headerTunnel.isOpen();

        this.source = sourceTunnel;
        this.headerTunnel = headerTunnel;

        final int blockSize;
        final CryptoFactory cryptoFactory;
        final InitializationVector128 iv;

        final int headerSize;

        // writing new header
        if (headerTunnel != null && sourceTunnel.size() == 0) {
            blockSize = BLOCK_SIZE;
            cryptoFactory = cryptoFactoryMapper.lookup(cryptoHint);
            // The header records cryptoHint, so a factory reporting a different hint could not be
            // found again when the tunnel is reopened.
            if (cryptoFactory.cryptoHint() != cryptoHint) {
                throw new IOException("mapper mapped " + cryptoHint + " to a cryptoFactory with crypto hint " + cryptoFactory.cryptoHint());
            }
            iv = InitializationVector128.ofRandom();

            EncryptedTunnelHeader.write(headerTunnel, cryptoFactory, iv, cryptoHint, blockSize);

            // payload will begin after header
            headerSize = (int) sourceTunnel.position();
        }
        // open existing header
        else {
            final EncryptedTunnelHeader header = EncryptedTunnelHeader.open(sourceTunnel, cryptoFactoryMapper);
            blockSize = header.payloadValue;
            cryptoFactory = header.cryptoFactory;
            iv = header.iv;
            headerSize = header.paddedSize;
        }

        // compute 16-byte alignment offset for first block
        int absoluteOffset = sourceTunnel.offset(); // offset of the source tunnel
        // Example: source offset 20 gives 20 % 16 = 4, so padding is 12; offset 32 gives 16 - 0 =
        // 16, which maps to 0.
        int alignmentPadding = (16 - absoluteOffset % 16 == 16) ? 0 : (16 - absoluteOffset % 16);
        // The first sector ends at the next block boundary measured from the absolute start.
        // Example: offset 20, padding 12, header 64, block 4096 gives (20+12+64) % 4096 = 96, so
        // 4096 - 96 + 12 = 4012, and 4012 - 12 = 4000 is a multiple of 16.
        int firstSectorSize = blockSize - ((absoluteOffset + alignmentPadding + headerSize) % blockSize) + alignmentPadding;
        assert (firstSectorSize - alignmentPadding) % 16 == 0;

        this.blocks = new EncryptedSector(this, headerSize, firstSectorSize, alignmentPadding, blockSize, cryptoFactory, iv);
        final long encryptedSize = sourceTunnel.size();
        assert encryptedSize >= headerSize;

        final long netSize = encryptedSize - headerSize;
        // With no payload, the single sector is loaded fresh instead of read, and the constructor
        // stops before the size calculation.
        if (netSize == 0) {
            // if the source tunnel holds no payload, there is only one sector
            blockCount = 1;
            currentBlock = 0;
            blocks.loadSector(currentBlock);
            size = 0;
            return;
        }
        if (netSize <= firstSectorSize) {
            blockCount = 1;
        } else {
            long remaining = netSize - firstSectorSize;
            assert remaining > 0;
            // number of total sectors including the first one
            blockCount = (int) ((remaining + (blockSize - 1)) / blockSize) + 1;
        }

        // Only the last sector can be partly filled, so its payload length plus the full payloads
        // of all earlier sectors gives the size.
        blocks.readSector(blockCount - 1, true);
        size = blocks.getPayloadLength();
        if (blockCount > 1) {
            size += blocks.firstMaxPayload + (blockCount - 2) * blocks.maxPayload;
        }
    }

    @Override
    public void flush() throws IOException {
        ensureOpen();

        // A sector number of -1 means nothing is cached, so there is nothing to write.
        if (blocks.getSectorNumber() != -1) {
            blocks.flush(isLastBlock(blocks.getSectorNumber()));
        }

        if (headerTunnel != null) {
            headerTunnel.flush();
        }
    }

    @Override
    public boolean isFlushable() {
        // Reported flushable only when a header tunnel exists and is itself flushable.
        return headerTunnel != null && headerTunnel.isFlushable();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() throws IOException {
        if (open) {
            // The cached sector is written before the source is closed, so pending payload reaches
            // it. A second close does nothing.
            blocks.writeSector(isLastBlock(blocks.getSectorNumber()), false);
            source.close();
            open = false;
        }
    }

    @Override
    public long size() {
        return size;
    }

    @Override
    public long position() {
        return position;
    }

    @Override
    public WRandomAccessByteTunnel position(long newPosition) {
        // newPosition may equal size, which is the append point, but may not go beyond it.
        if (newPosition < 0 || newPosition > size) {
            throw new IllegalArgumentException();
        }
        position = newPosition;

        if (newPosition < blocks.firstMaxPayload) {
            currentBlock = 0;
            blockOffset = (int) newPosition;
        } else {
            // Example: with F = firstMaxPayload and M = maxPayload, position F + 2M + 5 maps to
            // sector 3, offset 5. A position exactly at the end of a full last sector maps to
            // sector blockCount, offset 0, which the assert below allows.
            final long remaining = newPosition - blocks.firstMaxPayload;
            currentBlock = 1 + (remaining / blocks.maxPayload);
            blockOffset = (int) (remaining - (currentBlock - 1) * blocks.maxPayload);
        }

        assert currentBlock <= blockCount;

        return this;
    }

    @Override
    public WRandomAccessByteTunnel write(@NotNull ByteBuffer buffer) throws IOException {
        ensureOpen();
        while (buffer.hasRemaining()) {
            if (currentBlock != blocks.getSectorNumber()) {
                // Only a write can reach sector blockCount, which happens when the previous sector
                // is full and position sits at the end.
                boolean writingPastEnd = (currentBlock == blockCount);

                // writing after the end - we have to create an empty block here
                if (writingPastEnd) {
                    ++blockCount;
                    // The old last sector must be rewritten as not-last. If it is the cached
                    // sector, it is written directly; otherwise the cached sector is written back
                    // and the old last one is read and rewritten.
                    final boolean empty = blocks.getSectorNumber() == currentBlock - 1;
                    blocks.writeSector(false, empty);
                    if (!empty) {
                        // we have to load the block to be able to pad before writing
                        blocks.readSector(currentBlock - 1, true);
                        blocks.writeSector(false, true);
                    }
                }

                assert !writingPastEnd || currentBlock > 0;
                if (!writingPastEnd) {
                    blocks.writeSector(isLastBlock(blocks.getSectorNumber()), false);
                    blocks.readSector(currentBlock, isLastBlock(currentBlock));
                }
                else {
                    // The new sector has no stored data yet, so it is loaded empty instead of
                    // read.
                    blocks.loadSector(currentBlock);
                }
            }
            blocks.seekPayload(blockOffset);
            int toAdvance = blocks.writePayload(buffer);
            assert toAdvance > 0;
            // Size grows only when the write extends past the current end; overwriting inside the
            // payload leaves it unchanged.
            long potentialNewSize = position + toAdvance;
            if (potentialNewSize > size) {
                size = potentialNewSize;
            }
            // Size is updated first because position(long) rejects positions beyond size; it also
            // moves currentBlock to the next sector when this one fills up.
            position(position + toAdvance);
        }
        return this;
    }

    @Override
    public ByteBuffer read(ByteBuffer buffer) throws IOException {
        ensureOpen();
        // Reading stops at size, so the returned buffer may still have space left.
        while (buffer.hasRemaining() && position < size) {
            if (currentBlock != blocks.getSectorNumber()) {
                // The cached sector is written back before another is read, so pending writes are
                // not lost when switching.
                blocks.writeSector(isLastBlock(blocks.getSectorNumber()), false);
                blocks.readSector(currentBlock, isLastBlock(currentBlock));
            }
            blocks.seekPayload(blockOffset);
            int toAdvance = blocks.readPayload(buffer);
            assert toAdvance > 0;
            position(position + toAdvance);
        }
        return buffer;
    }

    @Override
    @NotNull
    public String debugInfo() {
        return "EncryptedTunnel->" + source.debugInfo();
    }

    /**
     * Valid only for sectors below blockCount.
     */
    private boolean isLastBlock(long block) {
        assert block < blockCount;
        return block == blockCount - 1;
    }

    private void ensureOpen() throws ClosedChannelException {
        if (!open) {
            throw new ClosedChannelException();
        }
    }
}
