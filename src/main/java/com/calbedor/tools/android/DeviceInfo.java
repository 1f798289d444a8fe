package com.calbedor.tools.android;

import com.calbedor.tools.entity.CPUEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class DeviceInfo {

	/**
	 * Core count and maximum frequency (MHz) from /proc/cpuinfo and cpufreq; where those cannot
	 * be read, the processors the runtime sees and the "cpu MHz" line (0 if none). Null on failure.
	 */
	public static CPUEntity getCpuInfo() {
		try {
			int cores = 0;
			int mhz = 0;
			File cpuinfo = new File("/proc/cpuinfo");
			if (cpuinfo.canRead()) {
				BufferedReader reader = new BufferedReader(new FileReader(cpuinfo));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.startsWith("processor")) {
							cores++;
						} else if (line.startsWith("cpu MHz") && mhz == 0) {
							mhz = (int) Double.parseDouble(line.substring(line.indexOf(':') + 1).trim());
						}
					}
				} finally {
					reader.close();
				}
			}
			if (cores == 0) {
				cores = Runtime.getRuntime().availableProcessors();
			}
			File maxFreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			if (maxFreq.canRead()) {
				BufferedReader reader = new BufferedReader(new FileReader(maxFreq));
				try {
					// kHz
					mhz = Integer.parseInt(reader.readLine().trim()) / 1000;
				} finally {
					reader.close();
				}
			}
			return new CPUEntity(cores, mhz);
		} catch (Exception e) {
			Logger.log("DeviceInfo", e.getMessage());
			return null;
		}
	}
}
