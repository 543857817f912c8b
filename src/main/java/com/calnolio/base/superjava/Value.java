/*
 * An empty interface, so implementing it adds no methods to a type.
 */
package com.calnolio.base.superjava;

public interface Value {}
