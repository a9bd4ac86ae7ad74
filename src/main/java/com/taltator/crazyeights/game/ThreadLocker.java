/*
 * Monitor for a draw handshake on a drawing flag: waitUntilCanDraw blocks until it is set,
 * waitUntilDrawFinished until it is cleared, and the notify methods flip it and wake every waiter.
 * Disabling or terminating makes both waits return at once; terminate has no reset.
 */
package com.taltator.crazyeights.game;

public final class ThreadLocker {
	
	private boolean drawing = false;
	private boolean terminating = false;
	private boolean enabled = true;
	
	public synchronized void waitUntilDrawFinished() {
		while (this.drawing && this.enabled && !this.terminating) {
			// Interrupts are swallowed and the loop rechecks its condition.
			try { this.wait(); } catch(InterruptedException ex) { }
		}
	}

	public synchronized void waitUntilCanDraw() {
		while (!this.drawing && this.enabled && !this.terminating) {
			try { this.wait(); } catch(InterruptedException ex) { }
		}
	}

	public synchronized void notifyDrawFinished() {
		this.drawing = false;
		this.notifyAll();
	}

	public synchronized void notifyCanDraw() {
		this.drawing = true;
		this.notifyAll();
	}
	
	public synchronized void terminate() {
		this.terminating = true;
		this.notifyAll();
	}
	
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.notifyAll();
	}
	
}
