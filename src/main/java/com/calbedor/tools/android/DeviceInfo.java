package com.calbedor.tools.android;

import com.calbedor.tools.FileUtility;
import com.calbedor.tools.RandomUtil;
import com.calbedor.tools.entity.CPUEntity;

public final class DeviceInfo {

	/**
	 * The cores the runtime sees and the maximum frequency (MHz) that cpufreq gives, 0 where the
	 * kernel does not tell it.
	 */
	public static CPUEntity getCpuInfo() {
		// cpufreq gives kHz
		int khz = RandomUtil.parseInt(FileUtility.readTextFile(
				"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim(), 0);
		// Integer division drops any remainder. For example, 1800000 kHz gives 1800 MHz.
		return new CPUEntity(Runtime.getRuntime().availableProcessors(), khz / 1000);
	}
}
