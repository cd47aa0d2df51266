/*
 * Loading this class runs the init methods of the FHIR client, security, HL7-FHIR configuration
 * and HL7 client class models once, in that fixed order.
 */
package com.lanbelor.mxde;

import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.hl7fhir.COBClassModelHL7FhirConfiguration;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.security.COBClassModelSecurity;

public class COBClassModelMXDE
{
	static 
	{
		
		COBClassModelFhirClient.init();	
		
		COBClassModelSecurity.init();
		
		COBClassModelHL7FhirConfiguration.init();
		
		COBClassModelHl7Client.init();
	}
}
