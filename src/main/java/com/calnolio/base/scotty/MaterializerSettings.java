/*
 * Immutable materialization settings holding a supplier of reference handlers; of() returns one
 * shared default that supplies a new DefaultMaterializerReferenceHandler on each call.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty._internal.DefaultMaterializerReferenceHandler;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class MaterializerSettings {

    private static final MaterializerSettings DEFAULT =
            new MaterializerSettings(DefaultMaterializerReferenceHandler::new);

    public static MaterializerSettings of() {
        return DEFAULT;
    }

    @NotNull
    public final Supplier<MaterializerReferenceHandler> referenceHandlerSupplier;

    private MaterializerSettings(
            @NotNull Supplier<MaterializerReferenceHandler> referenceHandlerSupplier) {
        this.referenceHandlerSupplier = referenceHandlerSupplier;
    }

    /**
     * Returns a fresh instance, so the shared DEFAULT is never altered; the supplier is stored as
     * given.
     */
    public MaterializerSettings referenceHandlerSupplier(Supplier<MaterializerReferenceHandler> supplier) {
        return new MaterializerSettings(
                supplier);
    }
}
