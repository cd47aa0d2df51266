/*
 * Carries the single UUID for a document-history query. Its detail block prints that UUID and the
 * home community ID, and the ID appears again among the shared fields.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

public class XdsQArgsDocHistory extends XdsQArgs {
	private static final long serialVersionUID = 6816650937254468677L;
	
    private String _UUID;
	
	
	
	public XdsQArgsDocHistory() {
	}
	
	
	
	public String getUUID() {
		return _UUID;
	}


	
	public void setUUID(String UUID) {
		_UUID = UUID;
	}
	
	
	public String toStringDetail() {
		StringBuffer strb = new StringBuffer();
		strb.append(" *** XdsQArgsDocHistory ***\n");
		strb.append(" UUID= " + _UUID + "\n");
		
		strb.append(" homeCommunityId= " + getHomeCommunityID() + "\n");
		return strb.toString();
	}
	
	
}
