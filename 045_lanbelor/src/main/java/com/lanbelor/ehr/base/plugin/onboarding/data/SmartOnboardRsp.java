package com.lanbelor.ehr.base.plugin.onboarding.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * Adds to QueryIlsRsp the flag that says whether the patient was found in the MPI.
 */
public class SmartOnboardRsp extends QueryIlsRsp {

	private static final long serialVersionUID = -5390475475849868589L;
	protected boolean isInMpi = false;

	/**
	 * Empty constructor.
	 */
	public SmartOnboardRsp(){
		
	}

	/**
	 * Constructor
	 * @param patient The found patient.
	 */
	public SmartOnboardRsp(EhrPatientClientDto patient){
		// isInMpi stays false when this constructor is used.
		super(patient);
	}

	/**
	 * Constructor
	 * @param isInMpi Is the patient in mpi.
	 */
	public SmartOnboardRsp(boolean isInMpi){
		// The patient stays null when this constructor is used.
		this.isInMpi = isInMpi;
	}

	/**
	 * String representation of this object.
	 *
	 * @return String
	 */
	public String toString() {
		// Starts from QueryIlsRsp's text, which already ends in a newline.
		StringBuilder sb = new StringBuilder( super.toString() );
		sb.append("isInMpi: " + isInMpi);
		sb.append("\n");
		return sb.toString();
	}

	public boolean isInMpi() {
		return isInMpi;
	}

	public void setInMpi(boolean isInMpi) {
		this.isInMpi = isInMpi;
	}
}
