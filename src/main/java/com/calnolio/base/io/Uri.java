/*
 * An immutable URI value that keeps its original string and a java.net.URI parsed from it at
 * construction, rejecting strings that fail to parse or lack a scheme. Accessors read scheme,
 * authority, path and file extension from the parsed form, with OrNull, has and strict variants
 * for the optional parts. Only the string is beamed: write emits it, and the reader constructor
 * reads it back and parses it again. Equality, hashing, toString and the CharSequence view all use
 * the string.
 */
package com.calnolio.base.io;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.string.SweetCharSequence;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Uri extends BeamableParticle implements SweetCharSequence {
    public static final BeamInfo<Uri> BEAM_INFO = BeamInfo.ofParticle(Uri.class, 779, 4663);
    @NotNull
    public final String value;
    /**
     * Transient and never written; both constructors rebuild it from value through parse.
     */
    private final transient URI uri;

    @NotNull
    public static Uri of(@NotNull String value) {
        return new Uri(value);
    }

    @NotNull
    public static Uri ofResource(@NotNull String path, @NotNull String name) {
        return of("res://" + path + "/" + name);
    }

    private Uri(@NotNull String value) {
        this.value = value;
        // Parsing here makes a bad string fail at creation with IllegalArgumentException, so every
        // instance has a non-null scheme.
        this.uri = this.parse();
    }

    Uri(BeamableParticleReader reader) throws IOException {
        this.value = reader.readString();
        this.uri = this.parse();
    }

    /**
     * Must stay in step with the reader constructor, which reads exactly this one string.
     */
    static void write(Uri uri, BeamableParticleWriter writer) throws IOException {
        writer.writeString(uri.value);
    }

    private URI parse() {
        try {
            URI result = new URI(this.value);
            if (result.getScheme() == null) {
                throw new IllegalArgumentException("undefined scheme not supported, value was " + this.value);
            }
            return result;
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @NotNull
    public String scheme() {
        // Never null, because parse rejects values without a scheme.
        return this.uri.getScheme();
    }

    @Nullable
    public String authorityOrNull() {
        return this.uri.getAuthority();
    }

    public boolean hasAuthority() {
        return this.authorityOrNull() != null;
    }

    @NotNull
    public String authority() {
        String authority = this.authorityOrNull();
        Checks.checkStateNotNull(authority);
        return authority;
    }

    @Nullable
    public String pathOrNull() {
        return this.uri.getPath();
    }

    public boolean hasPath() {
        return this.pathOrNull() != null;
    }

    @NotNull
    public String path() {
        String path = this.pathOrNull();
        Checks.checkStateNotNull(path);
        return path;
    }

    public boolean isFile() {
        return "file".equals(this.scheme());
    }

    public boolean isResource() {
        return "res".equals(this.scheme());
    }

    @Nullable
    public String fileExtensionOrNull() {
        // Opaque URIs such as "mailto:x" have a null path here, so they yield null.
        String path = this.uri.getPath();
        if (path != null && !path.isEmpty()) {
            int i = path.lastIndexOf('/');
            if (i != -1) {
                // Keeps the slash and drops directories, so a dot in a directory name is ignored:
                // "/dir.d/file" becomes "/file" and gives null.
                path = path.substring(i);
            }

            if (path.contains(".")) {
                // Takes the text after the last dot: "/dir/a.tar.gz" gives "gz", and a trailing
                // dot as in "/a." gives the empty string, not null.
                return path.substring(path.lastIndexOf('.') + 1);
            }
        }

        return null;
    }

    public boolean hasFileExtension() {
        return this.fileExtensionOrNull() != null;
    }

    @NotNull
    public String fileExtension() {
        String fileExtension = this.fileExtensionOrNull();
        Checks.checkStateNotNull(fileExtension);
        return fileExtension;
    }

    @Override
    public int length() {
        return this.value.length();
    }

    @Override
    public char charAt(int index) {
        return this.value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int startIncl, int endExcl) {
        return this.value.subSequence(startIncl, endExcl);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    public String toString() {
        return this.value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            Uri uri = (Uri) o;
            // Compares raw text only, so two strings that denote the same resource but are spelled
            // differently are unequal.
            return this.value.equals(uri.value);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Objects.hash(new Object[]{this.value});
    }
}
