package com.lanbelor.hl7v3.mapping.v2v3.pdq;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;

/**
 * Maps the cancel of a PDQ query (QCN^J01) to a query continuation cancel
 * (QUQI_IN000003UV01_Cancel): the query of the query tag (QID-1) is aborted.
 */
public class FindCandidatesQueryCancelMapper extends QueryContinuationMapper {

	@Override
	protected QUQIIN000003UV01Type map(Message in, Terser terser) throws Exception {
		return continuation(terser, "QUQI_IN000003UV01_Cancel", terser.get("/QID-1"), "aborted", null);
	}
}
