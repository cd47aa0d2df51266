/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource;

import com.lanbelor.susi.core.SusiObject;

/**
 * A configured resource.
 */
public interface SusiResource extends SusiObject {
}
