/*
 * Stores named byte entries on a `SequenceTunnel`. `create` starts a new sequence: each injected
 * entry becomes a sequence entry whose id is recorded by name in a `MapTunnelDirectory`, and
 * `close` beams that directory into one final entry. `read` opens an existing sequence, steps
 * backward once to reach that final entry and materializes the directory from it; lookups by name
 * then open entries by id. With a signer, each entry's SHA-256 digest is stored when the entry
 * closes and the directory entry goes through `SignedTunnels`; with a verifier lookup, each opened
 * entry is hashed and compared. Only one entry is open at a time, since the sequence closes its
 * current entry whenever another is opened or appended.
 */
package com.calnolio.base.io.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.crypto.Sha256Generator;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.map.RMapTunnel;
import com.calnolio.base.io.map.WMapTunnel;
import com.calnolio.base.io.sequence._internal.SequenceEntryTunnel;
import com.calnolio.base.io.sequence._internal.SequenceTunnel;
import com.calnolio.base.io.signed.SignedTunnels;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Named entries in a sequence tunnel; the directory is beamed into the last entry on close. With a signer, each
 * entry's digest is kept in the directory and the directory entry is signed; with a verifier lookup both are checked.
 */
public final class MapTunnelImpl implements WMapTunnel {

    /**
     * Written by `create` and compared by `read`, so a sequence with other magic bytes fails to
     * open.
     */
    private static final byte[] MAGIC = {'M', 'a', 'p', 'X'};

    public static WMapTunnel create(@NotNull WRandomAccessByteTunnel tunnel, @Nullable Signer signer)
            throws OpenTunnelFailedException {
        // `createNew` is true, so the magic bytes are written; `writing` true makes `close` append
        // the directory.
        return new MapTunnelImpl(new SequenceTunnel(tunnel, true, MAGIC), new MapTunnelDirectory(), signer, null, true);
    }

    public static RMapTunnel read(@NotNull RRandomAccessByteTunnel tunnel, @Nullable Verifier.Lookup lookup)
            throws OpenTunnelFailedException {
        final SequenceTunnel sequence = new SequenceTunnel(tunnel, MAGIC);
        // The directory is always the last entry, so one backward step reaches it; with a lookup
        // it is read through `SignedTunnels`.
        try (RRandomAccessByteTunnel last = lookup == null
                ? sequence.backward().next()
                : SignedTunnels.read(lookup, sequence.backward().next())) {
            // `writing` is false and `signer` null, so a read map never appends a directory or
            // rehashes entries on close.
            return new MapTunnelImpl(sequence, Scotty.materialize(last.readRemaining(), MapTunnelDirectory.class), null,
                    lookup, false);
        } catch (IOException e) {
            // The caller never receives an object to close, so the sequence is closed here; an
            // `OpenTunnelFailedException` passes through unchanged, any other `IOException` is
            // wrapped with the tunnel's debug info.
            try {
                sequence.close();
            } catch (IOException ignored) {
                // the original failure is reported below
            }
            throw e instanceof OpenTunnelFailedException
                    ? (OpenTunnelFailedException) e
                    : new OpenTunnelFailedException(e, tunnel.debugInfo());
        }
    }

    private final SequenceTunnel sequence;
    private final MapTunnelDirectory directory;
    private final @Nullable Signer signer;
    private final @Nullable Verifier.Lookup lookup;
    /**
     * True only for a map made by `create`; it is cleared before the directory is written, so a
     * second close, or a retry after a failed one, does not append it again.
     */
    private boolean writing;

    private MapTunnelImpl(SequenceTunnel sequence, MapTunnelDirectory directory, @Nullable Signer signer,
            @Nullable Verifier.Lookup lookup, boolean writing) {
        this.sequence = sequence;
        this.directory = directory;
        this.signer = signer;
        this.lookup = lookup;
        this.writing = writing;
    }

    @Override
    public SequenceEntryTunnel inject(String name) throws IOException {
        // The directory learns the entry id now, but the digest only when the entry closes.
        final SequenceEntryTunnel entry = sequence.append();
        final MapTunnelDirectory.Entry dirEntry = new MapTunnelDirectory.Entry(entry.entryId());
        directory.inject(name, dirEntry);
        return digestOnClose(entry, dirEntry);
    }

    @Override
    public @NotNull SequenceEntryTunnel entry(String name) throws IOException {
        return open(directory.entry(name));
    }

    @Override
    public @Nullable SequenceEntryTunnel entryOrNull(String name) throws IOException {
        final MapTunnelDirectory.Entry dirEntry = directory.entryOrNull(name);
        // Returns null only when the name is absent; otherwise the entry is opened and checked
        // like in `entry`.
        return dirEntry == null ? null : open(dirEntry);
    }

    @Override
    public int size() {
        return directory.size();
    }

    @Override
    public ObjectIterable<String> entryNames() {
        return directory.entryNames();
    }

    @Override
    public boolean contains(String name) {
        return directory.contains(name);
    }

    @Override
    public boolean isFlushable() {
        return sequence.isFlushable();
    }

    @Override
    public void flush() throws IOException {
        sequence.flush();
    }

    @Override
    public boolean isOpen() {
        return sequence.isOpen();
    }

    @Override
    public void close() throws IOException {
        if (writing) {
            writing = false;
            // `sequence.append` closes any entry still open first, so its data and digest are
            // final before the directory is beamed in binary V9 as the new last entry.
            try (WRandomAccessByteTunnel out = signer == null
                    ? sequence.append()
                    : SignedTunnels.create(signer, sequence.append())) {
                out.write(ByteBuffer.wrap(Scotty.beam(TransporterSettings.Version.V9,
                        TransporterSettings.Encoding.BINARY, directory)));
            }
        }
        // Runs on every close, writing or not.
        sequence.close();
    }

    @Override
    public @NotNull String debugInfo() {
        return "MapTunnel->" + sequence.debugInfo();
    }

    private SequenceEntryTunnel open(MapTunnelDirectory.Entry dirEntry) throws IOException {
        final SequenceEntryTunnel entry = sequence.entry(dirEntry.entryId);
        // With a lookup, the whole entry is hashed before the caller gets it; a stored null digest
        // also fails, because the computed one is never null.
        if (lookup != null && !Objects.equals(dirEntry.digest, digest(entry))) {
            throw new CorruptTunnelException(entry, "wrong digest of entry " + dirEntry.entryId);
        }
        return digestOnClose(entry, dirEntry);
    }

    private SequenceEntryTunnel digestOnClose(SequenceEntryTunnel entry, MapTunnelDirectory.Entry dirEntry) {
        if (signer != null) {
            // Hashing on close covers every byte written; it replaces any earlier digest, so
            // reopening and closing an entry in a writing map rehashes it.
            entry.onClose = () -> dirEntry.digest = digest(entry);
        }
        return entry;
    }

    private static Sha256 digest(SequenceEntryTunnel entry) throws IOException {
        // The second `start()` rewinds, so the caller reads from the first payload byte.
        final Sha256 digest = Sha256Generator.of().update(entry.start()).done();
        entry.start();
        return digest;
    }
}
