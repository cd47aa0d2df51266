package com.lanbelor.configuration.base.configurator;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.exception.ConfigurationException;

/**
 * Fills the packaged default of a configuration with the values of this installation before it
 * is stored for the first time.
 */
public interface DefaultConfigurator {

	Configuration configure(Configuration default_object) throws ConfigurationException;

}
