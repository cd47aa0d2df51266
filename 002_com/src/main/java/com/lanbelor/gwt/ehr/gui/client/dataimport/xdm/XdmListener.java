package com.lanbelor.gwt.ehr.gui.client.dataimport.xdm;

/**
 * Receives the steps of the XDM import: upload, optional decryption, and the request to import the
 * documents of one XDM, all identified by its id.
 */
public interface XdmListener
{
	/**
	 * Is called after the upload of the XDM
	 * 
	 * @param id				-	the id of the XDM
	 * @param isEncrypted		-	flag if the XDM is encrypted
	 * @param encryptionMethod	-	the encryption method from the upload if it is encrypted
	 * @param signatureMethod	-	the signature method from the upload if it is encrypted
	 */
	public void onUpload(String id, boolean isEncrypted, String encryptionMethod, String signatureMethod);
	
	
	/**
	 * Is called when the XDM was decrypted
	 * 
	 * @param id				-	the id of the XDM
	 */
	public void onDecryption(String id);
	
	
	/**
	 * Is called when the import of the PMDs associated with the XDM should start
	 * 
	 * @param id				-	the id of the XDM
	 */
	public void onImport(String id);
}
