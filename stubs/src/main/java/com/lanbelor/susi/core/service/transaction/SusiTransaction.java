/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * The configured transaction a transaction instance runs for.
 */
public interface SusiTransaction extends CodeItem {
}
