/*
 * Gives CDA resources a default for every operation except submitAttachment: retrieve, update,
 * delete, submit and query only log a warning naming the class and its configuration hierarchy. A
 * concrete subclass then needs only submitAttachment, and these calls never touch the XdsFHIRObj
 * or fail the transaction.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.exception.SException;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public abstract class XdsFHIRCda extends XdsFHIRBase {

	private static final long serialVersionUID = 1L;

	@Override
	public void retrieve(XdsTransactionInstance objInstance, XdsFHIRObj objFhir)
			throws SException {
		objInstance.stl().warn("retrieve is not handled by :" + getClass().getName() + " - " + buildCfgHierarchyInfo());
	}

    @Override
    public void update(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException {
		trans.stl().warn("update is not handled by :" + getClass().getName() + " - " + buildCfgHierarchyInfo());
    }

    @Override
    public void delete(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException {
		trans.stl().warn("delete is not handled by :" + getClass().getName() + " - " + buildCfgHierarchyInfo());
    }


    /**
     * Unlike the other defaults, this one logs nothing, so removing binaries passes silently.
     */
    @Override
	public void removeBinary(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException {
		// nothing to do
	}

	@Override
	public void submit(XdsTransactionInstance objInstance, XdsFHIRObj objFhir)
			throws SException {
		objInstance.stl().warn("submit without attachment is not handled by :" + getClass().getName() + " - " + buildCfgHierarchyInfo());
	}

	@Override
	public void query(XdsTransactionInstance objInstance, XdsFHIRObj objFhir)
			throws SException {
		objInstance.stl().warn("query is not handled by :" + getClass().getName() + " - " + buildCfgHierarchyInfo());
	}

}//------------------------------------------------------------------------------------------------------------------
