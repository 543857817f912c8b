package com.calnolio.base.superjava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Like {@code final} but for methods. Once a method is annotated with {@code @Final} it can no
 * longer be {@code @Open}.
 */
@Target(ElementType.METHOD)
public @interface Final {}
