/*
 * Routes PIX Manager traffic by trigger event. Admissions and registrations (A01, A04, A05, A28)
 * go to PatientAdmitRegister from the v2v3bridge package. Updates, deletes, links, unlinks,
 * merges, the identifier update (A47) and the QBP^Q23 query go to their own handlers. The A01 and
 * A40 types that UpdateIdentifiers builds both have entries in this table.
 */
package com.lanbelor.hl7.server.v2v3bridge;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.PatientAdmitRegister;
import com.lanbelor.hl7.applications.v2v3bridge.PixPatientDeleteT;
import com.lanbelor.hl7.applications.v2v3bridge.PixPatientLinkT;
import com.lanbelor.hl7.applications.v2v3bridge.PixPatientMergeT;
import com.lanbelor.hl7.applications.v2v3bridge.PixPatientUnlinkT;
import com.lanbelor.hl7.applications.v2v3bridge.PixPatientUpdateIdentifierT;
import com.lanbelor.hl7.applications.v2v3bridge.PixPatientUpdateT;
import com.lanbelor.hl7.applications.v2v3bridge.PixQuery;
import com.lanbelor.hl7.applications.v2v3bridge.PixXPIDPatientLinkT;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;

import java.util.Hashtable;

public class PIXManager extends BridgeServer
{
	public PIXManager( DeviceConfiguration configuration )
   {
	   super( configuration );
   }
	
	public PIXManager( DeviceConfiguration configuration, HL7v2MapperConfiguration mapperConfiguration )
   {
	   super( configuration, mapperConfiguration );
   }

	   
	/**
	 * Since BridgeServer creates one handler per key, this table yields nine PixPatientUpdateT
	 * instances, four PatientAdmitRegister, two PixPatientDeleteT and two PixPatientMergeT.
	 */
	protected Hashtable<String, Class<? extends BridgeApplication>> getMapping() {
		Hashtable<String, Class<? extends BridgeApplication>> mapping = new Hashtable<String, Class<? extends BridgeApplication>>();
		mapping.put( "ADT_A01", PatientAdmitRegister.class );
		mapping.put( "ADT_A04", PatientAdmitRegister.class );
		mapping.put( "ADT_A05", PatientAdmitRegister.class );

		mapping.put( "ADT_A02", PixPatientUpdateT.class ); 
		mapping.put( "ADT_A03", PixPatientUpdateT.class );
		mapping.put( "ADT_A06", PixPatientUpdateT.class );
		mapping.put( "ADT_A07", PixPatientUpdateT.class );
		mapping.put( "ADT_A11", PixPatientUpdateT.class );
		mapping.put( "ADT_A12", PixPatientUpdateT.class );
		mapping.put( "ADT_A13", PixPatientUpdateT.class );
		mapping.put( "ADT_A08", PixPatientUpdateT.class );
		mapping.put( "ADT_A23", PixPatientDeleteT .class);

		mapping.put( "ADT_A24", PixPatientLinkT.class );
		mapping.put( "ADT_A28", PatientAdmitRegister.class );
		mapping.put( "ADT_A29", PixPatientDeleteT.class );
		// A30 and A40 share the merge handler, and A47, the type UpdateIdentifiers starts from,
		// has its own identifier update handler below.
		mapping.put( "ADT_A30", PixPatientMergeT.class );
		mapping.put( "ADT_A31", PixPatientUpdateT.class );
		mapping.put( "ADT_A37", PixPatientUnlinkT.class );
		mapping.put( "ADT_A40", PixPatientMergeT.class );
		mapping.put( "ADT_A43", PixXPIDPatientLinkT.class );
		mapping.put( "ADT_A47", PixPatientUpdateIdentifierT.class );
		
		mapping.put( "QBP_Q23", PixQuery.class );
		return mapping;
   }
}
