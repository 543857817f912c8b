/*
 * Wraps a dot-separated qualified id: validation splits the value on '.' and requires every part
 * to pass Id.isValid, and ids() turns the same parts into Id objects on its first call and keeps
 * them in a transient cache.
 */
package com.calnolio.base.string;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.string._internal.AbstractSweetCharSequence;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Qid extends AbstractSweetCharSequence {

  public static final BeamInfo<Qid> BEAM_INFO = BeamInfo.ofParticle(Qid.class, 779, 4881)

      .check(it -> validationError(it.value))

      .build();

  public static Qid of(@NotNull String qid) {
    return new Qid(qid);
  }

  // lazily built from the value
  private transient @Nullable IList<Id> idCache;

  private Qid(@NotNull String value) {
    super(value);
    BEAM_INFO.validate(this);
  }

  @SuppressWarnings({"unused", "this-escape"})
  Qid(BeamableParticleReader in) throws IOException {
    super(in);
    // The stream constructor runs the same check, so deserialized values obey the same dot rule.
    in.validate(this, BEAM_INFO);
  }

  @SuppressWarnings({"unused", "MethodMayBeStatic", "RedundantThrows"})
  static void write(Qid self, BeamableParticleWriter builder) throws IOException {
    AbstractSweetCharSequence.$write(builder, self);
  }

  public static boolean isValid(String value) {
    return validationError(value) == null;
  }

  public IList<Id> ids() {
    // Built once per instance; later calls return the same list. Since the value was validated,
    // each Id.of call here gets a valid part.
    if (idCache == null) {
      //noinspection ConstantConditions
      idCache = IList.ofAll(split('.').map(Id::of));
    }

    return idCache;
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @Nullable
  private static String validationError(String value) {
    if (value == null) {
      return "null not allowed";
    }

    int len = value.length();

    if (len == 0) {
      return "empty not allowed";
    }

    // Strings.split keeps empty parts, so "a..b", ".a" and "a." fail because an empty part is not
    // a valid Id; "a.b" yields "a" and "b".
    IList<String> ids = Strings.split(value, '.');
    assert ids.isPresent();

    //noinspection ConstantConditions
    for (String id : ids) {
      if (!Id.isValid(id)) {
        return "invalid id in qid " + value + ", id was " + id;
      }
    }

    return null;
  }

}
