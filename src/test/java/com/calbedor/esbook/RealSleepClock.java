package com.calbedor.esbook;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock as Robolectric gives it, except that SystemClock.sleep really sleeps, as on a
 * device: background threads that pace themselves with it (the splash's progress dots) would
 * otherwise spin.
 */
@Implements(SystemClock.class)
public class RealSleepClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		try {
			// Restoring the interrupt flag keeps a thread's stop request visible after its sleep
			// is cut short.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
