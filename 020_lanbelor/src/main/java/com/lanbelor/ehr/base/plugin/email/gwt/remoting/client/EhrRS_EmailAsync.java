package com.lanbelor.ehr.base.plugin.email.gwt.remoting.client;

/**
 * Email asyn remoteservice<br>
 * 
 */
public interface EhrRS_EmailAsync {
}
