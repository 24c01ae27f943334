package com.welvatix.Common;

/**
 * Refreshes SGameUtility.pssTotal in the background: it starts when created and reads the total
 * PSS every few seconds, so getPssTotal() answers without blocking the caller.
 */
public class GetPssTotalThread extends Thread {
	static final long INTERVAL_MS = 5000;

	public GetPssTotalThread() {
		super("GetPssTotalThread");
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			SGameUtility.pssTotal = SGameUtility.getPssTotalImmediately();
			try {
				Thread.sleep(INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
