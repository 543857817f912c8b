/*
 * A subtype of Tunnel that declares no members of its own.
 */
package com.calnolio.base.io;

public interface RTunnel extends Tunnel {
}
