/*
 * Configures which DICOM events a transaction handles and builds its instances. filterData selects
 * the transaction when the data's event equals the configured dcmEvent and, if set, the calling AE
 * title matches a regular expression. Instances must be created through the overload that takes
 * the DCMServer; the inherited signature always throws.
 */
package com.lanbelor.susi.dcm.srv.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionImpl;
import com.lanbelor.susi.dcm.srv.DCMServer;
import com.lanbelor.susi.dcm.srv.service.CalledAET;
import com.lanbelor.translog.log.msg.STL;

public class DCMTransaction extends SusiTransactionImpl {
	private static final long serialVersionUID = -7863201550320828366L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		// The log action is forced to overwrite before super.afterInitCS() runs, replacing any
		// configured value.
		setAttribute("logActionImpl", SusiTransactionImpl.LogActionImpl.overwrite.name());
		super.afterInitCS();
	}

	@Override
	public DCMTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service,
			SusiTransaction transaction, STL stl) throws SException {
		// Always throws, so callers must use the overload with the DCMServer parameter.
		throw new RuntimeException("use the DCMTransaction private " +
				"createTransactionInstance with the DCMServer param");
	}

	public DCMTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service,
			SusiTransaction transaction, STL stl, DCMServer server) throws SException {
		// The service must be a CalledAET and the transaction a DCMTransaction; other types fail
		// with a ClassCastException.
		return new DCMTransactionInstance(data, (DCMTransaction) transaction, stl, (CalledAET) service, server);
	}

	public boolean filterData(SusiTransactionData data, STL l) throws CodeSystemException {
		DCMTransactionData dcmData = (DCMTransactionData) data;
		// dcmEvent is mandatory, and valueOf throws IllegalArgumentException for a name that is
		// not a DcmEvent constant.
		DCMServer.DcmEvent dcmEvent = DCMServer.DcmEvent.valueOf(getAttrValNotNull("dcmEvent"));
		String callingFilter = getAttrVal("callingAETFilter", null);
		if (dcmData.event() == dcmEvent) {
			l.trace("DCMEvent '" + dcmData.event() + "' matches the dcmEvent of transaction with key '" + getKey() + "'");
			if (callingFilter != null) {
				String calling = dcmData.assoc().getAssociation().getCallingAET();
				// String.matches needs the whole AE title to match: filter "CT.*" accepts "CT01"
				// but rejects "XCT01".
				if (!calling.matches(callingFilter)) {
					l.trace("callingAet '" + calling + "' does NOT match callingAETFilter '"
							+ callingFilter + "' - return false - do not use this transaction");
					return false;
				} else {
					l.trace("callingAet '" + calling + "' matches callingAETFilter '"
							+ callingFilter + "'");
				}
			}
			l.trace("all matched --> use this transaction");
			return true;
		} else {
			l.trace("DCMEvent '" + dcmData.event() + "' does NOT match the dcmEvent of transaction with key '" + getKey()
					+ "' --> do NOT use this transaction - callingAETFilter: " + callingFilter);
			return false;
		}
	}
}
