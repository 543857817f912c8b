package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.sugar.SweetComparable;
import com.calnolio.base.time._internal.TimeSugar;

/** Calendar month: Part of the Gregorian Calendar, between 1-12. */
public enum CalendarMonth implements BeamableEnum, SweetComparable<CalendarMonth> {
  JANUARY,
  FEBRUARY,
  MARCH,
  APRIL,
  MAY,
  JUNE,
  JULY,
  AUGUST,
  SEPTEMBER,
  OCTOBER,
  NOVEMBER,
  DECEMBER;

  public static final BeamInfo<CalendarMonth> BEAM_INFO =
      BeamInfo.ofEnum(CalendarMonth.class, 779, 3692);
  private static final CalendarMonth[] VALUES = values();

  /**
   * Unwraps int into calendar month.
   *
   * @param value is the month in number
   * @return calendar month representation of number.
   */
  public static CalendarMonth of(int value) {
    if (value < 1 || value > 12) {
      throw new IllegalArgumentException("Invalid month: " + value);
    }
    return VALUES[value - 1];
  }

  /**
   * Returns true if value is in range of month.
   *
   * @param value represents the month as number.
   * @return true if month is valid, false if not
   */
  public static boolean isValid(int value) {
    return value >= 1 && value <= 12;
  }

  /**
   * Returns number of days for the month.
   *
   * @return number of days month has.
   */
  public int days() {
    return TimeSugar.getLastDayOfMonth(value());
  }

  /** @return the month as number, starting with 1 for January. */
  public int value() {
    return ordinal() + 1;
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }
}
