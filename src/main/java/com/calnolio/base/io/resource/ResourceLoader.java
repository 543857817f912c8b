package com.calnolio.base.io.resource;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.IMapBuilder;

import java.io.InputStream;
import java.util.ServiceLoader;
import java.util.function.Function;

public abstract class ResourceLoader {

    // all loaders found via ServiceLoader, keyed by their id
    static final IMap<String, ResourceLoader> loaders;

    static {
        ServiceLoader<ResourceLoader> serviceLoader = ServiceLoader.load(ResourceLoader.class);
        final IMapBuilder<String, ResourceLoader> loadersBuilder = IMapBuilder.of();
        serviceLoader.forEach(l -> loadersBuilder.inject(l.scheme, l));
        loaders = loadersBuilder.build();
    }

    final Function<String, InputStream> opener;

    private final String scheme;

    protected ResourceLoader(String scheme, Function<String, InputStream> opener) {
        this.scheme = scheme;
        this.opener = opener;
    }

    /**
     * Optionally grant the caller permission to read a resource.
     *
     * To restrict reading override this method.
     *
     * @param path The resource file path.
     * @return true to grant read permission, false to deny
     */
    protected boolean grantsRead(String path) {
        return true;  // by default all resources are public
    }
}
