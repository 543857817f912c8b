/*
 * Immutable holder of raw signature bytes. The array is cloned on entry and on toByteArray, so no
 * caller can change the stored bytes, and equality and hashing compare the contents.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.superjava.DeeplyImmutable;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class Signature implements DeeplyImmutable {

    public static Signature of(@NotNull byte[] bytes) {
        return new Signature(bytes);
    }

    private final byte[] bytes;

    private Signature(@NotNull byte[] bytes) {
        this.bytes = bytes.clone();
    }

    @SuppressWarnings("unused")
    public int length() {
        return bytes.length;
    }

    @SuppressWarnings("unused")
    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Signature signature = (Signature) obj;
        return Arrays.equals(bytes, signature.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
