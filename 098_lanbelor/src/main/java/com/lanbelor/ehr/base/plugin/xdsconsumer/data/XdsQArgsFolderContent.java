/*
 * Holds the arguments for listing a folder's content: the folder is named by unique ID or UUID,
 * and the documents are filtered by format codes, confidentiality codes and association status.
 * The folder identifiers are set through setFolderUniqueID and setFolderUUID, which write the
 * uniqueID and uuid fields. toStringDetail prints every field, and the home community ID appears
 * again among the shared lines.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class to hold parameters to conduct XDSFolder content feature.
 */
public class XdsQArgsFolderContent extends XdsQArgs {
	private static final long serialVersionUID = 737611662779949190L;
	
	/**
	 * Both identifiers may be set and both are printed. Nothing in these setters makes one take
	 * precedence over the other.
	 */
	private String uniqueID = null;
	private String uuid = null;
	/**
	 * Filter lists are stored by reference; a null list prints "null" and a list of only null
	 * entries prints an empty value.
	 */
	private ArrayList<IHEClassificationClientDto> documentFormatCode = null;
	private ArrayList<IHEClassificationClientDto> documentConfidentialityCode = null;
	private String[] associationStatus = null;
	
	
	
	public XdsQArgsFolderContent() {
	}
	
	
	
	/**
	 * Sets uniqueID
	 */
	public void setFolderUniqueID(String s) {
		uniqueID = s;
	}
	
	
	/**
	 * @return uniqueID
	 */
	public String getFolderUniqueID() {
		return uniqueID;
	}
	
	
	/**
	 * Sets uuid
	 */
	public void setFolderUUID(String s) {
		uuid = s;
	}
	
	
	/**
	 * @return uuid
	 */
	public String getFolderUUID() {
		return uuid;
	}
	
	
	/**
	 * @return documentFormatCode in IHE ClassificationClient form
	 */
	public ArrayList<IHEClassificationClientDto> getDocumentFormatCode() {
		return documentFormatCode;
	}
	
	
	/**
	 * @param l list containing documentFormatCode in IHE ClassificationClient form
	 */
	public void setDocumentFormatCode(ArrayList<IHEClassificationClientDto> l) {
		documentFormatCode = l;
	}
	
	
	/**
	 * @return documentConfidentialityCode in IHE ClassificationClient form
	 */
	public ArrayList<IHEClassificationClientDto> getDocumentConfidentialityCode() {
		return documentConfidentialityCode;
	}
	
	
	/**
	 * @param l list containing documentConfidentialityCode in IHE ClassificationClient form
	 */
	public void setDocumentConfidentialityCode(ArrayList<IHEClassificationClientDto> l) {
		documentConfidentialityCode = l;
	}
	
	
	public String[] getAssociationStatus() {
		return associationStatus;
	}
	
	
	public void setAssociationStatus(String[] associationStatus) {
		this.associationStatus = associationStatus;
	}
	
	
	public String toStringDetail() {
		StringBuffer strb = new StringBuffer();
		strb.append(" *** XdsQArgsFolder ***\n");
		strb.append(" uniqueID= " + uniqueID +"\n");
		strb.append(" uuid= " + uuid +"\n");
		strb.append(" documentFormatCode= " + iheALToStrg(documentFormatCode) + "\n");
		strb.append(" documentConfidentialityCode= " + iheALToStrg(documentConfidentialityCode) + "\n");
		strb.append(" homeCommunityID= " + getHomeCommunityID() + "\n");
		// Prints the array in brackets through Arrays.toString, so {"a","b"} gives "[a, b]", and
		// prints an empty value when it is null, unlike the other arrays, which print "null".
		strb.append(" associationStatus= " + (associationStatus != null ? Arrays.toString(associationStatus) : "") + "\n");
		return strb.toString();
	}
	
	
}
