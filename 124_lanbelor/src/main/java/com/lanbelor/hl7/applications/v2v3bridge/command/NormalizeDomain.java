/*
 * Completes or checks the identity domain of a patient ID against the device configuration,
 * mutating and returning the same PatientID instance. The path taken depends on which of assigning
 * authority name and root are set. With neither, the domain comes from the first configured source
 * domain matching the inbound MSH-3; with exactly one, CompleteIdentityDomain fills in the rest;
 * with both, CheckIfDomainIsKnown must accept it. Failures raise WrongDomainException, and the
 * completion paths log each outcome to the STL message.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;
import com.lanbelor.translog.log.msg.STL;

public class NormalizeDomain {

	private Message _message = null;
	private PatientID _id = null;
	private STL _logMessage = null;
	private DeviceConfiguration _deviceConfig = null;

	public NormalizeDomain(Message message, PatientID id, STL logMessage, DeviceConfiguration deviceConfig) {
		_message = message;
		_id = id;
		_deviceConfig = deviceConfig;
		_logMessage = logMessage;
	}

	public PatientID execute() throws WrongDomainException, HL7Exception  {
		
		if(_id.getAssigningAuthorityName() == null && _id.getRoot() == null)
		{
			SegmentFinder finder = new SegmentFinder(_message);
			Segment msh = finder.findSegment("MSH", 0);
			PatientID defaultDomainForSource = null;
			// Each configured source domain is a string in PatientID HL7 form, for example
			// ^^^HOSP&1.2.3&ISO, which parses to name HOSP, root 1.2.3 and type ISO. It matches
			// when its root equals MSH-3-2 or its name equals MSH-3-1, ignoring case, and the
			// first match wins.
			for (String domain : _deviceConfig.getSourceDomains()) {
				PatientID dm = new PatientID();
				dm.fromHL7String(domain);
				if((dm.getRoot() != null 
				        && dm.getRoot().equalsIgnoreCase(Terser.get(msh, 3, 0, 2, 1)))
					|| (dm.getAssigningAuthorityName() != null
				            && dm.getAssigningAuthorityName().equalsIgnoreCase(Terser.get(msh, 3, 0, 1, 1))))
				{
					defaultDomainForSource = dm;
					break;
				}	
			}
			if(defaultDomainForSource != null)
			{
				_logMessage.info("ID [" + _id.toHL7String() + "] has no domain. Domain was completed to the default for source [" + defaultDomainForSource.toHL7String() + "]");				
				_id.setAssigningAuthorityName(defaultDomainForSource.getAssigningAuthorityName());
				_id.setRoot(defaultDomainForSource.getRoot());
				_id.setDomainUniversalIdType(defaultDomainForSource.getDomainUniversalIdType());
			}
			else
			{
				// With no matching source domain the ID is left without a domain and only a
				// warning is logged; no exception is thrown.
				_logMessage.warn("ID [" + _id.toHL7String() + "] has no Domain and no default domain is configured for source specified in MSH-3");				
			}
		}
		else if(((_id.getAssigningAuthorityName() != null) && (_id.getRoot() == null)) 
				|| ((_id.getAssigningAuthorityName() == null) && (_id.getRoot() != null)))
		{
			// A root without a universal ID type is rejected before any completion is tried.
			if(_id.getRoot() != null && _id.getDomainUniversalIdType() == null)
			{
				throw new WrongDomainException("Universal Domain ID is missing type:" + _id.getRoot());
			}
			PatientID completedomain = new CompleteIdentityDomain(_id, _logMessage, _deviceConfig).execute();
			if(completedomain == null)
			{
				throw new WrongDomainException("ID [" + _id.toHL7String() + "] has an incomplete domain. Cannot complete domain");
			}
			_logMessage.info("ID [" + _id.toHL7String() + "] has an incomplete domain. Domain was completed to [" + completedomain.toHL7String() + "]");
			_id.setAssigningAuthorityName(completedomain.getAssigningAuthorityName());
			_id.setRoot(completedomain.getRoot());
			_id.setDomainUniversalIdType(completedomain.getDomainUniversalIdType());
		}
		else if(_id.getAssigningAuthorityName() != null && _id.getRoot() != null)
		{
			if(_id.getDomainUniversalIdType() == null)
			{
				throw new WrongDomainException("Universal Domain ID is missing type:" + _id.getRoot());
			}
			// When both name and root are present the ID is not changed, only checked.
			Boolean known = new CheckIfDomainIsKnown(_id, _deviceConfig).execute();
			if(known == false)
			{
				throw new WrongDomainException("ID [" + _id.toHL7String() + "] has an unknown domain.");
			}
		}
		return _id;
		
	}
}
