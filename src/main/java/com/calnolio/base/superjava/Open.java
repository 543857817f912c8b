package com.calnolio.base.superjava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type or method as explicitly open for overriding.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Open {

  /**
   * @return whether the super implementation is called first.
   */
  boolean callSuperFirst() default false;
}
