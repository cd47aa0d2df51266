/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.hl7.v2.srv;

/**
 * The handler of a server's connection that a message came in on.
 */
public class V2NettyBaseHandler {

	private final V2Server server;

	public V2NettyBaseHandler(V2Server server) {
		this.server = server;
	}

	public V2Server server() {
		return server;
	}
}
