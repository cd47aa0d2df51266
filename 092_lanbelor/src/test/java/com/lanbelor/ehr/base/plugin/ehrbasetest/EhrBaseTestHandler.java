/*
 * Holds the echo executor the test plugin calls. A request whose text is exactly "fail" throws.
 * Any other text comes back with " from " and the handler session's id appended.
 */
package com.lanbelor.ehr.base.plugin.ehrbasetest;

import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.translog.soap.STLSoap;

public class EhrBaseTestHandler extends EhrBasePluginHandler<EhrConfigBaseCS> {

	final SHandlerExecRspRq<EhrBaseTestRsp, EhrBaseTestRq> echoExec = new SHandlerExecRspRq<EhrBaseTestRsp, EhrBaseTestRq>(this, "echo") {
		@Override
		protected EhrBaseTestRsp exec(EhrBaseTestRq rq, STLSoap t) throws Exception {
			// A null text does not match "fail", and the concatenation below echoes it as the word
			// null.
			if ("fail".equals(rq.text))
				throw new IllegalStateException("echo failed");
			EhrBaseTestRsp rsp = new EhrBaseTestRsp();
			rsp.text = rq.text + " from " + getSession().getSessionId();
			return rsp;
		}
	};

	@Override
	protected String getHandlerName() {
		return "EhrBaseTestHandler";
	}
}
