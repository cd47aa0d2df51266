/*
 * Listens for code-system reloads and, once a reload finishes, pushes the reloaded system into the
 * MXDEConfiguration singleton; reload start is ignored.
 */
package com.lanbelor.mxde.configuration;

import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.susi.core.SusiCfg;

public class MXDEConfigurationReloader implements CSListener {

	@Override
	public void reloadStart(SpiritCodeSystem cs) {
		// do nothing
	}

	@Override
	public void reloadFinihsed(SpiritCodeSystem cs) {
		try {
			// The cast assumes the notifying code system is a SusiCfg; a failed cast or reload
			// error surfaces as a RuntimeException.
			MXDEConfiguration.getInstance().reload((SusiCfg)cs);
		} catch (Exception e) {
			throw new RuntimeException("Error occured ", e);
		}
	}

}
