/*
 * Holds a beamable type's identity (class, vendor id, class id, kind and an optional exported
 * BeamInfo) plus optional restrictions, added-field defaults, renames and converters. Subclasses
 * read those collections through the accessors, which return empty collections when a field is
 * null, so callers never get null. The short constructor leaves every collection null, and the
 * long one takes them all.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Legacy;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InternalBeamInfo<T extends Beamable> {

  public enum Kind {
    NON_ABSTRACT_CLASS,
    ABSTRACT_CLASS,
    PARTICLE,
    ENUM,
    INTERFACE,
    INTERNAL,
    EXPORTED
  }

  @NotNull
  protected final Class<T> clazz;
  /**
   * vendorId and classId together identify the type; InternalAccess formats them through BeamId
   * and uses them as the lookup key in BeamRegistry.
   */
  protected final int vendorId;
  protected final int classId;
  /**
   * Must be set when kind is INTERNAL, as both constructors assert.
   */
  @Nullable
  protected final BeamInfo<Beamable> exportedBeamInfo;
  @NotNull
  protected final Kind kind;

  private final @Nullable IList<Converter<T>> converterList;
  private final @Nullable IList<Function<T, String>> restrictionList;
  private final @Nullable IMap<String, Legacy.FieldLegacy> addedFieldDefaults;
  private final @Nullable IMap<String, String> renamedMessages;
  private final @Nullable IMap<String, String> renamedFields;

  /**
   * False both when the list is null and when it is empty; restrictions() uses this to return an
   * empty IList in either case.
   */
  protected final boolean hasRestrictions() {
    return this.restrictionList != null && !this.restrictionList.isEmpty();
  }

  protected InternalBeamInfo(
      @NotNull Class<T> clazz,
      int vendorId,
      int classId,
      @Nullable BeamInfo<Beamable> exportedBeamInfo,
      @NotNull Kind kind
  ) {
    this.clazz = clazz;
    this.vendorId = vendorId;
    this.classId = classId;
    this.exportedBeamInfo = exportedBeamInfo;
    this.kind = kind;

    this.restrictionList = null;
    this.addedFieldDefaults = null;
    this.renamedMessages = null;
    this.renamedFields = null;
    this.converterList = null;

    // With assertions enabled, an INTERNAL kind without an exported BeamInfo fails here.
    assert (kind != Kind.INTERNAL) || (exportedBeamInfo != null);
  }

  protected InternalBeamInfo(
      @NotNull Class<T> clazz,
      final int vendorId,
      final int classId,
      @Nullable BeamInfo<Beamable> exportedBeamInfo,
      @NotNull Kind kind,
      @NotNull IList<Function<T, String>> restrictionList,
      @NotNull IMap<String, Legacy.FieldLegacy> addedFieldDefaults,
      @NotNull IMap<String, String> renamedMessages,
      @NotNull IMap<String, String> renamedFields,
      @NotNull IList<Converter<T>> converterList
  ) {
    this.clazz = clazz;
    this.vendorId = vendorId;
    this.classId = classId;
    this.exportedBeamInfo = exportedBeamInfo;
    this.kind = kind;

    this.restrictionList = restrictionList;
    this.addedFieldDefaults = addedFieldDefaults;
    this.renamedMessages = renamedMessages;
    this.renamedFields = renamedFields;
    this.converterList = converterList;

    assert (kind != Kind.INTERNAL) || (exportedBeamInfo != null);
    // Only these three collections are asserted non-null; renamedMessages and renamedFields still
    // fall back to empty maps in their accessors.
    assert (this.restrictionList != null)
        && (this.addedFieldDefaults != null)
        && (this.converterList != null);
  }

  protected final @NotNull IList<Function<T, String>> restrictions() {
    if (this.hasRestrictions()) {
      return this.restrictionList;
    } else {
      return IList.of();
    }
  }

  /**
   * returns added field mapped by field name that used in tunnel.
   */
  protected final @NotNull IMap<String, Legacy.FieldLegacy> addedFieldNameInTunnelToDefaultValue() {
    return this.addedFieldDefaults != null ? this.addedFieldDefaults : IMap.of();
  }

  protected final @NotNull IMap<String, String> renamedMessageToSource() {
    return this.renamedMessages != null ? this.renamedMessages : IMap.of();
  }

  protected final @NotNull IList<Converter<T>> converters() {
    return this.converterList != null ? this.converterList : IList.of();
  }

  /**
   * Package-private, unlike the other accessors, so only this package reads field renames; a null
   * field yields an empty map.
   */
  final @NotNull IMap<String, String> renamedFieldsToSource() {
    return this.renamedFields != null ? this.renamedFields : IMap.of();
  }
}
