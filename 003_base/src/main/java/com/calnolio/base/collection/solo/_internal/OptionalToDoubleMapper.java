/*
 * Exposes a double that follows an optional source: mapper picks an RDouble for a present value
 * and defaultValue stands in when the source is empty. d() subscribes to the source and picks the
 * first RDouble, each source change swaps the watched RDouble through update, and e() removes both
 * registrations.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.collection.solo.ROptional;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"Convert2Diamond", "CodeBlock2Expr"})
public final class OptionalToDoubleMapper<@Nullable E>
extends b
implements Consumer<OptionalChangeEvent<E>> {
  private final @NotNull ROptional<@Nullable E> source;
  // The watched RDouble while active; null before d() and after e(), when f() computes the value
  // directly.
  private @Nullable RDouble current;
  private final @NotNull Function<@Nullable E, @NotNull RDouble> mapper;
  private final RDouble defaultValue;
  
  public OptionalToDoubleMapper(
    @NotNull final ROptional<@Nullable E> source
    , @NotNull final Function<@NotNull E, @NotNull RDouble> mapper
    , final RDouble defaultValue
  ) {
    super(source);
    this.source = source;
    this.mapper = mapper;
    this.defaultValue = defaultValue;
  }
  
  @Override
  public void accept(final OptionalChangeEvent<E> event) {
    update(event.newValueOrNull()); 
  }
  
  @Override
  void d() {
    source.onChanged(this);
    update(source.getOrNull());
  }
  @Override
  void e() {
    source.offChanged(this);
    if (current != null) {
      current.offInvalid(this);
      current = null;
    }
  }
  @Override
  @NotNull Double f() {
    // With no watched RDouble, the source value is mapped on the spot, registering no listeners.
    if (current != null) return current.get();
    final E value = source.getOrNull();
    return (value == null)
      ? defaultValue.get()
      : mapper.apply(value).get();
  }
  private void update(@Nullable final E newX) {
    // Detaches from the old RDouble before replacing it, otherwise its registration would outlive
    // the reference to it.
    if (current != null) current.offInvalid(this); 
    current = (newX == null) 
      ? defaultValue 
      : mapper.apply(newX);
    current.onInvalid(this);
    handleInvalidated();
  }
}
