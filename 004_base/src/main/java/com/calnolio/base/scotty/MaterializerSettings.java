package com.calnolio.base.scotty;

import com.calnolio.base.scotty._internal.DefaultMaterializerReferenceHandler;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * {@link MaterializerReferenceHandler} related stuff
 */
public final class MaterializerSettings {

    public static MaterializerSettings of() {
        return DEFAULT;
    }

    /**
     * @param referenceHandlerSupplier a supplier that creates a new {@link MaterializerReferenceHandler} instance
     * @return a new instance with the given change
     */
    public MaterializerSettings referenceHandlerSupplier(Supplier<MaterializerReferenceHandler> referenceHandlerSupplier) {
        return new MaterializerSettings(referenceHandlerSupplier);
    }

    private static final MaterializerSettings DEFAULT =
            new MaterializerSettings(DefaultMaterializerReferenceHandler::new);

    @NotNull
    public final Supplier<MaterializerReferenceHandler> referenceHandlerSupplier;

    private MaterializerSettings(@NotNull Supplier<MaterializerReferenceHandler> referenceHandlerSupplier) {
        this.referenceHandlerSupplier = referenceHandlerSupplier;
    }
}
