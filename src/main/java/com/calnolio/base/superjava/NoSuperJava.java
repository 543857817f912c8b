package com.calnolio.base.superjava;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Elements annotated with {@link NoSuperJava} are explicitly not part of SuperJava enhancements.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
public @interface NoSuperJava {}
