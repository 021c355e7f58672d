/*
 * Base for background jobs: run calls execute and prints any Throwable, so nothing escapes to the
 * executing thread.
 */
package com.nordetra.analytics;

public abstract class RunnableTask implements Runnable {
	public void run() {
		try {
			execute();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public abstract void execute();
}
