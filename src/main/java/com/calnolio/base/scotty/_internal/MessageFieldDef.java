/*
 * Immutable definition of one message field: its version, its name, the name it carries inside a
 * message, its Type and optional legacy data. The constructor rejects message names longer than
 * 100 characters. With assertions enabled, it also requires legacy data to be present exactly when
 * since is not zero.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.Legacy;
import com.calnolio.base.scotty.underthehood.Type;

import java.util.ServiceConfigurationError;

import org.jetbrains.annotations.Nullable;

final class MessageFieldDef {

  final int since;
  final String fieldName;
  final String fieldInMessageName;
  final Type type;
  final Legacy.FieldLegacy legacy;

  MessageFieldDef(final int since,
                  final String fieldName,
                  final String fieldInMessageName,
                  final Type type,
                  final @Nullable Legacy.FieldLegacy legacy) {
    this.since = since;
    this.fieldName = fieldName;
    this.fieldInMessageName = fieldInMessageName;
    // A name of exactly 100 characters passes, while 101 throws; ServiceConfigurationError is an
    // Error, so catch (Exception) blocks miss it.
    if (fieldInMessageName.length() > 100) {
      throw new ServiceConfigurationError("fieldInMessageName '" + fieldInMessageName +
          "'length exceeds 100, was " + fieldInMessageName.length());
    }
    this.type = type;
    this.legacy = legacy;
    assert (since == 0) == (legacy == null);
  }
}
