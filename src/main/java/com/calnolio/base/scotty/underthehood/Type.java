package com.calnolio.base.scotty.underthehood;

/**
 * A type as found in Base code.
 */
public abstract class Type {

	public final int memoryAllocation;

	Type(int memoryAllocation) {
		this.memoryAllocation = memoryAllocation;
	}

	public abstract String getName();
}
