/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service;

/**
 * A service that answers requests through its handler chain.
 */
public interface SusiService extends SusiBaseService {
}
