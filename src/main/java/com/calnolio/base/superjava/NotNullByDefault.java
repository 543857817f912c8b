package com.calnolio.base.superjava;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module whose types are treated as not null unless explicitly declared nullable.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.MODULE})
public @interface NotNullByDefault {}
