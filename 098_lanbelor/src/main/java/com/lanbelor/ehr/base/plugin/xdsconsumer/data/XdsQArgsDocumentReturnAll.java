/*
 * Extends the document query with a folder code list. Its detail block is the parent's block with
 * one extra section appended.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class XdsQArgsDocumentReturnAll extends XdsQArgsDocument {
	private static final long serialVersionUID = 6362941628067117793L;
	
	private ArrayList<IHEClassificationClientDto> folderCodeList = null;
	
	
	
	public XdsQArgsDocumentReturnAll() {
		super();
	}
	
	
	
	
	public ArrayList<IHEClassificationClientDto> getFolderCodeList() {
		return folderCodeList;
	}
	
	
	public void setFolderCodeList(ArrayList<IHEClassificationClientDto> l) {
		folderCodeList = l;
	}
	
	
	@Override
	public String toStringDetail() {
		// Starts from the parent's block so that every document criterion still appears, followed
		// by the folder section.
		String parentStrg = super.toStringDetail();
		StringBuffer strb = new StringBuffer(parentStrg);
		strb.append(" *** XdsQArgsDocumentReturnAll ***\n");
		// The list is printed with ArrayList.toString, which calls each entry's own toString
		// rather than the value/node/schema form from iheALToStrg; null prints "null".
		strb.append(" folderCodeList= " + getFolderCodeList() + "\n");
		return strb.toString();
	}
	
	
}
