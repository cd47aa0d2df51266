package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import com.lanbelor.hl7v3.ws.common.CE;

/**
 * The control act (ControlActProcess) of an HL7 v3 message: what the control act of every message
 * holds.
 */
public interface ControlAct {

	/**
	 * The reasons of the trigger event (live list).
	 */
	public List<CE> getReasonCode();
}
