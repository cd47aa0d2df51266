package com.lanbelor.gwt.module.config;

import java.io.Serializable;

/**
 * The configuration of a module as its RPC service (loadConfig) hands it to the client.
 */
public class ModuleConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public ModuleConfig() {
	}
}
