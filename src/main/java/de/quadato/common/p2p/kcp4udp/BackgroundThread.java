package de.quadato.common.p2p.kcp4udp;

class BackgroundThread extends Thread {

	/**
	 * Instantiation Constructor
	 *
	 * @param task
	 *            Threaded task
	 */
	public BackgroundThread(Runnable task) {
		super(task);
		// As a daemon, this thread does not keep the process from exiting.
		this.setDaemon(true);
	}
}
