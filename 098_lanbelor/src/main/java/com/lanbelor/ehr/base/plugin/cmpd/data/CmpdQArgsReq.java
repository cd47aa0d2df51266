/*
 * Request wrapper that holds one CMPD query argument object and an XDS consumer name. Each typed
 * setter stores its argument in _queryArguments and also passes it to the inherited
 * setQueryArguments, so this class and its parent get the same object. toString prints the
 * parent's text followed by these two values.
 */
package com.lanbelor.ehr.base.plugin.cmpd.data;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQDocumentRq;

public class CmpdQArgsReq extends EhrXdsQDocumentRq {
	/**
	 * serial id
	 */
	private static final long serialVersionUID = -6745466950802113032L;
	
	/**
	 * The last argument object set through any typed setter; within this class it is read only by
	 * toString.
	 */
	private CmpdQArgs _queryArguments = null;
	/**
	 * Backs the overridden xdsConsumer accessors below.
	 */
	private String xdsConsumer = null;
	
	public CmpdQArgsFindDispenses getCmpdQArgsFindDispenses() {
        return null;
    }
	public CmpdQArgsFindMedicationAdministrations getCmpdQArgsFindMedicationAdministrations() {
        return null;
    }
	public CmpdQArgsFindMedicationList getCmpdQArgsFindMedicationList() {
        return null;
    }
	public CmpdQArgsFindMedicationTreatmentPlans getCmpdQArgsFindMedicationTreatmentPlans() {
        return null;
    }
	public CmpdQArgsFindPrescriptions getCmpdQArgsFindPrescriptions() {
        return null;
    }
	public CmpdQArgsFindPrescriptionsForDispense getCmpdQArgsFindPrescriptionsForDispense() {
        return null;
    }
	public CmpdQArgsFindPrescriptionsForValidation getCmpdQArgsFindPrescriptionsForValidation() {
        return null;
    }
	public void setCmpdQArgsFindDispenses(CmpdQArgsFindDispenses queryArguments) {
        _queryArguments = queryArguments;
        // This call resolves to the inherited setQueryArguments, because the local overload
        // accepts only CmpdQArgsFindPrescriptionsForValidation. The same holds for the next five
        // setters.
        setQueryArguments(queryArguments);
    }
	public void setCmpdQArgsFindMedicationAdministrations(CmpdQArgsFindMedicationAdministrations queryArguments) {
        _queryArguments = queryArguments;
        setQueryArguments(queryArguments);
    }
	public void setCmpdQArgsFindMedicationList(CmpdQArgsFindMedicationList queryArguments) {
        _queryArguments = queryArguments;
        setQueryArguments(queryArguments);
    }
	public void setCmpdQArgsFindMedicationTreatmentPlans(CmpdQArgsFindMedicationTreatmentPlans queryArguments) {
        _queryArguments = queryArguments;
        setQueryArguments(queryArguments);
    }
	public void setCmpdQArgsFindPrescriptions(CmpdQArgsFindPrescriptions queryArguments) {
        _queryArguments = queryArguments;
        setQueryArguments(queryArguments);
    }
	public void setCmpdQArgsFindPrescriptionsForDispense(CmpdQArgsFindPrescriptionsForDispense queryArguments) {
        _queryArguments = queryArguments;
        setQueryArguments(queryArguments);
    }
	public void setCmpdQArgsFindPrescriptionsForValidation(CmpdQArgsFindPrescriptionsForValidation queryArguments) {
        // This setter does not assign _queryArguments itself. The call binds to the local overload
        // below, which assigns the field before delegating.
        setQueryArguments(queryArguments);
    }
	/**
	 * Calls made with a CmpdQArgsFindPrescriptionsForValidation bind here, because this is the
	 * most specific match.
	 */
	public void setQueryArguments(CmpdQArgsFindPrescriptionsForValidation queryArguments)  {
        // delegate to the inherited setter; calling this overload again would recurse forever
        _queryArguments = queryArguments;
        super.setQueryArguments(queryArguments);
    }
	
	
	
	/**
	 * @param xdsConsumer the xdsConsumer to set
	 */
	@Override
	public void setXdsConsumer(String xdsConsumer) {
		this.xdsConsumer = xdsConsumer;
	}
	
	/**
	 * @return the xdsConsumer
	 */
	@Override
	public String getXdsConsumer() {
		return xdsConsumer;
	}
    
    
    @Override
    public String toString () {
        // Output order is the parent text, a header line, the arguments' own toString or a
        // placeholder, the consumer line only when it is set, and then one blank line.
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("-- Query Arguments --\n");
        sb.append(_queryArguments != null ? _queryArguments.toString() : "no queryArgs set\n");
        if ( getXdsConsumer() != null )
            sb.append("XdsConsumer "+getXdsConsumer()+"\n");
        sb.append("\n");
        return sb.toString();
    }    
}
