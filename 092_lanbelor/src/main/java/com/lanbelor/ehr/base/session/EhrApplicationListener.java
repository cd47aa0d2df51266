package com.lanbelor.ehr.base.session;

import com.lanbelor.translog.soap.STLSoap;

/**
 * Told of the EHR application's life (EhrApplication.addApplicationListener): before and after it is
 * destroyed, and after its configuration was read again.
 */
public interface EhrApplicationListener {

	public void beforeDestroy(STLSoap t);

	public void afterDestroy(STLSoap t);

	public void afterReloadApplCfgs(STLSoap t);
}
