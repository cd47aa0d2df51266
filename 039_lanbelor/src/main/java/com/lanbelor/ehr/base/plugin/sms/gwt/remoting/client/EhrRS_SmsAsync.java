/*
 * Async counterpart of EhrRS_Sms, empty just like the service interface.
 */
package com.lanbelor.ehr.base.plugin.sms.gwt.remoting.client;

public interface EhrRS_SmsAsync {

}
