package com.lanbelor.hl7v3.mapping.v2v3.pdq;

import java.math.BigInteger;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;

/**
 * Maps a PDQ query that asks for the next results (QBP^Q22 with a continuation pointer in DSC-1) to
 * a query continuation (QUQI_IN000003UV01): the query (its tag QPD-2) goes on
 * (waitContinuedQueryResponse) with the quantity limit (RCP-2) as continuation quantity. The caller
 * adds the continuation pointer.
 */
public class QueryContinuationMapper extends AbstractV2V3Mapper<QUQIIN000003UV01Type> {

	@Override
	protected QUQIIN000003UV01Type map(Message in, Terser terser) throws Exception {
		return continuation(terser, "QUQI_IN000003UV01", terser.get("/QPD-2"), "waitContinuedQueryResponse", terser.get("/RCP-2-1"));
	}

	/**
	 * The continuation message of the query, its status code and quantity (none when null).
	 */
	protected QUQIIN000003UV01Type continuation(Terser terser, String interaction, String queryTag, String status, String quantity) throws Exception {
		QUQIIN000003UV01Type message = header(new QUQIIN000003UV01Type(), terser, interaction);
		QUQIIN000003UV01Type.QueryContinuation continuation = new QUQIIN000003UV01Type.QueryContinuation();
		continuation.setQueryId(IdentifierCreator.createIdentifier(terser.get("/MSH-3-2"), queryTag, null));
		CS statusCode = new CS();
		statusCode.setCode(status);
		continuation.setStatusCode(statusCode);
		if (quantity != null && quantity.trim().length() > 0) {
			INT continuationQuantity = new INT();
			continuationQuantity.setValue(new BigInteger(quantity.trim()));
			continuation.setContinuationQuantity(continuationQuantity);
		}
		QUQIIN000003UV01Type.ControlActProcess controlActProcess = new QUQIIN000003UV01Type.ControlActProcess();
		controlActProcess.setQueryContinuation(continuation);
		message.setControlActProcess(controlActProcess);
		return message;
	}
}
