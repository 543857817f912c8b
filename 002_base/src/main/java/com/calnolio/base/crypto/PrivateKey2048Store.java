/*
 * Persists a single RSA private key together with its non-zero crypto hint as an encrypted object
 * graph. write wraps the target tunnel in four layers: typed, named, encrypted, then particle. A
 * transporter beams this object into the outermost layer. read builds the same chain in the same
 * order over a read tunnel and materializes the object again. The reader constructor and
 * writeFields must handle the fields in the same order, and both construction paths run the
 * BEAM_INFO check once the fields are set.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.SafeMaterializer;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the stored structure of a store holding a single RSA private key.
 */
public final class PrivateKey2048Store extends DeeplyImmutableBeamableValue {

  /**
   * The attached check returns an error message only when cryptoHint is 0, so a store built with
   * hint 0 fails validation whether it comes from of or from a stream.
   */
  public static final BeamInfo<PrivateKey2048Store> BEAM_INFO =
      BeamInfo.of(PrivateKey2048Store.class, 779, 2241)
          .check(p -> p.cryptoHint != 0 ? null : "cryptoHint must not be 0")
          .build();

  /**
   * read and write both pass this key to TypedTunnels, so changing it on one side only makes
   * existing stores unreadable.
   */
  private static final int TYPED_TUNNEL_KEY = 0x0f;

  public final PrivateKey2048 privateKey;

  public final int cryptoHint;

  public static PrivateKey2048Store of(final PrivateKey2048 privateKey, final int cryptoHint) {
    return new PrivateKey2048Store(privateKey, cryptoHint);
  }

  public static PrivateKey2048Store read(
      @NotNull final RRandomAccessByteTunnel tunnel,
      @NotNull final String namespace,
      @NotNull final CryptoFactory.Lookup cryptoFactory)
      throws IOException {
    // Layers are unwrapped from the innermost outward: typed, named, then decrypted through the
    // factory lookup, then split into particles. This mirrors the wrapping order in write.
    try (final RParticleTunnel particleTunnel =
            ParticleTunnels.read(
                EncryptedTunnels.read(
                    cryptoFactory,
                    NamedTunnels.read(
                        namespace, TypedTunnels.read(TYPED_TUNNEL_KEY, tunnel))));
        final SafeMaterializer materializer = Scotty.newMaterializer(particleTunnel)) {

      // Try-with-resources closes the materializer before the particle tunnel, which is the
      // reverse of their opening order.
      return materializer.materializeObjectGraph(PrivateKey2048Store.class);
    }
  }

  private PrivateKey2048Store(final PrivateKey2048 privateKey, final int cryptoHint) {
    this.privateKey = privateKey;
    this.cryptoHint = cryptoHint;
    // Validation runs only after both fields are assigned, because the check reads cryptoHint from
    // the finished object.
    BEAM_INFO.validate(this);
  }

  PrivateKey2048Store(final BeamableObjectReader reader) throws IOException {
    super(reader);
    // Fields are read in the order writeFields writes them, private key first and then the int
    // hint. Swapping either side misaligns the stream.
    final ValueReader valueReader = reader.position("privateKey");
    privateKey = valueReader.readBeamable(PrivateKey2048.class);
    cryptoHint = valueReader.readInt();
    reader.validate(this, BEAM_INFO);
  }

  static void writeFields(final PrivateKey2048Store object, final ValueWriter writer)
      throws IOException {
    // This write order is the contract that the reader constructor depends on.
    writer.writeBeamable(object.privateKey).writeInt(object.cryptoHint);
  }

  /** Write the store to the tunnel, encrypted with the supplied {@code cryptoFactory}. */
  public void write(
      @NotNull final WRandomAccessByteTunnel tunnel,
      @NotNull final String namespace,
      @NotNull final CryptoFactory cryptoFactory)
      throws IOException {
    try (final Transporter transporter =
        Scotty.newTransporter(
            TransporterSettings.Version.V9,
            TransporterSettings.Encoding.BINARY,
            ParticleTunnels.write(
                EncryptedTunnels.create(
                    cryptoFactory,
                    NamedTunnels.create(
                        namespace, TypedTunnels.create(TYPED_TUNNEL_KEY, tunnel)))))) {
      // The whole graph, including the nested PrivateKey2048, is beamed through the wrapped
      // tunnel. Closing the transporter ends the write.
      transporter.beamObjectGraph(this);
    }
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final PrivateKey2048Store that = (PrivateKey2048Store) o;
    // Objects.equals tolerates a null privateKey, and hashCode hashes the same two fields, so the
    // two methods stay consistent.
    return cryptoHint == that.cryptoHint && Objects.equals(privateKey, that.privateKey);
  }

  @Override
  public int hashCode() {
    return Objects.hash(privateKey, cryptoHint);
  }
}
