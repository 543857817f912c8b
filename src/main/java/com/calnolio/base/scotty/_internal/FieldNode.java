/*
 * Singly linked list node that wraps one MessageFieldDef. Its next link stays null until setNext
 * is called, so a null next ends a traversal.
 */
package com.calnolio.base.scotty._internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final
class FieldNode {
  @NotNull final MessageFieldDef field;
  @Nullable
  FieldNode next;
  FieldNode(@NotNull MessageFieldDef field) {
    this.field = field;
  }
  void setNext(FieldNode next) {
    this.next = next;
  }
}
