/*
 * Seven days from Monday to Sunday, numbered 1 to 7 through of and value, each beamable under the
 * id in BEAM_INFO.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.sugar.SweetComparable;

public enum WeekDay //
        implements BeamableEnum, SweetComparable<WeekDay> {

  MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

  public static final BeamInfo<WeekDay> BEAM_INFO = //
          BeamInfo.ofEnum(WeekDay.class, 779, 3878);

  /**
   * Cached once, since values() builds a new array on every call.
   */
  private static final WeekDay[] allDays = values();

  public static WeekDay of(int dayOfWeek) {
    if (dayOfWeek < 1 || dayOfWeek > 7) {
      throw new IllegalArgumentException("Invalid value for DayOfWeek: " + dayOfWeek);
    }
    // of(1) gives MONDAY at index 0 and of(7) SUNDAY; value() undoes this.
    return allDays[dayOfWeek - 1];
  }

  public int value() {
    return ordinal() + 1;
  }

  @Override
  public BeamId beamId() { return BEAM_INFO.beamId(); }
}
