/*
 * Serves the session property calls through four exec objects, each bound to this handler under
 * its call name and handed out by a getter. Each exec gets the SessionPropHolder from
 * getPropHolder and changes it in the order of the request's properties. It then answers with a
 * new SessionPropRsp copied from the holder's properties.
 */
package com.lanbelor.ehr.base.plugin.codes.handler;

import com.lanbelor.ehr.base.config.SessionPropHolder;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCfg;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRq;
import com.lanbelor.ehr.base.plugin.codes.data.SessionPropRsp;
import com.lanbelor.ehr.shared.sessionprop.SessionProperty;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The session properties of the caller's session: set (replacing earlier values), add (only keys not
 * set yet), remove (by the keys of the request's properties) and list. Each call answers with the
 * session's properties after it.
 */
public class CodeServiceHandler extends EhrBasePluginHandler<CodeServiceEBPCfg> {
	/**
	 * The name getHandlerName returns for this handler.
	 */
	public static final String HANDLER_NAME = "CodeServiceHandler";

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	private final SHandlerExecRspRq<SessionPropRsp, SessionPropRq> _setSessionProp = new SHandlerExecRspRq<SessionPropRsp, SessionPropRq>(this,
			"setSessionProperties") {
		@Override
		protected SessionPropRsp exec(SessionPropRq rq, STLSoap t) throws Exception {
			SessionPropHolder holder = getPropHolder();
			// Properties are set in request order, so when one key appears twice the later value
			// is the one kept.
			for (SessionProperty p : rq.getListPropsDefinedAddSet())
				holder.setProperty(p);
			// The response copies the holder's properties after every change of this call.
			return new SessionPropRsp(holder.getProperties());
		}
	};

	public SHandlerExecRspRq<SessionPropRsp, SessionPropRq> getSetSessionPropExec() {
		return _setSessionProp;
	}

	private final SHandlerExecRspRq<SessionPropRsp, SessionPropRq> _addSessionProp = new SHandlerExecRspRq<SessionPropRsp, SessionPropRq>(this,
			"addSessionProperties") {
		@Override
		protected SessionPropRsp exec(SessionPropRq rq, STLSoap t) throws Exception {
			SessionPropHolder holder = getPropHolder();
			for (SessionProperty p : rq.getListPropsDefinedAddSet())
				if (holder.getValueStrg(p.getKey(), null) == null)
					holder.setProperty(p);
			return new SessionPropRsp(holder.getProperties());
		}
	};

	public SHandlerExecRspRq<SessionPropRsp, SessionPropRq> getAddSessionPropExec() {
		return _addSessionProp;
	}

	private final SHandlerExecRspRq<SessionPropRsp, SessionPropRq> _removeSessionProp = new SHandlerExecRspRq<SessionPropRsp, SessionPropRq>(this,
			"removeSessionProperties") {
		@Override
		protected SessionPropRsp exec(SessionPropRq rq, STLSoap t) throws Exception {
			SessionPropHolder holder = getPropHolder();
			// Only the key of each property is read; its value does not matter.
			for (SessionProperty p : rq.getListPropsDefinedAddSet())
				holder.removeProperty(p.getKey());
			return new SessionPropRsp(holder.getProperties());
		}
	};

	public SHandlerExecRspRq<SessionPropRsp, SessionPropRq> getRemoveSessionPropExec() {
		return _removeSessionProp;
	}

	private final SHandlerExecRspRq<SessionPropRsp, SessionPropRq> _listSessionProp = new SHandlerExecRspRq<SessionPropRsp, SessionPropRq>(this,
			"listSessionProperties") {
		@Override
		protected SessionPropRsp exec(SessionPropRq rq, STLSoap t) throws Exception {
			// Reads nothing from the request, so any request, even an empty one, gives the same
			// list.
			return new SessionPropRsp(getPropHolder().getProperties());
		}
	};

	public SHandlerExecRspRq<SessionPropRsp, SessionPropRq> getListSessionPropExec() {
		return _listSessionProp;
	}
}
