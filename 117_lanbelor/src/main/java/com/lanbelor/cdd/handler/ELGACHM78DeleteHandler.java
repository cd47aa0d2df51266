/*
 * Handles GDADelete orders by picking, from the patient's documents and their children, those
 * whose reference id list contains the order's doc id, or, when the order has no doc id, those
 * created no later than the order timestamp. Every picked document must be deprecated, or the
 * whole order fails. The chosen lists are then removed through ITI-62 or ITI-57, depending on the
 * variant read once in classLoaded.
 */
package com.lanbelor.cdd.handler;

import com.lanbelor.cdd.audit.AuditParameter;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDMClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.melvitro.dto.cdm.CDMOrderDto;

/**
 * handles GDADelete orders: all content that contains the same documentset ID is removed<br>
 * variante A deletes via [ITI-62], variante C updates via [ITI-57]
 */
public class ELGACHM78DeleteHandler extends BaseDeleteHandler {
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		// The value is trimmed and compared case-insensitively, so " a" or "c" are accepted, while
		// any other value stops loading with a CodeSystemException.
		final String variante = handler().getAttrValNotNull("variante").trim();
		if(!variante.equalsIgnoreCase("A") && !variante.equalsIgnoreCase("C")){
			throw new CodeSystemException("attribute 'variante' my only have value 'A' or 'C'");
		}
		// Only two values get here, so false always means variant C; xdsDelete branches on this
		// flag.
		setVarA(variante.equalsIgnoreCase("A"));
	}

	@Override
	protected boolean shouldProcessOrder(CDMOrderDto order) throws SException {
		return OrderType.GDADelete == OrderType.ofOrder(order);
	}

	@Override
	protected DocumentListBuilder determineDeleteItems(CDMOrderDto order, PatientContent patientContent, STLSoap stl) throws SException {
		OrderType type = OrderType.ofOrder(order);
		// This repeats the shouldProcessOrder test, so a call with any other order type fails
		// instead of building lists.
		if (OrderType.GDADelete != type) {
			throw SExceptionInfoCDMClient.UNEXPECTED_ORDER_TYPE.exception(handler().buildCfgHierarchyInfo() + " expected '" + OrderType.GDADelete.name()
					+ "' found '" + type.name() + "' ");
		}

		try {
			// If both doc id and timestamp are null, no document matches and all lists stay empty.
			final DocumentListBuilder dlb = new DocumentListBuilder(order.getDocid(), order.getTimestamp(), stl);
			// determineDeleteItemsELGA is mainly used for ELGA/GDA - critical order
			dlb.determineDeleteItemsELGA(patientContent.getDocuments(), true);

			// Setup Audit for this order
			AuditParameter auditParameter = new AuditParameter("CDD-GDADelete", "CDD GDA Delete Daemon");
			// The audit data is set only after the lists were built without an exception.
			auditParameter.setPatientId(order.getLpid());
			setAuditParameter(auditParameter);

			return dlb;
		} catch (Exception e) {
			// Any exception in the try is reported as DELETE_ITEM_NOT_DEPRECATED, including the
			// one for a non-deprecated document, with the original as cause.
			throw SExceptionInfoCDMClient.DELETE_ITEM_NOT_DEPRECATED.exception(handler().buildCfgHierarchyInfo() + " ReferencedID: "
					+ order.getDocid(), e);
		}
	}

	@Override
	protected void xdsDelete(DocumentListBuilder dlb, STLSoap stl) throws Exception {
		if (isVarA()) {
			stl.debug("Variante A: [ITI-62] Delete Document Set");
			xdsDeleteITI62(dlb, stl);
		} else {
			stl.debug("Variante C: [ITI-57] Update Document Set");
			xdsDeleteITI57(dlb, stl);
		}
	}
}
