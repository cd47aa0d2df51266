package com.lanbelor.groups.cluster.msg;

/**
 * How a message is cast: the JGroups response mode (1 = wait for the first response, 2 = wait for all,
 * 3 = majority, 4 = absolute majority, 6 = none), the timeout in ms, and whether a message to a subset of
 * the members is sent as unicasts to them (anycasting) instead of one multicast (which every member
 * receives; only the answers of the given members are awaited).
 */
public class MessageCast {

	private int mode;
	private int timeout;
	private boolean anycasting = false;

	public MessageCast(int mode, int timeout) {
		this(mode, timeout, false);
	}

	public MessageCast(int mode, int timeout, boolean anycasting) {
		this.mode = mode;
		this.timeout = timeout;
		this.anycasting = anycasting;
	}

	public int getMode() {
		return mode;
	}

	public int getTimeout() {
		return timeout;
	}

	public boolean isAnycasting() {
		return anycasting;
	}

}
