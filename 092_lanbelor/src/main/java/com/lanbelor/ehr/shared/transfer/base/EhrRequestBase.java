package com.lanbelor.ehr.shared.transfer.base;

import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;

/***
 * Base for concrete request objects.
 */
public abstract class EhrRequestBase extends TransferObjBase 
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = 6390352029614876969L;
	
	private PurposeOfTransaction purposeOfTransaction = null;
	/**
	 * False by default, so a request counts as not coming from an application unless
	 * setIsApplicationRequest(true) is called.
	 */
	private boolean isAplicationRequest = false;
	/**
	 * Null until set. It is not included in the string representation.
	 */
	private A2R2AuditGroup a2r2AuditGroup = null;

	
	/***
	 * @return String representation of the current class.
	 */
	public abstract String toString();

	
	/***
	 * @param clazz Type of the object currently called (use ".this.getClass()").
	 * 
	 * @return StringBuffer with the base part of the string representation
	 */
	public StringBuffer toStringBaseRequest(Class<?> clazz)
	{
		//BASE VARs
		StringBuffer sb = new StringBuffer();
		
		// clazz must be non-null.
		sb.append("*** "+clazz.getName()+" ***\n");

		sb.append("\n");
		// An unset purpose prints as "null".
		sb.append("purposeOfTransaction: " + this.purposeOfTransaction + "\n");
		sb.append("\n");

		// data map table
		sb.append("\n-- DataMap --\n");
		sb.append(this.toStringDataMapKeys());
		
		//DATA-SECTION
		sb.append("\n");
		// The buffer is returned ending with the RequestData header, so subclasses append their
		// own fields after it.
		sb.append("\n-- RequestData --\n");
		
		return sb;
		
	} // END-toStringBase
	
	/**
	 * @return Purpose of transaction
	 */
	public PurposeOfTransaction getPurposeOfTransaction() {
		return purposeOfTransaction;
	}

	/**
	 * @param purposeOfTransaction Purpose of transaction
	 */
	public void setPurposeOfTransaction(PurposeOfTransaction purposeOfTransaction) {
		this.purposeOfTransaction = purposeOfTransaction;
	}

	/**
	 * Sets if the request is created by an application.
	 * 
	 * @param isAplicationRequest true for an application request else false
	 */
	public void setIsApplicationRequest(boolean isAplicationRequest) {
		this.isAplicationRequest = isAplicationRequest;
	}
	
	/**
	 * Gets if the request is created by an application.
	 * 
	 * @return true if object is created by an application else false
	 */
	public boolean isApplicationRequest() {
		return this.isAplicationRequest;
	}

	public A2R2AuditGroup getA2R2AuditGroup() {
		return a2r2AuditGroup;
	}

	public void setA2R2AuditGroup(A2R2AuditGroup a2r2AuditGroup) {
		this.a2r2AuditGroup = a2r2AuditGroup;
	}
}
