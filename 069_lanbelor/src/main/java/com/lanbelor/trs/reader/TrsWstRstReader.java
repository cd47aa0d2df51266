package com.lanbelor.trs.reader;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.security.wst.WSTBaseRSTReader;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.WSTClaimTSConstants;

import org.joda.time.DateTime;

/**
 * Each getter reads its claim once, caches it in a field and mostly also in the transaction data
 * under "RST_" plus the claim URI. A null field means not read yet. A failed read leaves it null,
 * so the next call tries again.
 */
public class TrsWstRstReader extends WSTBaseRSTReader {
	
	private String identMethod;
	private String orgID;
	private String orgIDDelegate;
	private String contactType;
	private String trsid;
	private String eCardB64Token;
	private PatIdImpl patID;
	private DateTime contactDate;

	public TrsWstRstReader(SusiSoapTransactionData data, STL stl, String location) throws SException {
		super(data, stl, location + "/TRSWsTrustRSTReader");
	}


	/** Get the {@link WSTClaimTSConstants#URI_IdentMethod} element from the RST
	 * @throws SException */
	public String getIdentMethod() throws SException {
		if(identMethod == null) {

			identMethod = getWSTClaimType(WSTClaimTSConstants.URI_IdentMethod, 
			                 "urn:tiani-spirit:bes:2013:claims", true, SExceptionInfoTRS.UnableToGetIdentityMethodFromRST);

			stl().trace("TRSWsTrustRSTReader - identMethod is '" + identMethod + "'");

			data().storeCachedObject("RST_" + WSTClaimTSConstants.URI_IdentMethod.toString(), identMethod);
		}
		return identMethod;
	}

	/** Get the {@link WSTClaimTSConstants#URI_XSPA_ORG_ID} element from the RST
	 * @throws SException */
	public String getOrganisationID() throws SException {
		if(orgID == null) {			

			orgID = getWSTClaimType(WSTClaimTSConstants.URI_XSPA_ORG_ID, 
				"urn:tiani-spirit:bes:2013:claims", true, SExceptionInfoTRS.UnableToGetOrganisationIDFromRST);
			
			// Registers the org id as an index id of the transaction log.
			stl().addIndexIDs(orgID);
			stl().trace("TRSWsTrustRSTReader - orgID is '" + orgID + "'");

			data().storeCachedObject("RST_" + WSTClaimTSConstants.URI_XSPA_ORG_ID.toString(), orgID);
		}
		return orgID;
	}

	/**
	 * The organisation id of the delegating institution
	 */	 
	public String getOrganisationIDDelegate() throws SException {
		if(orgIDDelegate == null) {
			orgIDDelegate = getWSTClaimType(WSTClaimTSConstants.URI_OrgIDDelegate, 
					"urn:tiani-spirit:bes:2013:claims", true, SExceptionInfoTRS.UnableToGetDelegatedOrganisationIDFromRST);
				
			stl().addIndexIDs(orgIDDelegate);
			stl().trace("TRSWsTrustRSTReader - orgIDDelegate is '" + orgIDDelegate + "'");

			data().storeCachedObject("RST_" + WSTClaimTSConstants.URI_OrgIDDelegate.toString(), orgIDDelegate);
		}
		return orgIDDelegate;
	}	

	/**
	 * Get the patient id of the RST, as a {@link PatIdImpl} object
	 * @throws SException
	 */
	public PatID getPatientID() throws SException {
		// Shares the patID field with getPatientIDFromValidateTarget. Whichever runs first decides
		// the value both return.
		if(patID == null) {
			String id = getWSTClaimType(WSTClaimTSConstants.URI_XSPA_RESOURCE_ID, 
					"urn:tiani-spirit:bes:2013:claims", true, SExceptionInfoTRS.UnableToGetPatientIDFromRST);

			stl().trace("TRSWsTrustRSTReader - patID is '" + id + "'");

			try {
				// Any parse failure becomes NOValidCXPatID as an invalid request.
				patID = new PatIdImpl(id);
				stl().addIndexIDs(id);
				stl().addIndexIDs(patID.getID());
				// Stored under the claim URI key, whereas the ValidateTarget variant uses
				// "RST_PatientID".
				data().storeCachedObject("RST_" + WSTClaimTSConstants.URI_XSPA_RESOURCE_ID.toString(), id);
			}
			catch(Exception e) {
				throw new InternalExternalException(new SException(SExceptionInfoTRS.NOValidCXPatID, location()),
						SExceptionInfoWST.WST_InvalidRequest);
			}
		}
		return patID;
	}

	/**
	 * Get the patient id of the RST as a CX String representation (as PatID.getXdsCX() would return)
	 * @throws SException
	 */
	public String getPatientIDCX() throws SException {
		// This CX text is what ValidateECardContactAssertionHandler compares for equality with the
		// eCard patient id.
		PatID id = getPatientID();
		
		try {
			return id.getXdsCX();
		}
		catch(Exception e) {
			throw new InternalExternalException(new SException(SExceptionInfoTRS.NOValidCXPatID, id.toString(), location()),
					SExceptionInfoWST.WST_InvalidRequest);
		}
	}	

	/**
	 * Get the patient id from the ValidateTarget of the RST
	 * @throws SException in case of failure
	 */
	public PatIdImpl getPatientIDFromValidateTarget() throws SException {
		// Once getPatientID has filled patID, this returns that value without reading the
		// ValidateTarget.
		if(patID == null) {
			String patIDStr = SAML2Utilities.getTRPatientIDValidateTarget(getRst());
			stl().trace("TRSWsTrustRSTReader - patIDValidateTarget is '" + patIDStr + "'");
			if(patIDStr == null) throw new InternalExternalException(new SException(SExceptionInfoTRS.UnableToGetPatientIDFromRST, location()),
						SExceptionInfoWST.WST_InvalidRequest);
			try {
				patID = new PatIdImpl(patIDStr);
				stl().addIndexIDs(patIDStr);
				stl().addIndexIDs(patID.getID());
				data().storeCachedObject("RST_PatientID", patIDStr);
			}
			catch(Exception e){
				throw new InternalExternalException(new SException(SExceptionInfoTRS.NOValidCXPatID, location()),
						SExceptionInfoWST.WST_InvalidRequest);
			}
		}
		return patID;
	}

	/**
	 * The contact date of the transaction.<br>
	 *
	 * e.g. Request:   <wsse:RequestType>	<br>
	 *         <wst:Claims xmlns:xspa='urn:oasis:names:tc:xacml:2.0:subject:role'><br> 
	 *            <claims:ContactDate  = "2015-06-08T15:09:35.8914+02:00" /> <br>
	 *            ...<br>
	 *         </ wst:Claims><br>
	 *       </ wstRequestType><br>
	 *
	 * @return the contact date
	 * @throws SException
	 */
	public DateTime getContactDate()  throws SException {
		if(contactDate == null) {
			contactDate = getWSTClaimTypeAsDateTime(WSTClaimTSConstants.URI_ContactDate,
					"urn:tiani-spirit:bes:2013:claims", true, SExceptionInfoTRS.UnableToGetContactDateFromRST);	
			stl().trace("TRSWsTrustRSTReader - contactDate is '" + contactDate + "'");

			// The DateTime object is stored in the transaction data, not its text.
			data().storeCachedObject("RST_" + WSTClaimTSConstants.URI_ContactDate.toString(), contactDate);
		}
		return contactDate;
	}


	/** 
	 * The contactType(Behandlungskontext) of the transaction.<br>
	 *  
	 * e.g. TRS Request:   <wsse:RequestType>	<br>
	 *         <wst:Claims xmlns:xspa='urn:oasis:names:tc:xacml:2.0:subject:role'><br> 
	 *            <claims:contactType = "UserAgent" /> <br>
	 *            ...<br>
	 *         </ wst:Claims><br>
	 *       </ wstRequestType><br>
	 *
	 * @return the contactType e.g. "UserAgent"
	 */
	public String getContactType() throws SException {
		if(contactType == null) {
			contactType = getWSTClaimType(WSTClaimTSConstants.URI_ContactType,
					"urn:tiani-spirit:bes:2013:claims", true, SExceptionInfoTRS.UnableToGetContactTypeFromRST);	
			stl().trace("TRSWsTrustRSTReader - contactType is '" + contactType + "'");

			data().storeCachedObject("RST_" + WSTClaimTSConstants.URI_ContactType.toString(), contactType);
		}
		return contactType;
	}

	/** 
	 * The eCard contact token element of the RST
	 * @return the Base64 decoded eCard contact token of the RST
	 * @throws SException with UnableToGetECARDContactTokenFromRST if the token is not present in the RST
	 * @throws SException with UnableToDecodeBase64String if string from the RST is not Base64 encoded
	 */	 
	public String getEcardContact() throws SException {

		// After a successful read the field holds the decoded text. Unlike the other claims, it is
		// not stored in the transaction data.
		if(eCardB64Token == null) {
			eCardB64Token = getWSTClaimType(WSTClaimTSConstants.URI_EcardContactB64,
					"urn:tiani-spirit:bes:2013:claims", true, SExceptionInfoTRS.UnableToGetECARDContactTokenFromRST);	

			try { eCardB64Token = Base64Util.decodeB64(eCardB64Token); }
			catch (Exception e) {
				throw new InternalExternalException(
					new SException(SExceptionInfoTRS.UnableToDecodeBase64String, "eCard contact token - " + e.getMessage(), location(), e),
					SExceptionInfoWST.WST_InvalidRequest);
			}

			// Only the length is logged, never the token content.
			stl().trace("TRSWsTrustRSTReader - eCardContactB64 is '" + eCardB64Token.length() + "' chars long");
		}

		return eCardB64Token;
	}


	/**
	 * Gets the ID of the TRS to be cancelled
	 * @return the ID of the TRS to be cancelled
	 * @throws SException with {@link SExceptionInfoTRS#UnableToGetTRSIDFromRST} if no TRS id can be extracted from
	 *                    the cancel target of the RST.<br>
	 */
	public String getTRSCancelID() throws SException {
		if(trsid == null) {
			// Taken from the cancel target, not from a claim. Null is rejected as an invalid
			// request.
			trsid = SAML2Utilities.getTRIDCancelTarget(getRst());
			
			stl().trace("TRSWsTrustRSTReader - trsIDCancelTarget is '" + trsid + "'");
			if(trsid == null) throw new InternalExternalException(new SException(SExceptionInfoTRS.UnableToGetTRSIDFromRST, location()),
					SExceptionInfoWST.WST_InvalidRequest);
			
			stl().addIndexIDs(trsid);
			data().storeCachedObject("RST_TRID", trsid);
		}
			
		return trsid;
	}	
}
