/*
 * Declares the echo call that callers use to reach the test plugin; EhrBaseTestEBP implements it
 * by handing the call to its handler.
 */
package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.shared.exception.EhrException;

public interface EhrBaseTestEBPAccess extends EhrBasePluginAccess {
	public EhrBaseTestRsp echo(EhrBaseTestRq rq, EhrBasePluginConnectionContext connectionContext) throws EhrException;
}
