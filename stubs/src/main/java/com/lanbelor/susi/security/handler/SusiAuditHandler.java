/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.client.AuditEventOutcomeIndicator;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.Audit;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * The host's audit handler: sends an audit message (DICOM Supplement 95) of the transaction to the
 * audit repository of the AuditRepositoryClient configuration. The event is the handler's
 * attributes (eventID, eventIDCodeSystem, eventIDDisplayName, eventActionCode, auditSourceID); the
 * transaction's cached values whose key starts with the attribute keyPrefix become the audited
 * objects, and the value under keyPrefix + "EVENT_OUTCOME_INDICATOR" the outcome.
 */
public class SusiAuditHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	public static final String OUTCOME_KEY = "EVENT_OUTCOME_INDICATOR";

	/**
	 * The outcome a successful event is audited with.
	 */
	public AuditEventOutcomeIndicator successOutcome() {
		return AuditEventOutcomeIndicator.SUCCESS;
	}

	/**
	 * The outcome a failed event is audited with.
	 */
	public AuditEventOutcomeIndicator minorFailureOutcome() {
		return AuditEventOutcomeIndicator.MINORFAILURE;
	}

	@Override
	public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException {
		String prefix = handler().getAttrVal("keyPrefix", "");
		Map<String, String> values = new TreeMap<String, String>();
		for (Map.Entry<String, Object> e : trans.data().cachedObjects().entrySet())
			if (e.getKey().startsWith(prefix) && e.getValue() != null) values.put(e.getKey(), String.valueOf(e.getValue()));
		String outcome = values.remove(prefix + OUTCOME_KEY);
		String[] eventID = {handler().getAttrVal("eventID", "110106"), handler().getAttrVal("eventIDCodeSystem", "DCM"),
				handler().getAttrVal("eventIDDisplayName", "Export")};
		String actionCode = handler().getAttrVal("eventActionCode", "E");
		Audit audit = new Audit(outcome != null ? Integer.parseInt(outcome) : 0, handler().getAttrVal("auditSourceID", getName()), null, null) {
			@Override
			protected void buildXML(Element root) {
				eventIdentification(root, actionCode, eventID, null);
				auditSourceIdentification(root);
				for (Map.Entry<String, String> v : values.entrySet())
					participantObject(root, v.getValue(), "2", "3", new String[] {v.getKey().substring(prefix.length()), null, null},
							null, null);
			}
		};
		try {
			AuditTrail.getInstance().send(audit.getXML().getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
			trans.stl().info("audit sent: " + eventID[0] + " (" + values.size() + " values)");
		} catch (AuditException | java.io.IOException | com.lanbelor.audit.client.AuditTrailException e) {
			throw new SException(SExceptionInfo.GenericProcessingException, "unable to send the audit: " + e.getMessage(), getName(), e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
