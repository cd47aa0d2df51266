/*
 * Holds the state shared by the XDS source requests: a patient, an HL7v3-style flag, and source
 * and consumer strings, on top of what EhrRequestBase carries. Subclasses add their own payload
 * and pass the patient up through the one-argument constructor.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class XdsSrcBaseRq extends EhrRequestBase {

	private static final long serialVersionUID = -3086586207283093002L;
	
	private EhrPatientClientDto _patient = null;
	private boolean _useHL7v3Style = false;
	private String xdsSource = null;
	private String xdsConsumer = null;

	
	/**
	 * Leaves the patient, source and consumer null and the flag false.
	 */
	public XdsSrcBaseRq() {}
	
	/**
	 * The patient is stored as given, null included.
	 */
	public XdsSrcBaseRq(EhrPatientClientDto patient) {
		this._patient = patient;
	}

	@Override
	public String toString() {
		// Starts from the base request text for the runtime class, then appends the patient, the
		// flag and the source, one per line; the consumer is not printed.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		
		sb.append("Patient :" + _patient + "\n");
		sb.append("useHL7v3Style: " + _useHL7v3Style + "\n");
		sb.append("xdsSource: " + xdsSource + "\n");
	
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @return the _patient
	 */
	public EhrPatientClientDto getPatient() {
		return _patient;
	}

	/* (non-Javadoc)
	 * @param patient the _patient to set
	 */
	public void setPatient(EhrPatientClientDto patient) {
		this._patient = patient;
	}

	public boolean isUseHL7v3Style() {
		return _useHL7v3Style;
	}

	public void setUseHL7v3Style(boolean useHL7v3Style) {
		this._useHL7v3Style = useHL7v3Style;
	}

	public String getXdsSource() {
		return xdsSource;
	}

	public void setXdsSource(String xdsSource) {
		this.xdsSource = xdsSource;
	}

	public String getXdsConsumer() {
		return xdsConsumer;
	}

	public void setXdsConsumer(String xdsConsumer) {
		this.xdsConsumer = xdsConsumer;
	}

}
