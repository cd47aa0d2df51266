/*
 * Response holding the list of EhrXdsSignatureVerification results for an unmodified-document
 * check. The list is either null or exactly the one the caller supplied.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.List;

public class EhrXdsSignatureUnmodifiedVerificationRsp extends EhrResponseBase
{
	private static final long		 serialVersionUID	= -3022571640184066059L;
	private List<EhrXdsSignatureVerification> verifications     = null;

	// --------------------------------------------------------------------------------------------

	public EhrXdsSignatureUnmodifiedVerificationRsp()
	{
	}
	
	public EhrXdsSignatureUnmodifiedVerificationRsp(List<EhrXdsSignatureVerification> verifications)
	{
	    // Goes through the setter, so constructing with a list and calling setVerifications store
	    // it the same way.
	    setVerifications(verifications);
	}

	// --------------------------------------------------------------------------------------------

    public void setVerifications(List<EhrXdsSignatureVerification> verifications)
    {
        this.verifications = verifications;
    }
    
    public List<EhrXdsSignatureVerification> getVerifications()
    {
        return verifications;
    }

	// --------------------------------------------------------------------------------------------

	@Override
	public String toString()
	{
		// Returns only the base response text. The verifications list is not included, so
		// per-signature results never appear in its log output.
		StringBuilder sb = toStringBaseRsp(this.getClass());
		
		return sb.toString();
	}
}
