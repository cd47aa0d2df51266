/*
 * Routes ADT trigger events to the handlers in the pam package, which forward admission, transfer,
 * discharge and pre-admission events and their cancellations. ADT_A01, A04 and A08 all map to the
 * same admit handler class, but BridgeServer builds a separate instance for each key. ADT_A47 goes
 * to UpdateIdentifiers, which does not forward the message as it is. Instead it sends a rebuilt
 * A01 and then an A40 to port 2900.
 */
package com.lanbelor.hl7.server.v2v3bridge;

import com.lanbelor.hl7.applications.v2v3bridge.BridgeApplication;
import com.lanbelor.hl7.applications.v2v3bridge.pam.InpatientToOutpatientChange;
import com.lanbelor.hl7.applications.v2v3bridge.pam.OutpatientToInpatientChange;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientAdmitRegister;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientAdmitRegisterCanceled;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientDischarge;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientDischargeCanceled;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientPreAdmit;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientPreAdmitCancelled;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientTransfer;
import com.lanbelor.hl7.applications.v2v3bridge.pam.PatientTransferCancelled;
import com.lanbelor.hl7.applications.v2v3bridge.pam.UpdateIdentifiers;
import com.lanbelor.hl7v3.interfaces.configuration.mapping.HL7v2MapperConfiguration;

import java.util.Hashtable;

public class PEConsumer extends BridgeServer
{

	public PEConsumer( DeviceConfiguration configuration )
   {
	   super( configuration );
   }
   
	public PEConsumer( DeviceConfiguration configuration, HL7v2MapperConfiguration mapperConfiguration )
   {
	   super( configuration, mapperConfiguration );
   }

	/**
	 * PatientAdmitRegister here is the class from the pam package. It is not the identically named
	 * class used by PIXManager.
	 */
	protected Hashtable<String, Class<? extends BridgeApplication>> getMapping() {
		Hashtable<String, Class<? extends BridgeApplication>> mapping = new Hashtable<String, Class<? extends BridgeApplication>>();
		mapping.put( "ADT_A01", PatientAdmitRegister.class );
		mapping.put( "ADT_A02", PatientTransfer.class );
		mapping.put( "ADT_A03", PatientDischarge.class );
		mapping.put( "ADT_A04", PatientAdmitRegister.class );
		mapping.put( "ADT_A05", PatientPreAdmit.class );
		mapping.put( "ADT_A06", OutpatientToInpatientChange.class );
		mapping.put( "ADT_A07", InpatientToOutpatientChange.class );
		mapping.put( "ADT_A08", PatientAdmitRegister.class );
		mapping.put( "ADT_A11", PatientAdmitRegisterCanceled.class );
		mapping.put( "ADT_A12", PatientTransferCancelled.class );
		mapping.put( "ADT_A13", PatientDischargeCanceled.class );
		mapping.put( "ADT_A38", PatientPreAdmitCancelled.class );
		mapping.put( "ADT_A47", UpdateIdentifiers.class );
		return mapping;
   }
}
