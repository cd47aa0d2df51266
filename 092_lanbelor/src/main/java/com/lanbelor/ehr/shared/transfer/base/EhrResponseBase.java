package com.lanbelor.ehr.shared.transfer.base;

/***
 * Base for concrete response object.
 */
public abstract class EhrResponseBase extends TransferObjBase 
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = 2047100783303423547L;
	
	/***
	 * <i>ResponseDetail</i> field. 
	 */
	private EhrResponseDetail _responseDetail = new EhrResponseDetail();

	
	/***
	 * String representation of the current object ref: <i>toStringBaseRsp()</i>
	 */
	public abstract String toString();

	/***
	 * Base part of the string representation of the current object.
	 * 
	 * @return StringBuilder with the base part of the string representation
	 *
	 * @param clazz Type of the object currently called (use ".this.getClass()").
	 * 
	 */
	public StringBuilder toStringBaseRsp(Class<?> clazz)
	{
		// BASE VARs
		StringBuilder sb = new StringBuilder();

		// clazz must be non-null.
		sb.append("*** "+clazz.getName()+" ***\n");
		sb.append("-- DataMap --\n\n");
		sb.append(this.toStringDataMapKeys());
		sb.append("\n");
		// The detail is created with the object, so this prints its lists unless
		// setResponseDetail(null) was called, which prints "null".
		sb.append("--- ResponseDetail --- \n\n" + this._responseDetail + "\n");
		
		// DATA-SECTION
		sb.append("\n--- ResponseData ---\n\n");
		
		// Returned ending with the ResponseData header for subclasses to append their fields.
		return sb;
		
	} // END-toStringBase
	 /***
	  * Return the <i>responseDetail</i> field.
	  * 
	  * @return ResponseDetail the <i>responseDetail</i> field 
	  */
	public EhrResponseDetail getResponseDetail() {
		return _responseDetail;
	}
	
	/***
	 * Set the <i>ResponseDetail</i> field.
	 * 
	 * @param responseDetail EhrResponseDetail
	 */
	public void setResponseDetail(EhrResponseDetail responseDetail) { 
		// Not null-checked. Callers of getResponseDetail() then receive null.
		_responseDetail = responseDetail;
	}
}
