/*
 * Creates and beams an RSA key pair of 2048 bits. ofRandom generates the pair through the JCA. It
 * stores the private key's encoded bytes as a PrivateKey2048 and the public key's encoded bytes as
 * a PublicKey2048. The reader constructor and writeBeam handle the two keys in the same order:
 * private first, then public. Equality covers both keys.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Objects;

import javax.security.auth.DestroyFailedException;

import org.jetbrains.annotations.NotNull;

public final class KeyPair2048 extends FacelessBeamableValue {

    public static final BeamInfo<KeyPair2048> BEAM_INFO = BeamInfo.of(KeyPair2048.class, 779, 2214);

    public static KeyPair2048 ofRandom() {
        try {
            // Every Java platform is required to support RSA key pair generation at 2048 bits, so
            // the NoSuchAlgorithmException branch below is treated as impossible.
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            KeyPair javaKeyPair = gen.generateKeyPair();
            PrivateKey privateKey2048 = javaKeyPair.getPrivate();
            // The bytes must be taken before destroy() is called on the JCA key.
            byte[] encoded = privateKey2048.getEncoded();
            PrivateKey2048 prK2048 = PrivateKey2048.of(encoded);
            try {
                // Destroyable's default destroy() throws DestroyFailedException, so on many
                // providers the JCA key object stays as it was.
                privateKey2048.destroy();
            } catch (DestroyFailedException ignored) {
            }
            java.security.PublicKey publicKey2048 = javaKeyPair.getPublic();
            byte[] pubKey2048Bytes = publicKey2048.getEncoded();
            // The public key bytes go into an IByteList. The private key goes in as a raw byte
            // array, because PrivateKey2048 takes a byte[].
            PublicKey2048 pK2048 = PublicKey2048.of(IByteList.of(pubKey2048Bytes));
            return new KeyPair2048(prK2048, pK2048);

        } catch (NoSuchAlgorithmException e) {
            throw new ShouldNeverHappenException(e);
        }
    }

    public final PrivateKey2048 privateKey;
    public final PublicKey2048 publicKey;


    private KeyPair2048(@NotNull PrivateKey2048 privateKey, @NotNull PublicKey2048 publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        BEAM_INFO.validate(this);
    }

    KeyPair2048(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Both keys are read from one positioned reader, in the order writeBeam wrote them.
        // Swapping the two lines would break reading of stored pairs.
        ValueReader breader = reader.position("privateKey");
        this.privateKey = breader.readBeamable(PrivateKey2048.class);
        this.publicKey = breader.readBeamable(PublicKey2048.class);
        reader.validate(this, BEAM_INFO);
    }


    //////////////////////////////////
    // Static Methods (friend-only)

    static void writeBeam(KeyPair2048 v, ValueWriter w) throws IOException {
        w.writeBeamable(v.privateKey)
                .writeBeamable(v.publicKey);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public boolean equals(Object o) {
        if(this == o)
            return true;
        // The class is final, so instanceof matches only KeyPair2048.
        if(!(o instanceof KeyPair2048))
            return false;
        KeyPair2048 v = (KeyPair2048) o;
        if(!Objects.equals(this.privateKey, v.privateKey))
            return false;
        if(!Objects.equals(this.publicKey, v.publicKey))
            return false;
        return true;
    }

    @Override public int hashCode() {
        return Objects.hash(this.privateKey, this.publicKey);
    }
}
