/*
 * Serves an OWL export of code systems as an HTTP file download. Options come from getAttribute,
 * the content type and attachment filename headers are set before anything is written, and the
 * response stream goes to COBKnowledgeBase.write2JenaOWL. Any failure, including errors, is
 * rethrown as an SException naming the request URL and this handler.
 */
package com.lanbelor.codesystem.owl;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLHost;

public class HttpOWLCallBackHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		try {
			String name = getAttribute(trans, "cs", "*");
			trans.data().httpRsp().setHeader("Content-Type", "application/owl");
			// Control characters, quotes and backslashes become "_" so the name cannot break the
			// quoted header value; "cs1,cs2" on host h gives "h_cs1,cs2.owl".
			String fileName = (STLHost.localHostName()+"_"+ (((name.equals("*") || name.equals(".*")) ? "ALL" : name)) + ".owl").replaceAll("[\\p{Cntrl}\"\\\\]", "_");
			trans.data().httpRsp().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

			// Defaults: class model off, equivalence off, individuals on; the cs value is split on
			// commas, and the default "*" selects every loaded code system.
			COBKnowledgeBase.write2JenaOWL(trans.data().httpRsp().getOutputStream(), trans.stl(), Boolean.valueOf(getAttribute(trans, "addCOBClassModel", "false")), Boolean.valueOf(getAttribute(trans, "useEquivalentForElements", "false")), Boolean.valueOf(getAttribute(trans, "addIndividuals", "true")), name.split(","));
		} catch (Throwable t) {
			throw new SException(SExceptionInfoSoap.UnableToWriteToServletOutPutStream, ((SusiHttpTransactionInstance) trans).data().httpRqContent().getRequestURL()+"/"+getName(), t);
		}
		// CONTINUE lets the handler chain proceed after the body is written.
		return HandlerTerminationCondition.CONTINUE;
	}

	@Override
	public String getName() {
		return "HttpOWLCallBackHandler";
	}

	// request parameter first, then the handler's configured attribute, then the default
	private String getAttribute(SusiHttpTransactionInstance trans, String key, String defaultV)
	{
		String value = trans.data().httpRq().getParameter(key);
		if (value == null || value.length() == 0) value = this.handler().getAttrVal(key);
		if (value == null || value.length() == 0) value = defaultV;
		return value;
	}
}
