package com.lanbelor.ehr.base.plugin.xdsconsumer.handler;

import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;

import java.io.Serializable;

/**
 * Class is used to store the required data of a XDS-I pre retrieve request
 * <p>
 * Contains the request, response and the document as byte array
 */
public class XdsIRetrieveStoreObj implements Serializable {

	// *** Constants ***

	private static final long serialVersionUID = -559306662888212435L;

	// *** Private Variables ***
	/** request */
	private EhrXdsRetrReq request = null;
	
	/** response */
	private EhrXdsIRetrRsp response = null;
	
	/** docBytes */
	private byte[] docBytes = null;

	// *** Methods ***
	/**
	 * Default Constructor.
	 * <p>
	 */
	public XdsIRetrieveStoreObj() {
	}

	/**
	 * Constructor.
	 * <p>
	 * Assigns Request, Response and docBytes
	 * 
	 * @param request
	 *            The request
	 * @param response
	 *            The result
	 * @param docBytes
	 *            The document as byte array
	 */
	public XdsIRetrieveStoreObj(EhrXdsRetrReq request, EhrXdsIRetrRsp response,
			byte[] docBytes) {
		// Stores the references as given. The byte array is not copied, so later changes made by
		// the caller show through.
		this.request = request;
		this.response = response;
		this.docBytes = docBytes;
	}

	/**
	 * To String
	 * 
	 * @return The string representation of this
	 */
	@Override
	public String toString() {
		// Prints only the length of docBytes, not its content, and "null" when no document is set.
		StringBuffer sb = new StringBuffer();
		sb.append("*** PreRetrieveStoreObj ***\n");
		sb.append("--> Request:\n" + request + "\n");
		sb.append("--> Response:\n" + response + "\n");
		sb.append("--> docBytes.length: "
				+ (docBytes != null ? docBytes.length : "null") + "\n");
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * Get the raw response object
	 * 
	 * @return The raw response object or null if none was set
	 */
	public EhrXdsIRetrRsp getRsp() {
		return response;
	}

	/**
	 * Sets the response
	 * 
	 * @param response
	 *            The response
	 */
	public void setResponse(EhrXdsIRetrRsp response) {
		this.response = response;
	}

	/**
	 * Get the document binary
	 * 
	 * @return The byte array of the document or null, if no document was
	 *         set before
	 */
	public byte[] getDocBytes() {
		// Returns the internal array itself, so changes made by the caller alter this object's
		// document.
		return (docBytes);
	}

	/**
	 * Sets the document
	 * 
	 * @param data
	 *            The document of byte array
	 */
	public void setDocBytes(byte[] data) {
		// Keeps the given array without copying it. Passing null clears the document.
		docBytes = data;
	}

	/**
	 * Sets the request
	 * 
	 * @param request
	 *            The request
	 */
	public void setRequest(EhrXdsRetrReq request) {
		this.request = request;
	}

	/**
	 * Get the raw request object
	 * 
	 * @return The raw request object or null if none was set
	 */
	public EhrXdsRetrReq getRequest() {
		return request;
	}

}
