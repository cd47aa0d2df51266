package com.lanbelor.hl7.v2.adapter.handler;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Type;
import ca.uhn.hl7v2.model.v25.message.ADT_A05;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordAddedMapper;
import com.lanbelor.hl7v3.mapping.v2v3.pix.RecordRevisedMapper;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3UpdateRsp;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;

import org.w3c.dom.Element;

/**
 * Base of the adapter handlers: the patient ids of the request, kept per transaction in a
 * PatientIdContainer, and the PIX feed (insert or update) of a patient.
 */
public abstract class V2AdpBaseHandler extends SusiHandlerExecutionCallBack<V2AdpTransactionInstance> {

	/**
	 * The container of the patient ids of this transaction, made on first use.
	 */
	protected PatientIdContainer getPatientIdContainer(V2AdpTransactionInstance trans) {
		PatientIdContainer container = (PatientIdContainer) trans.data().getCachedObject(PatientIdContainer.class.getName());
		if (container == null) {
			container = new PatientIdContainer();
			trans.data().storeCachedObject(PatientIdContainer.class.getName(), container);
		}
		return container;
	}

	/**
	 * Clears the patient ids an earlier handler left for this transaction.
	 */
	protected void clearValues(V2AdpTransactionInstance trans) {
		getPatientIdContainer(trans).clearValues();
	}

	/**
	 * The patient id of the request: the first PI-typed one (else the first) of PID-3, or of MRG-1
	 * for the donor of a merge; null when there is none.
	 */
	protected PatID extractPatientId(V2AdpTransactionInstance trans, boolean donor) throws SException {
		PatIDList ids = donor ? trans.data().rqMsgMRGs() : trans.data().rqMsgPIDs();
		for (PatID id : ids) {
			if ("PI".equals(id.getPatIDType())) return id;
		}
		return ids.isEmpty() ? null : ids.get(0);
	}

	/**
	 * An ADT^A28 (add person information) of the request's patient: its PID segment (for the donor,
	 * with the ids of MRG-1 as PID-3) and its PV1 segment, sent by the request's sender.
	 */
	protected Message createAdt_A28Msg(V2AdpTransactionInstance trans, boolean donor) throws SException {
		try {
			Message rq = trans.data().rqMsg();
			Terser rqTerser = new Terser(rq);
			ADT_A05 a28 = new ADT_A05();
			a28.initQuickstart("ADT", "A28", rqTerser.get("/MSH-11"));
			Terser terser = new Terser(a28);
			for (int f = 3; f <= 6; f++) {
				String v = rqTerser.get("/MSH-" + f);
				if (v != null) terser.set("/MSH-" + f, v);
			}
			a28.getPID().parse(rqTerser.getSegment("/.PID").encode());
			if (donor) {
				Segment mrg = rqTerser.getSegment("/.MRG");
				Type[] prior = mrg.getField(1);
				a28.getPID().getField(3);
				for (int rep = a28.getPID().getField(3).length - 1; rep >= 0; rep--) a28.getPID().removeRepetition(3, rep);
				for (int rep = 0; rep < prior.length; rep++) a28.getPID().getField(3, rep).parse(prior[rep].encode());
			}
			String pv1 = rqTerser.getSegment("/.PV1").encode();
			if (pv1.length() > 4) a28.getPV1().parse(pv1);
			return a28;
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Feeds the patient of the message to PIX: as a new record, or as an update of a known one.
	 */
	protected PixV3UpdateRsp pixInsertOrUpdate(V2AdpTransactionInstance trans, Message msg, boolean update) throws SException {
		PixV3ClientResource pix = trans.service().pixClientResourceNN();
		Element[] assertions = SusiSoapSecurityTransaction.assertionElements4WSE(pix.wse(), trans);
		PixV3UpdateRsp rsp;
		try {
			rsp = update ? pix.recordRevised(new RecordRevisedMapper().map_v2v3(msg), assertions, trans.stl())
					: pix.recordAdded(new RecordAddedMapper().map_v2v3(msg), assertions, trans.stl());
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V2Adapters.UnexpectedError, handler().buildCfgHierarchyInfo(), e);
		}
		if (!rsp.isSuccess()) trans.stl().warn("PIX " + (update ? "update" : "insert") + " failed", rsp.getThrowable());
		return rsp;
	}

	/**
	 * Inserts the patient into PIX, or updates it when PIX knows the patient id.
	 *
	 * @return whether PIX accepted it
	 */
	protected boolean doPixInsertOrUpdate(PatID patId, Message msg, V2AdpTransactionInstance trans) throws SException {
		if (patId == null) {
			throw new SException(SExceptionInfoHl7V2Adapters.PatientIdentifierIsNull, handler().buildCfgHierarchyInfo());
		}
		PixV3ClientResource pix = trans.service().pixClientResourceNN();
		boolean exists = pix.queryForIdentfiers(patId, null, trans.stl(), SusiSoapSecurityTransaction.assertionElements4WSE(pix.wse(), trans), false).patientExists();
		trans.stl().debug("Patient (" + patId + ") " + (exists ? "found in PIX: update" : "not found in PIX: insert"));
		return pixInsertOrUpdate(trans, msg, exists).isSuccess();
	}
}
