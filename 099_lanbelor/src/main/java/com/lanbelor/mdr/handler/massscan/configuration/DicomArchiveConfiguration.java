/*
 * Holds the settings for a DICOM archive connection, filled from a configuration resource by parse
 * and read back through getters. parse reads the server endpoint and the queryKOS flag whenever
 * the resource is not null. The registry endpoint and the three code settings are read only when
 * queryKOS is true; otherwise they keep their initial values. Code settings missing from the
 * resource keep the defaults set at declaration.
 */
package com.lanbelor.mdr.handler.massscan.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;

public class DicomArchiveConfiguration {

	private DcmEndpointImpl serverEndpoint = null;
	private WSE registryEndpoint = null;
	/**
	 * These defaults stay in effect when queryKOS is false or the resource has no coded item of
	 * the same name, because parse overwrites them only after ciExists succeeds.
	 */
	private String eventCodeScheme = "1.2.840.10008.2.6.1";
	private String formatCodeScheme = "1.2.840.10008.2.6.1";
	private String formatCodeValue = "1.2.840.10008.5.1.4.1.1.88.59";
	/**
	 * Neither AET is set by parse; both stay null until their setters are called.
	 */
	private String calledAET = null;
	private String moveAET = null;
	private boolean queryKOS = true;
	
	public void parse(final SusiResource resource) throws CodeSystemException {
		// A null resource leaves every field at its default.
		if (resource != null) {
			// The resource found under serverEndpoint is cast to DcmEndpointImpl, so a resource of
			// another type fails with ClassCastException.
			this.setServerEndpoint((DcmEndpointImpl) resource.filter().resource("serverEndpoint"));
			this.setQueryKOS(resource.getAttrValBool("queryKOS", Boolean.TRUE));
			if (this.isQueryKOS()) {
				this.setRegistryEndpoint((WSE) resource.filter().resource("registryEndpoint"));
				if (resource.ciExists("eventCodeScheme")) {
					this.setEventCodeScheme(resource.getCINotNull("eventCodeScheme").getValue());
				}
				if (resource.ciExists("formatCodeScheme")) {
					this.setFormatCodeScheme(resource.getCINotNull("formatCodeScheme").getValue());
				}
				if (resource.ciExists("formatCodeValue")) {
					this.setFormatCodeValue(resource.getCINotNull("formatCodeValue").getValue());
				}
			}
		}
	}

	public DcmEndpointImpl getServerEndpoint() {
		return serverEndpoint;
	}

	public void setServerEndpoint(DcmEndpointImpl serverEndpoint) {
		this.serverEndpoint = serverEndpoint;
	}

	public WSE getRegistryEndpoint() {
		return registryEndpoint;
	}

	public void setRegistryEndpoint(WSE registryEndpoint) {
		this.registryEndpoint = registryEndpoint;
	}

	public String getEventCodeScheme() {
		return eventCodeScheme;
	}

	public void setEventCodeScheme(String eventCodeScheme) {
		this.eventCodeScheme = eventCodeScheme;
	}

	public String getFormatCodeScheme() {
		return formatCodeScheme;
	}

	public void setFormatCodeScheme(String formatCodeScheme) {
		this.formatCodeScheme = formatCodeScheme;
	}

	public String getFormatCodeValue() {
		return formatCodeValue;
	}

	public void setFormatCodeValue(String formatCodeValue) {
		this.formatCodeValue = formatCodeValue;
	}

	public boolean isQueryKOS() {
		return queryKOS;
	}

	public void setQueryKOS(boolean queryKOS) {
		this.queryKOS = queryKOS;
	}

	public String getCalledAET() {
		return calledAET;
	}

	public void setCalledAET(String calledAET) {
		this.calledAET = calledAET;
	}

	public String getMoveAET() {
		return moveAET;
	}

	public void setMoveAET(String moveAET) {
		this.moveAET = moveAET;
	}
	
}
