package com.lanbelor.gwt.module.config;

/**
 * Callback of loading the configuration a module needs before its presenter is created.
 */
public interface CallbackLoadConfig {

	void onSuccess();

	void onFailure(Throwable caught);
}
