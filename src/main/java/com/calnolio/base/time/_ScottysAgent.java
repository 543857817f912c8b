/*
 * Maps beam ids owned by 779 to a BeamableDef for each time type in this package.
 * getManagedBeamIds announces the ids. load answers one id at a time by splitting it into owner
 * and type number and building the matching definition. Each listed id has a case in load, so the
 * two must change together when a type is added or removed.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.superjava.EnhancedBySuperJava;
import com.calnolio.base.time._internal.AbstractDuration;
import com.calnolio.base.time._internal.AbstractLocalTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EnhancedBySuperJava
public final class _ScottysAgent implements ScottysAgent {

  /**
   * All seventeen ids share owner 779; their type numbers are the ones load switches on, in a
   * different order.
   */
  @Override
  public long @NotNull [] getManagedBeamIds() {
    return new long[] {
      ScottysAgent.beamId(779, 5929),
      ScottysAgent.beamId(779, 3695),
      ScottysAgent.beamId(779, 5930),
      ScottysAgent.beamId(779, 3133),
      ScottysAgent.beamId(779, 3131),
      ScottysAgent.beamId(779, 5927),
      ScottysAgent.beamId(779, 5928),
      ScottysAgent.beamId(779, 5931),
      ScottysAgent.beamId(779, 5932),
      ScottysAgent.beamId(779, 3690),
      ScottysAgent.beamId(779, 5909),
      ScottysAgent.beamId(779, 4037),
      ScottysAgent.beamId(779, 3691),
      ScottysAgent.beamId(779, 3692),
      ScottysAgent.beamId(779, 3697),
      ScottysAgent.beamId(779, 3878),
      ScottysAgent.beamId(779, 4206)
    };
  }

  /**
   * Each case builds its definition by chaining calls on what ScottysAgent.register returns, and
   * the end of the chain is what gets returned.
   */
  @Override
  @Nullable
  public BeamableDef<?> load(final long beamId) {
    // The two parts are read as owner, then type number, the same order in which beamId(779,
    // typeId) takes them above.
    int[] ids = ScottysAgent.splitBeamId(beamId);
    int owner = ids[0];
    int typeId = ids[1];
    if (owner == 779) {
      switch (typeId) {
        case 3131:
          // Most types pair a base representation with a superclass id and a reader and writer;
          // LocalDate and Year use Types.INT, the others Types.STRING.
          return ScottysAgent.register(LocalDate.BEAM_INFO, Types.INT, "LocalDate").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(LocalDate::new).
                  write(LocalDate::write);
        case 3133:
          return ScottysAgent.register(InstantInMillis.BEAM_INFO, Types.STRING, "InstantInMillis").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(InstantInMillis::new).
                  write(InstantInMillis::write);
        case 3690:
          // MonthOfYear has Period as its superclass and writes through Period::writePeriod rather
          // than a writer of its own.
          return ScottysAgent.register(MonthOfYear.BEAM_INFO, Types.STRING, "MonthOfYear").
                  superClass(Period.BEAM_INFO.beamId()).
                  read(MonthOfYear::new).
                  write(Period::writePeriod);
        case 3691:
          return ScottysAgent.register(DayOfMonth.BEAM_INFO, Types.STRING, "DayOfMonth").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(DayOfMonth::new).
                  write(DayOfMonth::write);
        case 3692:
          // CalendarMonth, like WeekDay below, is registered with only its BEAM_INFO and name,
          // without a representation, superclass, reader or writer.
          return ScottysAgent.register(CalendarMonth.BEAM_INFO, "CalendarMonth");
        case 3695:
          // Both duration types read through a static read method rather than a constructor, and
          // both extend AbstractDuration.
          return ScottysAgent.register(DurationInMillis.BEAM_INFO, Types.STRING, "DurationInMillis").
                  superClass(AbstractDuration.BEAM_INFO.beamId()).
                  read(DurationInMillis::read).
                  write(DurationInMillis::write);
        case 3697:
          // MonthOfYearInterval declares two fields, first and last, both of MonthOfYear's type,
          // and extends FacelessBeamableValue.
          return ScottysAgent.register(MonthOfYearInterval.BEAM_INFO, "MonthOfYearInterval").
                  field(0, "first", MonthOfYear.BEAM_INFO.type).
                  field(0, "last", MonthOfYear.BEAM_INFO.type).
                  superClass(FacelessBeamableValue.BEAM_INFO.beamId()).
                  read(MonthOfYearInterval::new).
                  write(MonthOfYearInterval::write);
        case 3878:
          // 3878 is the type number given to WeekDay.BEAM_INFO, so this case serves that enum.
          return ScottysAgent.register(WeekDay.BEAM_INFO, "WeekDay");
        case 4037:
          return ScottysAgent.register(WeekOfYear.BEAM_INFO, Types.STRING, "WeekOfYear").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(WeekOfYear::new).
                  write(WeekOfYear::writeWeekOfYear);
        case 4206:
          return ScottysAgent.register(Year.BEAM_INFO, Types.INT, "Year").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(Year::new).
                  write(Year::writeYear);
        case 5909:
          // Period gets only a superclass here, with no reader or writer of its own.
          return ScottysAgent.register(Period.BEAM_INFO, "Period").
                  superClass(BeamableParticle.BEAM_INFO.beamId());
        case 5927:
          return ScottysAgent.register(LocalDateTime.BEAM_INFO, Types.STRING, "LocalDateTime").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(LocalDateTime::new).
                  write(LocalDateTime::write);
        case 5928:
          return ScottysAgent.register(LocalDateTimeInMillis.BEAM_INFO, Types.STRING, "LocalDateTimeInMillis").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(LocalDateTimeInMillis::new).
                  write(LocalDateTimeInMillis::write);
        case 5929:
          return ScottysAgent.register(Duration.BEAM_INFO, Types.STRING, "Duration").
                  superClass(AbstractDuration.BEAM_INFO.beamId()).
                  read(Duration::read).
                  write(Duration::write);
        case 5930:
          return ScottysAgent.register(Instant.BEAM_INFO, Types.STRING, "Instant").
                  superClass(BeamableParticle.BEAM_INFO.beamId()).
                  read(Instant::new).
                  write(Instant::write);
        case 5931:
          // LocalTime and LocalTimeInMillis share AbstractLocalTime as their superclass.
          return ScottysAgent.register(LocalTime.BEAM_INFO, Types.STRING, "LocalTime").
                  superClass(AbstractLocalTime.BEAM_INFO.beamId()).
                  read(LocalTime::new).
                  write(LocalTime::write);
        case 5932:
          return ScottysAgent.register(LocalTimeInMillis.BEAM_INFO, Types.STRING, "LocalTimeInMillis").
                  superClass(AbstractLocalTime.BEAM_INFO.beamId()).
                  read(LocalTimeInMillis::new).
                  write(LocalTimeInMillis::write);
      }
    }
    // Reached for any owner other than 779 and for type numbers with no case above.
    return null;
  }
}
