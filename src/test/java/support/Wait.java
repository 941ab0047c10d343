/*
 * Polls a condition every 20 ms and throws an AssertionError if it is still false after about ten
 * seconds.
 */
package support;

import java.util.function.BooleanSupplier;

/**
 * Waits for what the signaller's worker thread does.
 */
public final class Wait {

	private Wait() {
	}

	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
