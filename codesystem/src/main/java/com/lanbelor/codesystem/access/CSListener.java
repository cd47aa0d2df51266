package com.lanbelor.codesystem.access;

/**
 * Told when a code system is read anew (deployed again): before, with the code system in use, and
 * after, with the new one.
 */
public interface CSListener {

	void reloadStart(SpiritCodeSystem cs);

	void reloadFinihsed(SpiritCodeSystem cs);
}
