package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a value from a {@link ValueReader}.
 */
@FunctionalInterface
public interface GenericReader<T> {

  @NotNull T read(ValueReader reader) throws IOException;

}
