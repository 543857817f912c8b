/*
 * Lets materialization register beamables under integer ids and later fetch them by id.
 */
package com.calnolio.base.scotty;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface MaterializerReferenceHandler {

    void injectBeamable(@NotNull Beamable beamable, int id) throws IOException;

    @NotNull
    <T> T get(int id) throws IOException;

}
