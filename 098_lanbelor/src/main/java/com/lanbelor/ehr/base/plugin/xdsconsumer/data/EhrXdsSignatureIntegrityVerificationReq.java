/*
 * Request carrying a document to verify and the list of signature documents that go with it, all
 * as DocumentClientDto values. Both can be passed to the two-argument constructor or set
 * afterwards; the no-argument constructor leaves both null.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

public class EhrXdsSignatureIntegrityVerificationReq extends EhrRequestBase
{
	private static final long			serialVersionUID	= -8695689392065510217L;
	private DocumentClientDto           document 	        = null;
	private List<DocumentClientDto>     signatures          = null;

	// --------------------------------------------------------------------------------------------

	public EhrXdsSignatureIntegrityVerificationReq()
	{
	}
	
	public EhrXdsSignatureIntegrityVerificationReq(DocumentClientDto document, List<DocumentClientDto> signatures)
	{
	    // The list is kept by reference, not copied, so later changes by the caller reach this
	    // request.
	    this.document = document;
	    this.signatures = signatures;
	}

	// --------------------------------------------------------------------------------------------

	public void setDocument(DocumentClientDto document)
	{
		this.document = document;
	}

	public DocumentClientDto getDocument()
	{
		return this.document;
	}

    public void setSignatures(List<DocumentClientDto> signatures)
    {
        this.signatures = signatures;
    }

    public List<DocumentClientDto> getSignatures()
    {
        return this.signatures;
    }

	// --------------------------------------------------------------------------------------------

	@Override
	public String toString()
	{
		// Appends after the base request text and relies on the toString of DocumentClientDto and
		// List. An unset field prints as "null".
		StringBuffer sb = toStringBaseRequest(this.getClass());
		
		sb.append("\n\nDocument to verify: " + document);
		sb.append("\n\nSignatures: "         + signatures);
		
		return sb.toString();
	}
}
