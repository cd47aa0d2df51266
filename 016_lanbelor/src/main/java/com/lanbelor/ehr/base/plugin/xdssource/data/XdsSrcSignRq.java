package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

/**
 * Request to sign a list of documents using the key store named by storeID.
 */
public class XdsSrcSignRq extends XdsSrcBaseRq  {

	private static final long serialVersionUID = 3308496861615623694L;
	
	private List<DocumentClientDto> documents = null;
	private String storeID = null;

	public XdsSrcSignRq(){}
	
	/** Constructor
	 * @param patient to be used
	 * @param documents to be signed
	 * @param storeID of the keystore to use for signing 
	 */
	public XdsSrcSignRq(EhrPatientClientDto patient, List<DocumentClientDto> documents, String storeID) {
		super(patient);
		
		setDocuments(documents);
		setStoreID(storeID);
	}
	
	/** Set the documents to sign
	 * @param documents to be signed
	 */
	public void setDocuments(List<DocumentClientDto> documents) {
		// Keeps the caller's list reference. Null and empty lists are stored as given.
		this.documents = documents;
	}
	
	/** Returns all documents to be signed
	 * @return list of documents
	 */
	public List<DocumentClientDto> getDocuments() {
		return documents;
	}
	
	/** Store id of the certificate that should be used to sign these documents
	 * @param storeID to use
	 */
	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
	
	/** Returns the id of the store that should be used to sign the document
	 * @return storeID
	 */
	public String getStoreID() {
		return storeID;
	}
	
	@Override
	public String toString() {
		String s = super.toString();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(s);
		// Documents and storeID are appended only when they are not null. The list prints through
		// its own toString.
		if(documents != null)
			sb.append("\nDocuments: " + documents);
		if(storeID != null)
			sb.append("\nStoreID: " + storeID);
		
		return sb.toString();
	}	
	
}
