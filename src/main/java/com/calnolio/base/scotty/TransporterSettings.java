/*
 * Immutable description of how a transporter writes: a format version, an encoding and a supplier
 * of reference handlers. Instances come only from the static factories, and the with methods
 * return modified copies, leaving the original unchanged. The V1 with JSON pair is served from one
 * shared instance, and ofAll lists the combinations for every version up to a given one.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class TransporterSettings {

    public enum Version {
        V1,
        V2,
        V9;

        /** @see TransporterSettings#ofNewestVersion(Encoding) */
        private static Version newest() {
            // The newest version is the last declared constant, so a constant added after V9
            // becomes what ofNewestVersion uses.
            Version[] values = values();
            return values[values.length - 1];
        }
    }

    public enum Encoding {
        BINARY,
        PRETTY_JSON,
        JSON,
        FAKE
    }

    /**
     * The default supplier builds a TransporterReferenceHandler through its no-arg constructor, so
     * reference ids start at 1.
     */
    private static final Supplier<TransporterReferenceHandler> DEFAULT_REFERENCE_HANDLER_SUPPLIER =
            TransporterReferenceHandler::new;

    private static final TransporterSettings DEFAULT = new TransporterSettings(Version.V1, Encoding.JSON);

    public static TransporterSettings of(Version version, Encoding encoding) {
        // For V1 with JSON this returns the same shared DEFAULT object on every call; any other
        // pair gets a new instance.
        return version == Version.V1 && encoding == Encoding.JSON
                ? DEFAULT
                : new TransporterSettings(version, encoding);
    }

    public static TransporterSettings ofNewestVersion(Encoding encoding) {
        return new TransporterSettings(Version.newest(), encoding);
    }

    /**
     * Versions are compared by declaration order, and each included version contributes JSON,
     * PRETTY_JSON and BINARY in that order. FAKE is never listed. For example, passing V2 yields
     * six settings: the three V1 entries, then the three V2 entries.
     */
    public static IList<TransporterSettings> ofAll(Version newestVersion) {
        final IListBuilder<TransporterSettings> builder = IListBuilder.of();

        if (Version.V1.ordinal() <= newestVersion.ordinal()) {
            builder.inject(of(Version.V1, Encoding.JSON))
                    .inject(of(Version.V1, Encoding.PRETTY_JSON))
                    .inject(of(Version.V1, Encoding.BINARY));
        }

        if (Version.V2.ordinal() <= newestVersion.ordinal()) {
            builder.inject(of(Version.V2, Encoding.JSON))
                    .inject(of(Version.V2, Encoding.PRETTY_JSON))
                    .inject(of(Version.V2, Encoding.BINARY));
        }

        if (Version.V9.ordinal() <= newestVersion.ordinal()) {
            builder.inject(of(Version.V9, Encoding.JSON))
                    .inject(of(Version.V9, Encoding.PRETTY_JSON))
                    .inject(of(Version.V9, Encoding.BINARY));
        }

        return builder.build();
    }

    @NotNull
    public final Version version;
    @NotNull
    public final Encoding encoding;

    /**
     * Supplies reference handlers rather than one handler, because a handler keeps identity-keyed
     * state about the objects already seen. Only withReferenceHandlerSupplier sets a non-default
     * value.
     */
    @NotNull
    public final Supplier<TransporterReferenceHandler> referenceHandlerSupplier;

    /**
     * Both constructors are private, so the factories and with methods are the only way to obtain
     * settings.
     */
    private TransporterSettings(Version version, Encoding encoding) {
        this(version, encoding, DEFAULT_REFERENCE_HANDLER_SUPPLIER);
    }

    private TransporterSettings(
            @NotNull Version version,
            @NotNull Encoding encoding,
            @NotNull Supplier<TransporterReferenceHandler> referenceHandlerSupplier) {
        this.version = version;
        this.encoding = encoding;
        this.referenceHandlerSupplier = referenceHandlerSupplier;
    }

    public TransporterSettings withVersion(Version version) {
        return new TransporterSettings(
                version,
                encoding,
                referenceHandlerSupplier);
    }

    public TransporterSettings withEncoding(Encoding encoding) {
        return new TransporterSettings(
                version,
                encoding,
                referenceHandlerSupplier);
    }


    public TransporterSettings withReferenceHandlerSupplier(
            @NotNull Supplier<TransporterReferenceHandler> referenceHandlerSupplier) {
        return new TransporterSettings(
                version,
                encoding,
                referenceHandlerSupplier);
    }

    @Override
    public String toString() {
        return "TransporterSettings{" +
                "version=" + version +
                ", encoding=" + encoding +
                '}';
    }
}
