package com.lanbelor.codesystem;

/**
 * Deploys the main instances of the code systems when an application's service starts, and
 * undeploys them when it stops. Nothing in this project registers a main instance, so both have
 * nothing to do.
 */
public class COBMainInstanceDeployer {

	private COBMainInstanceDeployer() {
	}

	public static void deploy() {
	}

	public static void undeploy() {
	}
}
