/*
 * An immutable pair of a date and a nanosecond time of day, formatted as the two parts joined by T
 * and followed by Z. Equality and hash code both use the two parts.
 */
package com.calnolio.base.time;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * An instant (UTC) down to the nanosecond, format "yyyy-MM-dd'T'HH:mm:ss.nnnnnnnnn'Z'".
 */
public final class InstantInNanos {

  private final @NotNull LocalDate localDate;

  private final @NotNull LocalTimeInNanos localTimeInNanos;

  InstantInNanos(@NotNull LocalDate localDate, @NotNull LocalTimeInNanos localTimeInNanos) {
    this.localDate = localDate;
    this.localTimeInNanos = localTimeInNanos;
  }

  @Override
  public @NotNull String toString() {
    // The date and time formats come from each part's own toString.
    return localDate + "T" + localTimeInNanos + "Z";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    InstantInNanos instantInNanos = (InstantInNanos) o;
    // Equal only when both the date and the time are equal, which matches the fields hashed below.
    return localDate.equals(instantInNanos.localDate) && localTimeInNanos.equals(instantInNanos.localTimeInNanos);
  }

  @Override
  public int hashCode() {
    return Objects.hash(localDate, localTimeInNanos);
  }
}
