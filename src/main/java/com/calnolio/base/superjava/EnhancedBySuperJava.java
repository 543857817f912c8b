package com.calnolio.base.superjava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Information on elements that are either already enhanced with SuperJava, or that are subject to
 * enhancement with SuperJava.
 */
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
public @interface EnhancedBySuperJava {}
