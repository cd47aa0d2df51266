/*
 * A static block runs the init methods of the SOAP, HL7v3, FHIR client and security class models
 * in that order, once per class load. The empty init method lets callers force that block to run.
 */
package com.lanbelor.uk.nhs.goldenrecord;

import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.hl7.v3.COBClassModelHL7V3;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

public class COBClassModelNHSGoldenRecord   extends SusiCfgImpl
{
	private static final long serialVersionUID = 7411020966953523646L;

	static
	{
		COBClassModelSoap.init();
		COBClassModelHL7V3.init();
		COBClassModelFhirClient.init();
		
		COBClassModelSecurity.init();
	}

	/**
	 * Does nothing itself; calling it makes sure the static initializer has run.
	 */  
	public static void init(){}
}
