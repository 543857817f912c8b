/*
 * Holds a map from crypto hint to RSA-2048 public key, persists it encrypted, and serves it as a
 * Verifier.Lookup. write and read use the same nesting as the private-key store, typed, named,
 * encrypted and particle, but under their own typed key. The reader constructor and writeFields
 * handle the map with matching key and value codecs. Callers can test a hint with canHandle before
 * calling lookup, which turns a missing hint into UnknownCryptoHintException.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.SafeMaterializer;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Describes the stored structure of a store holding zero or more RSA public keys, keyed by crypto
 * hint.
 */
public final class PublicKey2048Store extends FacelessBeamableValue implements Verifier.Lookup {

  /**
   * No checks are attached here, unlike the private-key store, so validate imposes no constraint
   * on the map's contents.
   */
  public static final BeamInfo<PublicKey2048Store> BEAM_INFO =
      BeamInfo.of(PublicKey2048Store.class, 779, 2238);

  /**
   * This key must be identical in read and write, because the typed layer is created and opened
   * with it.
   */
  private static final int TYPED_TUNNEL_KEY = 0x09;

  private final IMap<Integer, PublicKey2048> keys;

  public static PublicKey2048Store of(final IMap<Integer, PublicKey2048> keys) {
    return new PublicKey2048Store(keys);
  }

  public static PublicKey2048Store read(
      @NotNull final RRandomAccessByteTunnel tunnel,
      @NotNull final String namespace,
      @NotNull final CryptoFactory.Lookup cryptoFactory)
      throws IOException {
    try (final RParticleTunnel particleTunnel =
            ParticleTunnels.read(
                EncryptedTunnels.read(
                    cryptoFactory,
                    NamedTunnels.read(
                        namespace, TypedTunnels.read(TYPED_TUNNEL_KEY, tunnel))));
        final SafeMaterializer materializer = Scotty.newMaterializer(particleTunnel)) {

      return materializer.materializeObjectGraph(PublicKey2048Store.class);
    }
  }

  private PublicKey2048Store(final IMap<Integer, PublicKey2048> keys) {
    this.keys = keys;
    BEAM_INFO.validate(this);
  }

  PublicKey2048Store(final BeamableObjectReader reader) throws IOException {
    super(reader);
    // The GenericReader array supplies one codec for the key type and one for the value type: an
    // int for each hint and a PublicKey2048 for each key. It must stay paired with the
    // GenericWriter array in writeFields.
    keys =
        reader.position("map")
            .readBeamable(
                IMap.class,
                new GenericReader[] {
                  ValueReader::readInt, v -> v.readBeamable(PublicKey2048.class)
                });
    reader.validate(this, BEAM_INFO);
  }

  static void writeFields(final PublicKey2048Store object, final ValueWriter writer)
      throws IOException {
    // writeIntObject writes the boxed Integer map keys, matching ValueReader::readInt on the
    // reading side. writeBeamable writes each PublicKey2048.
    writer.writeBeamable(
        object.keys, new GenericWriter[] {ValueWriter::writeIntObject, ValueWriter::writeBeamable});
  }

  /** Write the keys to the tunnel, encrypted with the supplied {@code cryptoFactory}. */
  public void write(
      @NotNull final WRandomAccessByteTunnel tunnel,
      @NotNull final String namespace,
      @NotNull final CryptoFactory cryptoFactory)
      throws IOException {
    try (final Transporter transporter =
        Scotty.newTransporter(
            TransporterSettings.Version.V1,
            TransporterSettings.Encoding.BINARY,
            ParticleTunnels.write(
                EncryptedTunnels.create(
                    cryptoFactory,
                    NamedTunnels.create(
                        namespace, TypedTunnels.create(TYPED_TUNNEL_KEY, tunnel)))))) {
      // Closing the transporter through try-with-resources ends the write even if beaming throws.
      transporter.beamObjectGraph(this);
    }
  }

  /** Is this exact crypto hint registered? */
  public boolean canHandle(final int cryptoHint) {
    // This is an exact match on the map key. For example, if only hint 5 is stored, canHandle(5)
    // is true and canHandle(6) is false.
    return keys.containsKey(cryptoHint);
  }

  @Override
  public Verifier lookup(final int cryptoHint) throws UnknownCryptoHintException {
    try {
      // keys.get signals an absent hint with NoSuchElementException rather than null, as the catch
      // relies on. That exception is translated so callers see the lookup contract's
      // UnknownCryptoHintException carrying the hint.
      return Verifier.ofRsa2048(keys.get(cryptoHint));
    } catch (final NoSuchElementException e) {
      throw new UnknownCryptoHintException(cryptoHint);
    }
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @NoSuperJava
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final PublicKey2048Store that = (PublicKey2048Store) o;
    // Equality and the hash depend only on the map, since it is the sole field.
    return keys.equals(that.keys);
  }

  @NoSuperJava
  @Override
  public int hashCode() {
    return Objects.hash(keys);
  }
}
