package com.calnolio.base.scotty.underthehood;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Writes a value to a {@link ValueWriter}.
 */
public interface GenericWriter<T> {

  void write(ValueWriter writer, @Nullable T value) throws IOException;

}
