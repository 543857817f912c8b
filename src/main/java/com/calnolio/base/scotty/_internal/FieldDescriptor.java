/*
 * Immutable holder that pairs a field's name and Type with the version number from which the field
 * exists.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.underthehood.Type;

final
class FieldDescriptor {

  /**
   * Version from which the field is present; since() returns it unchanged.
   */
  private final int sinceVersion;
  private final String fieldName;
  private final Type type;

  FieldDescriptor(int since, String name, Type type) {
    this.sinceVersion = since;
    this.fieldName = name;
    this.type = type;
  }

  public int since() {
    return this.sinceVersion;
  }

  public String fieldName() {
    return this.fieldName;
  }

  public Type type() {
    return this.type;
  }
}
