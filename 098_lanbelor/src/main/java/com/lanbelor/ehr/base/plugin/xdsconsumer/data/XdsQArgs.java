/*
 * Abstract serializable holder for the parameters that every XDS query and retrieve shares. Each
 * subclass adds its own criteria and implements toStringDetail, which toString places first,
 * followed by the shared fields one per line. The protected helpers strgArrayToStrg and
 * iheALToStrg turn string arrays and classification lists into comma-separated text for those
 * dumps. A new instance includes history, combines code parameters with "or", leaves the other
 * flags false and leaves the other references null.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to hold parameters to conduct XDS query and retrieve.
 *
 */
public abstract class XdsQArgs implements Serializable {
	private static final long serialVersionUID = -2862775690855506780L;
	
	private boolean useAltXdsCons = false;
	private String[] _documentStatus = null;
	private String[] _availability = null;
	private String metadataLevel = null;
	private String homeCommunityID = null;
	private boolean isIncludeHistory = true;
	private boolean isObjectRef = false;
	private boolean isSourcePatientIDQuery = false;
	/**
	 * toString calls name() on this value, so it must stay non-null while toString is in use.
	 */
	private CodeCombination codeParameterCombination = CodeCombination.or;
	
	private HashMap<String, String> customQueryArguments = null;
	
	private A2R2AuditGroup a2r2AuditGroup = null;
	
	
	
	/**
	 * Returns the subclass-specific block of the dump; toString appends the shared fields after
	 * it.
	 */
	public abstract String toStringDetail();
	
	
	/**
	 * Joins the elements with ", " and returns null for a null or empty array, not an empty
	 * string; for example {"a", null} gives "a, null".
	 */
	protected String strgArrayToStrg(String[] strgArray) {
		if (strgArray != null && strgArray.length > 0 ) {
			String s = "";
			for (int i=0; i<strgArray.length ; i++) {
				s += strgArray[i] + ", ";
			}
			// The array is known to be non-empty here, so the loop has always left a trailing ", "
			// to cut.
			s = s.substring(0, s.length()-2);
			return s;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Renders each non-null entry as value/nodeRepresentation/schema, joined by ", ". Null entries
	 * are skipped. A null or empty list gives null, but a list whose entries are all null gives
	 * "".
	 */
	protected String iheALToStrg(ArrayList<IHEClassificationClientDto> iheAL) {
		if (iheAL != null && iheAL.size() > 0) {
			StringBuffer strb = new StringBuffer();
			for (int i=0; i<iheAL.size(); i++) {
				IHEClassificationClientDto dto = iheAL.get(i);
				if (dto != null) {
					strb.append(dto.getValue() + "/" + dto.getNodeRepresentation() + "/" + strgArrayToStrg(dto.getSchema()) + ", ");
				}
			}
			String s = strb.toString();
			// Guards the cut: when every entry was null nothing was appended, and the string has
			// no separator to remove.
			if (s.endsWith(", ")) {
				s = s.substring(0, s.length()-2);
			}
			return s;
		} else {
			return null;
		}
	}
	
	
	/**
	 * Subclasses that hide the status or availability fields have those fields printed by their
	 * own detail block, while the lines below read this class's private copies.
	 */
	public String toString() {
		StringBuffer strb = new StringBuffer();
		
		strb.append(toStringDetail());
		strb.append(" documentStatus= " + strgArrayToStrg(_documentStatus) +"\n");
		strb.append(" availability= " + strgArrayToStrg(_availability) +"\n");
		strb.append(" metadataLevel= " + metadataLevel +"\n");
		strb.append(" useAltXdsCons= " + useAltXdsCons +"\n");
		strb.append(" homeCommunityID= " + homeCommunityID +"\n");
		strb.append(" isIncludeHistory= " + isIncludeHistory +"\n");
		strb.append(" objectRef= " + isObjectRef +"\n");
		strb.append(" isSourcePatientIDQuery= " + isSourcePatientIDQuery +"\n");
		strb.append(" codeParameterCombination= " + codeParameterCombination.name() +"\n");
		
		return strb.toString();
	}
	
	
	public void setUseAltXdsCons(boolean b) {
		useAltXdsCons = b;
	}
	
	public boolean isUseAltXdsCons() {
		return useAltXdsCons;
	}
	
	
	public String[] getDocumentStatus() {
		return _documentStatus;
	}

	
	public void setDocumentStatus(String[] documentStatus) {
		_documentStatus = documentStatus;
	}
	
	
	public void setAvailability(String[] availability) {
		_availability = availability;
	}
	
	
	public String[] getAvailability() {
		return _availability;
	}
	
	
	public void setMetadataLevel(String level) {
		metadataLevel = level;
	}
	
	
	public String getMetadataLevel() {
		return metadataLevel;
	}
	
	
	public void setHomeCommunityID(String cID) {
		homeCommunityID = cID;
	}
	
	public String getHomeCommunityID() {
		return homeCommunityID;
	}
	
	
	public void setIncludeHistory(boolean b) {
		isIncludeHistory = b;
	}
	
	public boolean isIncludeHistory() {
		return isIncludeHistory;
	}
	
	
	public void setIsObjectRef(boolean b) {
		isObjectRef = b;
	}
	
	public boolean isObjectRef() {
		return isObjectRef;
	}
	
	
	public void setIsSourcePatientIDQuery(boolean b) {
		isSourcePatientIDQuery = b;
	}
	
	
	public boolean isSourcePatientIDQuery() {
		return isSourcePatientIDQuery;
	}
	
	
	public void setCodeParameterCombination(CodeCombination flag) {
		codeParameterCombination = flag;
	}
	
	
	public CodeCombination getCodeParameterCombination() {
		return codeParameterCombination;
	}
	
	
	public static enum CodeCombination {
		and, or
	}
	
	
	/**
	 * The setter stores the caller's map itself, so later changes the caller makes to it show
	 * through the getter.
	 */
	public void setCustomQueryArguments(HashMap<String, String> hm) {
		customQueryArguments = hm;
	}
	
	
	public HashMap<String, String> getCustomQueryArguments() {
		return customQueryArguments;
	}
	

	/**
	 *  Getter which yields the A2R2AuditGroup.
	 *
	 *	@return The A2R2AuditGroup for joint audit.
	 */
	public A2R2AuditGroup getA2R2AuditGroup() {
		return a2r2AuditGroup;
	}

	
	/**
	 *  Setter which sets the A2R2AuditGroup for joint audit.
	 *
	 *	@param a2r2AuditGroup The A2R2AuditGroup.
	 */
	public void setA2R2AuditGroup(A2R2AuditGroup a2r2AuditGroup) {
		this.a2r2AuditGroup = a2r2AuditGroup;
	}
	

	
	
}
