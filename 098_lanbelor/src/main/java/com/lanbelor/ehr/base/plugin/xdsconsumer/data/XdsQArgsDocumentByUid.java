/*
 * Holds the document UUIDs and unique IDs for a lookup by identifier; either array may be null.
 * The detail block lists both arrays with the home community ID, and the shared lines print that
 * ID again.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

public class XdsQArgsDocumentByUid extends XdsQArgs {
	private static final long serialVersionUID = -8788644663374429359L;
	
	private String[] _uuids = null;
	private String[] _uniqueIds = null;
	
	
	
	public XdsQArgsDocumentByUid() {
	}
	
	
	
	@Override
	public String toStringDetail() {
		StringBuffer strb = new StringBuffer();
		// getClass().getName() prints the fully qualified runtime class, so any subclass shows its
		// own name in this header.
		strb.append(" *** " + this.getClass().getName() + " ***\n");
		strb.append(" uuids= " + strgArrayToStrg(_uuids) + "\n");
		strb.append(" uniqueIds= " + strgArrayToStrg(_uniqueIds) + "\n");
		strb.append(" homeCommunityId= " + getHomeCommunityID() + "\n");
		return strb.toString();
	}
	
	
	public String[] getUuids() {
		return _uuids;
	}

	
	public void setUuids(String[] uuids) {
		_uuids = uuids;
	}
	
	
	public String[] getUniqueIds() {
		return _uniqueIds;
	}

	
	public void setUniqueIds(String[] uniqueIds) {
		_uniqueIds = uniqueIds;
	}
	
	
}
