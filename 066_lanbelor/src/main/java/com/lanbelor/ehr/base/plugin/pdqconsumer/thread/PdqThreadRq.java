/*
 * Carries the query, session and single-patient rule that PdqThread.exec reads, either through the
 * full constructor or through the setters.
 */
package com.lanbelor.ehr.base.plugin.pdqconsumer.thread;

import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;

/**
 * This is a "wrapper"-class of all needed infos sent to thread
 *
 */
public class PdqThreadRq
{

	private EhrPatientRq patRq = null;
	/**
	 * exec reads the plugin access from this session, so it must be set before the thread runs.
	 */
	private EhrSessionBase session = null;
	/**
	 * Defaults to true, so an instance from the no-argument constructor accepts any number of
	 * patients.
	 */
	private boolean allowMultiplePatientInRsp = true;
	
	public PdqThreadRq()
	{
	}
	
	public PdqThreadRq(EhrPatientRq patRq, EhrSessionBase session, boolean allowMultiplePatientInRsp)
	{
		this.patRq = patRq;
		this.session = session;
		this.allowMultiplePatientInRsp = allowMultiplePatientInRsp;
	}
	
	public EhrPatientRq getPatRq() {
		return patRq;
	}

	public void setPatRq(EhrPatientRq patRq) {
		this.patRq = patRq;
	}

	public EhrSessionBase getSession() {
		return session;
	}
	
	public void setSession(EhrSessionBase session) {
		this.session = session;
	}

	public boolean isAllowMultiplePatientInRsp() {
		return allowMultiplePatientInRsp;
	}

	public void setAllowMultiplePatientInRsp(boolean allowMultiplePatientInRsp) {
		this.allowMultiplePatientInRsp = allowMultiplePatientInRsp;
	}
	

}
