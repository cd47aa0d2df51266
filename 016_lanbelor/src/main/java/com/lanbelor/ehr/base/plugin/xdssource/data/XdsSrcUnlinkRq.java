package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

/**
 * Request to unlink a document. The folder it is removed from is optional.
 */
public class XdsSrcUnlinkRq  extends XdsSrcBaseRq {

	private static final long serialVersionUID = 572152841682997164L;

	private FolderClientDto folder = null;
	private DocumentClientDto document = null;
	
	public XdsSrcUnlinkRq() {}
	
	/** Constructor
	 * @param patient to be used
	 * @param document to be unlinked
	 */
	public XdsSrcUnlinkRq(EhrPatientClientDto patient, DocumentClientDto document) {
		// The folder stays null here. Only the three-argument constructor sets both folder and
		// document.
		super(patient);
		
		this.setDocument(document);
	}
	
	/** Constructor
	 * @param patient to be used
	 * @param folder to be used
	 * @param document to be removed from the folder
	 */
	public XdsSrcUnlinkRq(EhrPatientClientDto patient, FolderClientDto folder, DocumentClientDto document) {
		super(patient);
		
		this.setFolder(folder);
		this.setDocument(document);
	}

	/** Set the folder of the request
	 * @param folder to be used
	 */
	public void setFolder(FolderClientDto folder) {
		this.folder = folder;
	}
	
	/** Get the folder of the request
	 * @return DTO that describes the folder
	 */
	public FolderClientDto getFolder() {
		return folder;
	}
	
	/** Set the document that should be affected by the changes
	 * @param doc to be set
	 */
	public void setDocument(DocumentClientDto doc) {
		document = doc;
	}
	
	/** The document that should be affected by this request.
	 * @return document in the request
	 */
	public DocumentClientDto getDocument() {
		return document;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(s);
		
		// The folder is printed before the document, each only when it is not null.
		if(folder != null)
			sb.append("\nFolder:\n" + folder);
		if(document != null)
			sb.append("\nDocument:\n" + document);
		
		return sb.toString();
	}	
	
}
