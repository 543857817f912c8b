/*
 * Stores a password as a Secret that holds the characters converted to bytes. It never keeps the
 * char array itself. toPlainText reverses the conversion to give the characters back. The
 * BEAM_INFO has no extra check. Equality and hashing delegate entirely to the Secret.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class Password extends FacelessBeamableValue {

    //////////////
    // Constants

    public static final BeamInfo<Password> BEAM_INFO = BeamInfo.of(Password.class, 779, 2297);


    /////////////////////
    // Static Interface

    public static Password of(/*mutable*/ char @NotNull [] pw) {
        // The array is marked mutable because InternalIOSugar.charToByteArray receives it, with
        // flag true, during construction.
        return new Password(pw);
    }


    /////////////////////
    // Data Members

    private final Secret secret;


    /////////////////////////
    // Ctors, Initializers

    private Password(/*mutable*/ char @NotNull [] pw) {
        this.secret = Secret.of(InternalIOSugar.charToByteArray(pw, true));
        BEAM_INFO.validate(this);
    }

    Password(BeamableObjectReader reader) throws IOException {
        super(reader);
        // The only beamed field is the Secret, which matches writeBeam.
        this.secret = reader.position("secret").readBeamable(Secret.class);
        reader.validate(this, BEAM_INFO);
    }


    //////////////////////////////////
    // Static Methods (friend-only)

    static void writeBeam(Password v, ValueWriter w) throws IOException {
        w.writeBeamable(v.secret);
    }


    /////////////////////
    // Implementation

    public /*mutable*/ ClearableCharArray toPlainText() {
        // Order of steps: decrypt the secret into a ClearableByteArray, convert it to a fresh char
        // array, and wrap that array for the caller.
        try(ClearableByteArray plainText = this.secret.toPlainText()) {
            return new ClearableCharArray(InternalIOSugar.byteToCharArray(plainText.array(), false));
        } catch(IOException e) {
            // Any IOException from decoding the Secret becomes a ShouldNeverHappenException, so
            // callers see no checked exception.
            throw new ShouldNeverHappenException(e);
        }
        // try-with-resources clears the plain text bytes
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        Password that = (Password) o;
        // Two passwords are equal exactly when their Secret objects are equal, as Secret.equals
        // defines it.
        return Objects.equals(this.secret, that.secret);
    }

    @Override public int hashCode() {
        return Objects.hash(this.secret);
    }
}
