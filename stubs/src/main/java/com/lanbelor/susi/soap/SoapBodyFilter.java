/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import org.w3c.dom.Element;

/**
 * Selects SOAP requests by their body's element (element "SoapBodyFilter"): attribute "rootElement"
 * lists the accepted local names separated by ",", for example "login_Input,loginWithOids_Input".
 */
public class SoapBodyFilter extends SusiBaseInstanceFilter {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean filter(SusiTransactionData data, SusiFilterObject filterObject, STL stl) {
		if (!(data instanceof SusiSoapTransactionData)) return false;
		try {
			Element body = ((SusiSoapTransactionData) data).soapRqBodyRootElem();
			for (String accepted : getAttrVal("rootElement", "").split(","))
				if (body != null && accepted.trim().equals(body.getLocalName())) return true;
		} catch (SException e) {
			stl.warn("no SOAP body element to filter", e);
		}
		return false;
	}
}
