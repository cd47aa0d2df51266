/*
 * Exposes storeTRC, invalidateTRC and queryTRC as a web service bound to SOAP 1.2 over HTTP with
 * MTOM. Each method builds its response from constants: the store calls report SUCCESS, and
 * queryTRC returns fixed values together with the current time.
 */
package com.lanbelor.ehr.ws.remoting.trc;

import com.lanbelor.ehr.shared.exception.EhrException;

import java.util.Date;

import javax.jws.WebService;
import javax.xml.ws.BindingType;

@WebService
@BindingType("http://www.w3.org/2003/05/soap/bindings/HTTP/?mtom=true")
public class TRCWSStore {

	
	public TRCWSStore() {
	}
	

	public TRCStoreRsp storeTRC( TRCStoreRq rq) throws EhrException {
		
		return new TRCStoreRsp(TRCRspStatus.SUCCESS, TRCRspStatus.SUCCESS.name());
		
	}
	
	public TRCStoreRsp invalidateTRC( TRCStoreRq rq) throws EhrException {
		
		return new TRCStoreRsp(TRCRspStatus.SUCCESS, TRCRspStatus.SUCCESS.name());
	}
	
	public TRCQueryRsp queryTRC( TRCQueryRq  rq) throws EhrException {
			
		return new TRCQueryRsp(TRCRspStatus.SUCCESS, TRCRspStatus.SUCCESS.name(), new Date(), TRCType.IN_PATIENT, "hpIOD", "patID", HPAuthnMethods.CitizenCard, TRCStatus.Valid);	
	}
	
}
