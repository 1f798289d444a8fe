/*
 * Immutable pair of a CPU core count and its maximum frequency.
 */
package com.calbedor.tools.entity;

public final class CPUEntity {

	private final int coreCount;
	/**
	 * In MHz; DeviceInfo passes 0 when cpufreq gives no readable value.
	 */
	private final int maxFrequency;

	public CPUEntity(int coreCount, int maxFrequency) {
		this.coreCount = coreCount;
		this.maxFrequency = maxFrequency;
	}

	public int getCoreCount() {
		return coreCount;
	}

	/**
	 * In MHz.
	 */
	public int getMaxFrequency() {
		return maxFrequency;
	}
}
