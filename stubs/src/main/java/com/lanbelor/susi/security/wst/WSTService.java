/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.security.wst;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;

import org.w3c.dom.Element;

/**
 * A WS-Trust SOAP service (attributes host, port, path as the HTTP service): each WS-Trust request
 * (wst:RequestSecurityToken) runs as the instance of the first active transaction child whose
 * attributes "requestType" and "tokenType" (each when set) equal the request's wst:RequestType and
 * wst:TokenType; a request no transaction takes is answered with the WST_InvalidRequest fault.
 */
public class WSTService extends SusiSoapService {

	private static final long serialVersionUID = 1L;

	@Override
	protected SusiTransactionInstanceImpl<?> transactionInstance(STLSoap stl, SusiSoapTransactionData data) {
		String requestType = null, tokenType = null;
		try {
			Element rst = data.soapRqBodyRootElem();
			if (rst != null) {
				requestType = value(rst, "RequestType");
				tokenType = value(rst, "TokenType");
			}
			for (COB c : getChilds()) {
				if (!(c instanceof SusiTransactionImpl) || !c.getAttrValBool("active", true)) continue;
				if (matches(c.getAttrVal("requestType"), requestType) && matches(c.getAttrVal("tokenType"), tokenType)) {
					stl.debug("WS-Trust request " + requestType + " / " + tokenType + " runs as transaction " + c.buildCfgHierarchyInfo());
					return (SusiTransactionInstanceImpl<?>) ((SusiTransactionImpl) c).createTransactionInstance(data, this, (SusiTransactionImpl) c, stl);
				}
			}
		} catch (SException e) {
			SusiTransactionInstanceImpl<?> trans = new SusiSoapSecurityTransactionInstance(data, null, stl, this);
			trans.addException(e);
			return trans;
		}
		SusiTransactionInstanceImpl<?> trans = new SusiSoapSecurityTransactionInstance(data, null, stl, this);
		trans.addException(new SException(SExceptionInfoWST.WST_InvalidRequest, "no transaction for the WS-Trust request " + requestType + " / " + tokenType, buildCfgHierarchyInfo()));
		return trans;
	}

	@Override
	protected void executeTransaction(SusiTransactionInstanceImpl<?> trans) {
		// a request no transaction takes runs no handler: only its fault is answered
		if (trans.transaction() == null && trans.hasExceptions()) buildErrorAnswer(trans);
		else super.executeTransaction(trans);
	}

	private static boolean matches(String configured, String value) {
		return configured == null || configured.equals(value);
	}

	private static String value(Element rst, String name) {
		org.w3c.dom.NodeList nl = rst.getElementsByTagNameNS(WSTBaseRSTReader.WST_NS, name);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}

	/**
	 * Checks a patient id against the test identities the host keeps for an organisation; the
	 * stand-in host keeps none, so every id passes.
	 */
	public void checkTestIdentities(Object organisationID, String patientID, STL stl) throws SException {
		stl.debug("no test identities configured - patient '" + patientID + "' of organisation '" + organisationID + "' passes");
	}
}
