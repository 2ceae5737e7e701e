/* Stand-in for the tool's core library: polls registered objects from a background thread. Written from its callers in the plug-in. */
package com.lansatra.mc.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Polls every registered {@link IPollable} at a fixed interval from one daemon thread, started on
 * the first {@link #addPollable(IPollable)}.
 */
public class PollManager {
	private static final long POLL_INTERVAL = Long.getLong("com.lansatra.mc.pollInterval", 2000); //$NON-NLS-1$

	/**
	 * Something to poll.
	 */
	public interface IPollable {
		/**
		 * @return <code>false</code> if polling failed; the pollable stays registered
		 */
		boolean poll();
	}

	private final List<IPollable> m_pollables = new CopyOnWriteArrayList<IPollable>();
	private Thread m_thread;

	public PollManager() {
	}

	/**
	 * Registers a pollable and starts the polling thread if needed.
	 *
	 * @param pollable the object to poll
	 */
	public void addPollable(IPollable pollable) {
		m_pollables.add(pollable);
		synchronized (this) {
			if (m_thread == null) {
				m_thread = new Thread(this::pollLoop, "PollManager"); //$NON-NLS-1$
				m_thread.setDaemon(true);
				m_thread.start();
			}
		}
	}

	/**
	 * Unregisters a pollable.
	 *
	 * @param pollable the object to stop polling
	 */
	public void removePollable(IPollable pollable) {
		m_pollables.remove(pollable);
	}

	private void pollLoop() {
		while (true) {
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			for (IPollable pollable : m_pollables) {
				try {
					pollable.poll();
				} catch (RuntimeException e) {
					// One failing pollable must not stop the others from being polled.
					e.printStackTrace();
				}
			}
		}
	}
}
