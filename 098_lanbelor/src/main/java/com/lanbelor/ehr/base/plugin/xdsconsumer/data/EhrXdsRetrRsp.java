/*
 * Holds the result of retrieving one document. It carries the raw bytes, the repository, document
 * and home community ids, the MIME type, any partial errors, replacement ids, encryption and
 * signature method names, a store ID and a file name. Every field starts null or false and changes
 * only through its setter, so readers must expect null for anything the producer did not fill.
 * toString builds on the text from toStringBaseRsp, then adds the byte count, the ids and each
 * partial error on its own line.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;

public class EhrXdsRetrRsp extends EhrResponseBase
{
    private static final long serialVersionUID = 5114466697579274632L;
    /**
     * Raw document content. toString prints only its length, or "not set" when it is null.
     */
    private byte[]                     document    = null;
    /**
     * Read and written only through its accessors; toString leaves it out.
     */
    private String                     preRetrDocLoadUri = null;
    private String                     repositoryUniqueId = null;
    private String                     documentUniqueId = null;
    private String                     mimeType = null;
    private String                     homeCommunityId = null;
    /**
     * Partial errors reported alongside the result. A null list and an empty list both print
     * nothing under the PartialErrors heading.
     */
    private ArrayList<XdsQPartialError> partialErros = null;
    /**
     * Replacement ids sit next to the original ones, and toString prints both pairs.
     */
    private String                     newDocumentUniqueId = null;
    private String                     newRepositoryUniqueId = null;
    /**
     * Defaults to false, so a response whose producer never calls setEncrypted reads as not
     * encrypted.
     */
    private boolean                    isEncrypted = false;
    private String                     encryptionMethod = null;
    private String                     signatureMethod = null;
	
	/**
	 * storeID and filename have accessors only; toString does not print either of them.
	 */
	private String   storeID            = null;
	private String         filename            = null;


    // --------------------------------------------------------------------------------------------
    @Override   // Object
    public String toString()
    {
    	// Starts from the base response text for the runtime class, so the lines below follow
    	// whatever toStringBaseRsp writes.
    	StringBuilder sb = toStringBaseRsp(this.getClass());
        
        // Prints the size, never the content. A 2048-byte array gives "document= 2048 bytes", and
        // a null array gives "document= not set bytes".
        sb.append("document= " + (document != null ? document.length : "not set") + " bytes\n\n");
        
        sb.append("repositoryUniqueId=    " + repositoryUniqueId + "\n");
        sb.append("documentUniqueId=      " + documentUniqueId + "\n");
        sb.append("mimeType=              " + mimeType + "\n");
        sb.append("homeCommunityId=       " + homeCommunityId + "\n");
        sb.append("newDocumentUniqueId=   " + newDocumentUniqueId + "\n");
        sb.append("newRepositoryUniqueId= " + newRepositoryUniqueId + "\n");
        sb.append("\n");

        sb.append("PartialErrors:\n");
        // Skips both null and empty lists. The PartialErrors heading is already written either
        // way.
        if (partialErros != null && partialErros.size() > 0)
        {
            for (int i = 0; i < partialErros.size(); i++)
            {
                // Calls each element's own toString, so a null element in the list throws
                // NullPointerException here.
                sb.append(partialErros.get(i).toString() + "\n");
            }
        }
        sb.append("\n");

        return sb.toString();
    }
    
    // --------------------------------------------------------------------------------------------

    public void setDocument(byte[] document)
    {
        // Keeps the caller's array itself, so later writes to that array show through getDocument.
        this.document = document;
    }

    public byte[] getDocument()
    {
        return document;
    }

    // --------------------------------------------------------------------------------------------

    public String getRepositoryUniqueId()
    {
        return repositoryUniqueId;
    }

    public void setRepositoryUniqueId(String repositoryUniqueId)
    {
        this.repositoryUniqueId = repositoryUniqueId;
    }

    // --------------------------------------------------------------------------------------------

    public String getDocumentUniqueId()
    {
        return documentUniqueId;
    }

    public void setDocumentUniqueId(String documentUniqueId)
    {
        this.documentUniqueId = documentUniqueId;
    }

    // --------------------------------------------------------------------------------------------

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    // --------------------------------------------------------------------------------------------

    public void setHomeCommunityId(String homeCommunityId)
    {
        this.homeCommunityId = homeCommunityId;
    }

    public String getHomeCommunityId()
    {
        return homeCommunityId;
    }

    // --------------------------------------------------------------------------------------------

    public void setPartialErros(ArrayList<XdsQPartialError> partialErros)
    {
        // Stores the list reference as given, so later changes the caller makes to that list show
        // through getPartialErros and toString.
        this.partialErros = partialErros;
    }

    public ArrayList<XdsQPartialError> getPartialErros()
    {
        return partialErros;
    }
    
    // --------------------------------------------------------------------------------------------

    public void setPreRetrDocLoadUri(String preRetrDocLoadUri)
    {
        this.preRetrDocLoadUri = preRetrDocLoadUri;
    }

    public String getPreRetrDocLoadUri()
    {
        return preRetrDocLoadUri;
    }

	public String getNewDocumentUniqueId() {
		return newDocumentUniqueId;
	}

	public void setNewDocumentUniqueId(String newDocumentUniqueId) {
		this.newDocumentUniqueId = newDocumentUniqueId;
	}

	public String getNewRepositoryUniqueId() {
		return newRepositoryUniqueId;
	}

	public void setNewRepositoryUniqueId(String newRepositoryUniqueId) {
		this.newRepositoryUniqueId = newRepositoryUniqueId;
	}
    
    public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public String getEncryptionMethod() {
		return encryptionMethod;
	}

	public void setEncryptionMethod(String encryptionMethod) {
		this.encryptionMethod = encryptionMethod;
	}

	public String getSignatureMethod() {
		return signatureMethod;
	}

	public void setSignatureMethod(String signatureMethod) {
		this.signatureMethod = signatureMethod;
	}
	
	// --------------------------------------------------------------------------------------------

	public String getStoreID() {
		return storeID;
	}


	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}


	public String getFileName() {
		return filename;
	}


	public void setFileName(String filename) {
		this.filename = filename;
	}	
    
}
