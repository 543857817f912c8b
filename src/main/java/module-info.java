/**
 * Declares the com.calnolio.base module: which packages it exposes, which services it looks up,
 * and which ScottysAgent implementations it supplies. Only the listed packages are readable by
 * other modules, so the _internal packages stay hidden while their agents can still be loaded as
 * service providers. The annotation and lombok dependencies are needed at compile time only.
 */
module com.calnolio.base {

    // For `@Nullable`
    requires static org.jetbrains.annotations;
    // requires static makes lombok needed at compile time but optional at run time.
    requires static lombok;

    // A package left out of this list cannot be used by other modules, even when its classes are
    // public.
    exports com.calnolio.base.collection;
    exports com.calnolio.base.collection.iterate;
    exports com.calnolio.base.collection.map;
    exports com.calnolio.base.collection.list;
    exports com.calnolio.base.collection.listset;
    exports com.calnolio.base.collection.set;
    exports com.calnolio.base.collection.solo;
    exports com.calnolio.base.collection.sugar;
    exports com.calnolio.base.collection.tree;
    exports com.calnolio.base.collection.tree.project;
    exports com.calnolio.base.collection.iterate.underthehood;
    exports com.calnolio.base.crypto;
    exports com.calnolio.base.scotty;
    exports com.calnolio.base.scotty.tool;
    exports com.calnolio.base.scotty.underthehood;
    // Qualified export: only com.calnolio.objectbase may use this package, and every other module
    // is refused access.
    exports com.calnolio.base.scotty.underthehood.objectbase to com.calnolio.objectbase;
    exports com.calnolio.base.io;
    exports com.calnolio.base.io.base64;
    exports com.calnolio.base.io.buffered;
    exports com.calnolio.base.io.bytes;
    exports com.calnolio.base.io.encrypted;
    exports com.calnolio.base.io.entry;
    exports com.calnolio.base.io.gzip;
    exports com.calnolio.base.io.map;
    exports com.calnolio.base.io.named;
    exports com.calnolio.base.io.particle;
    exports com.calnolio.base.io.pipe;
    exports com.calnolio.base.io.ram;
    exports com.calnolio.base.io.resource;
    exports com.calnolio.base.io.sequence;
    exports com.calnolio.base.io.signed;
    exports com.calnolio.base.io.typed;
    exports com.calnolio.base.io.zip;
    exports com.calnolio.base.io.sugar;
    exports com.calnolio.base.misc;
    exports com.calnolio.base.numeric;
    exports com.calnolio.base.sugar;
    exports com.calnolio.base.sugar.function;
    exports com.calnolio.base.superjava;
    exports com.calnolio.base.string;
    exports com.calnolio.base.time;

    // Each uses line lets code in this module look up implementations of that interface through
    // ServiceLoader. Without it, such a lookup fails at run time.
    uses com.calnolio.base.scotty.underthehood.ScottysAgent;
    uses com.calnolio.base.io.resource.ResourceLoader;
    uses com.calnolio.base.sugar.EventQueue;

    // Each listed class is registered as a ScottysAgent provider for ServiceLoader, and a new
    // agent class is not found unless it is added here. Providers in packages that are not
    // exported, such as the _internal ones, still load, because the service loader creates them
    // directly. Each one needs a public no-argument constructor or a public static provider
    // method.
    provides com.calnolio.base.scotty.underthehood.ScottysAgent with

            com.calnolio.base.collection._internal._ScottysAgent,
            com.calnolio.base.collection.list._ScottysAgent,
            com.calnolio.base.collection.list._internal._boolean._ScottysAgent,
            com.calnolio.base.collection.list._internal._byte._ScottysAgent,
            com.calnolio.base.collection.list._internal._double._ScottysAgent,
            com.calnolio.base.collection.list._internal._int._ScottysAgent,
            com.calnolio.base.collection.list._internal._long._ScottysAgent,
            com.calnolio.base.collection.list._internal._object._ScottysAgent,
            com.calnolio.base.collection.listset._ScottysAgent,
            com.calnolio.base.collection.listset._internal._ScottysAgent,
            com.calnolio.base.collection.map._ScottysAgent,
            com.calnolio.base.collection.map._internal._ScottysAgent,
            com.calnolio.base.collection.set._ScottysAgent,
            com.calnolio.base.collection.set._internal._ScottysAgent,
            com.calnolio.base.collection.solo._ScottysAgent,
            com.calnolio.base.collection.solo._internal._ScottysAgent,
            com.calnolio.base.collection.tree._ScottysAgent,
            com.calnolio.base.collection.tree._internal._ScottysAgent,
            com.calnolio.base.crypto._ScottysAgent,
            com.calnolio.base.crypto._internal._ScottysAgent,
            com.calnolio.base.io._ScottysAgent,
            com.calnolio.base.io.map._internal._ScottysAgent,
            com.calnolio.base.misc._ScottysAgent,
            com.calnolio.base.misc._internal._ScottysAgent,
            com.calnolio.base.numeric._internal._ScottysAgent,
            com.calnolio.base.numeric._ScottysAgent,
            com.calnolio.base.scotty._ScottysAgent,
            com.calnolio.base.scotty.underthehood._ScottysAgent,
            com.calnolio.base.scotty.underthehood.objectbase._ScottysAgent,
            com.calnolio.base.string._ScottysAgent,
            com.calnolio.base.string._internal._ScottysAgent,
            com.calnolio.base.time._ScottysAgent,
            com.calnolio.base.time._internal._ScottysAgent;
}
