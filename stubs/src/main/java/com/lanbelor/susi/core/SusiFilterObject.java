/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

/**
 * What a filter decides on for a transaction (the handler whose filter it is).
 */
public interface SusiFilterObject {
}
