/*
 * Decides whether a patient identity domain is one of the device's configured source domains.
 * execute parses each configured HL7 string into a PatientID and compares it with the given domain
 * using sameDomain, stopping at the first match.
 */
package com.lanbelor.hl7.applications.v2v3bridge.command;

import com.lanbelor.hl7.server.v2v3bridge.DeviceConfiguration;

public class CheckIfDomainIsKnown {
	private PatientID _domain = null;
	private DeviceConfiguration _deviceConfig = null;
	
	public CheckIfDomainIsKnown(PatientID domain, DeviceConfiguration deviceConfig) {
		_domain = domain;
		_deviceConfig = deviceConfig;
	}
	
	public Boolean execute() {
		boolean found = false;
		for (String source : _deviceConfig.getSourceDomains()) {
			PatientID configureddomain = new PatientID();
			configureddomain.fromHL7String(source);
			if (sameDomain(configureddomain,_domain)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Domains match only when both the assigning authority names and the roots are equal. Two
	 * nulls count as equal, but a null against a value does not, and the universal ID type is
	 * ignored. For example, name A with a null root against name A with root 1.2 gives false.
	 */
	public static boolean sameDomain(PatientID domain1, PatientID domain2) {
		boolean namespaceEquals = false;
		boolean universalEquals = false;
		if (domain1.getAssigningAuthorityName()==null) {
			if (domain2.getAssigningAuthorityName() == null)
				namespaceEquals=true;
		} else {
			if (domain2.getAssigningAuthorityName() != null)
				if (domain1.getAssigningAuthorityName().equals(domain2.getAssigningAuthorityName()))
					namespaceEquals=true;
		}
		if (domain1.getRoot()==null) {
			if (domain2.getRoot() == null)
				universalEquals=true;
		} else {
			if (domain2.getRoot() != null)
				if (domain1.getRoot().equals(domain2.getRoot()))
					universalEquals=true;
		}
		return (namespaceEquals && universalEquals);
	}
}
