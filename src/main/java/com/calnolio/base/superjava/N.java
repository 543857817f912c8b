package com.calnolio.base.superjava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a parameter that may be null (short for nullable, as in {@code "@N String"}).
 */
@Target(ElementType.PARAMETER)
public @interface N {}
