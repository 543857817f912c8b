package com.calnolio.base.io.resource;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.Uri;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.sugar.IoBiConsumer;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles {@code Uris} referring to the abstract Ydk resource file system
 * in other words, transient read-only data coming with the libraries used.
 */
public final class ResourceTunnels {

    private ResourceTunnels() {}

    /**
     * Interface method to read a resource.
     * This method is supposed to be used by ResourceLoader plugins only.
     *
     * @param opener              an opener function, mapping internal paths to resource InputStreams
     * @param internalResourcePath the internal path to read from
     * @return a new RByteTunnel
     */
    public static RByteTunnel read(Function<String, InputStream> opener, String internalResourcePath)
            throws OpenTunnelFailedException {
        final String debugInfo = "resource '" + internalResourcePath + "'";
        InputStream is = opener.apply(internalResourcePath);
        if (is == null)
            throw new OpenTunnelFailedException(new IOException("resource not found"), debugInfo);
        return JdkIoBridge.asYdkRByteTunnel(is, debugInfo);
    }

    /**
     * Read the resource at the transcoded path from every loader that grants reading it.
     *
     * @param transcoder maps each loader id to the internal path to read
     * @param user callback to accept this data
     * @throws IOException on any read problems
     */
    public static void readAll(Function<String, String> transcoder, IoBiConsumer<String, RByteTunnel> user)
            throws IOException {
        for (RMap.Entry<String, ResourceLoader> scopedOpener : ResourceLoader.loaders) {
            final String resourceId = scopedOpener.key();
            final ResourceLoader resource = scopedOpener.value();
            final String internalResourcePath = transcoder.apply(resourceId);
            if (resource.grantsRead(internalResourcePath)) {
                final InputStream is = resource.opener.apply(internalResourcePath);
                if (is != null) {  // skip loaders without this resource
                    try (final RByteTunnel resourceIn = JdkIoBridge.asYdkRByteTunnel(is, "resource '" + internalResourcePath + "'")) {
                        user.accept(resourceId, resourceIn);
                    }
                }
            }
        }
    }

    @NotNull
    public static RByteTunnel read(@NotNull Uri uri) throws IOException {
        Checks.checkArgument(uri.isResource());
        try {
            @Nullable final String resourceId = uri.authority();
            final String internalResourcePath = uri.path();
            final ResourceLoader resource = ResourceLoader.loaders.get(resourceId);
            if (resource.grantsRead(internalResourcePath)) {
                return read(resource.opener, internalResourcePath);
            }
            throw new IOException("no permission to read " + uri);
        } catch (IllegalArgumentException | NoSuchElementException e) {
            throw new IOException("no resource loader found for " + uri, e);
        }
    }
}
