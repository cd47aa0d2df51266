package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine;
import com.lanbelor.hl7v3.ws.common.TS;

/**
 * An HL7 v3 message (interaction): what the transmission wrapper of every message holds, so that
 * mappers, extractors and clients read any of them.
 */
public interface Message {

	public II getId();

	public TS getCreationTime();

	public II getInteractionId();

	public CS getProcessingCode();

	public List<MCCIMT000100UV01Receiver> getReceiver();

	public MCCIMT000100UV01Sender getSender();

	public List<MCCIMT000300UV01AttentionLine> getAttentionLine();

	public List<MCCIMT000300UV01Acknowledgement> getAcknowledgement();

	/**
	 * The control act of the message, null for a message without one (an accept acknowledgement).
	 */
	public default ControlAct getControlActProcess() {
		return null;
	}
}
