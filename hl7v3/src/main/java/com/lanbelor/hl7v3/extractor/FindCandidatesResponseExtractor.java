package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

/**
 * Reads what a find-candidates response (PRPA_IN201306UV02) tells about the query itself.
 */
public class FindCandidatesResponseExtractor {

	/** Code system of the attention line keywords of a query. */
	public static final String CS_ATTENTION_LINE_KEYWORD = "1.3.6.1.4.1.21998.2.1.10.14";
	/** Keyword of the attention line that carries the continuation pointer. */
	public static final String KEYWORD_CONTINUATION_POINTER = "CONTINUATION_POINTER";

	/**
	 * The pointer with which the rest of the results is asked for: the value of the attention line
	 * CONTINUATION_POINTER, else the query id (its extension) of the query acknowledgement; null when
	 * the response has neither.
	 */
	public static String extractContinuationPointer(PRPAIN201306UV02 response) {
		if (response == null) {
			return null;
		}
		for (MCCIMT000300UV01AttentionLine line : response.getAttentionLine()) {
			if (line.getKeyWordText() != null && CS_ATTENTION_LINE_KEYWORD.equals(line.getKeyWordText().getCodeSystem())
					&& KEYWORD_CONTINUATION_POINTER.equals(line.getKeyWordText().getCode()) && line.getValue() != null) {
				return line.getValue().getValue();
			}
		}
		if (response.getControlActProcess() != null && response.getControlActProcess().getQueryAck() != null
				&& response.getControlActProcess().getQueryAck().getQueryId() != null) {
			return response.getControlActProcess().getQueryAck().getQueryId().getExtension();
		}
		return null;
	}

	/**
	 * The number of patients the response holds.
	 */
	public static int countPatient(PRPAIN201306UV02 response) {
		if (response == null || response.getControlActProcess() == null) {
			return 0;
		}
		return response.getControlActProcess().getSubject().size();
	}

	/**
	 * The patient of the response at the index (in response order).
	 */
	public static PRPAMT201310UV02Patient extractPatient(PRPAIN201306UV02 response, int index) {
		return response.getControlActProcess().getSubject().get(index).getRegistrationEvent().getSubject1().getPatient();
	}
}
