/*
 * Turns TRS results into WS-Trust RequestSecurityTokenResponse DOM elements for issue, cancel and
 * list requests. Each public method checks its inputs, opens a named part in the transaction log,
 * and fills one WSTrustContext, or one per contact. It then hands the context to
 * WSTrustRSTRC_ResponseBuilder and closes the log part in a finally block. Every failure, from
 * empty input to a bad URI or a marshalling error, is raised as an InternalExternalException whose
 * outer info is WST_RequestFailed and whose inner SException carries the specific reason.
 */
package com.lanbelor.trs.writer;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.GeneralWSTrustException;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.WSTrustRSTRC_ResponseBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Element;

public class TRSWSTRSTRBuilder
{
	private STL							stl;
	/**
	 * Passed into the SExceptions raised here, except in createCancelTrsRSTR, which uses its own
	 * location parameter for its checks and marshalling error.
	 */
	private String								location;

	public TRSWSTRSTRBuilder(STL stl, String location)
	{
		this.stl = stl;
		this.location = location;
	}

	public Element createIssueTrsRSTR(String tokenType, String trsID) throws SException
	{
		// Inputs are checked before the log part is started, so a rejected call leaves nothing
		// open in the log.
		if (SUtil.nullOrEmpty(trsID))
			throw new InternalExternalException(new SException(SExceptionInfoTRS.TrsIdIsNull, location),
					SExceptionInfoWST.WST_RequestFailed);
		if (SUtil.nullOrEmpty(tokenType))
			throw new InternalExternalException(new SException(SExceptionInfoWST.TokenTypeIsNull, location),
					SExceptionInfoWST.WST_RequestFailed);

		stl.startPart(this.getClass(), "buildWSTIssueRSTR");
		try
		{

		if (stl.shouldLog().debug())
			stl.debug("start to build WST RSTR for issue RST for tokenType :" + tokenType + ", and TRSI :" + trsID);
		WSTrustContext wstCtx = new WSTrustContext();
		setTokenType(wstCtx, tokenType);
		setTRID(wstCtx, trsID);

		WSTrustRSTRC_ResponseBuilder builder = new WSTrustRSTRC_ResponseBuilder(wstCtx);
		Element elem = null;
		try
		{
			// A single context yields a response for one token; a marshalling failure becomes
			// UnableToMarshallRSTRToElement.
			elem = builder.buildRequestSecurityTokenResponse();
		} catch (GeneralWSTrustException e)
		{
			throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToMarshallRSTRToElement,
					location, e), SExceptionInfoWST.WST_RequestFailed);
		}
		return elem;
		}
		finally
		{
			stl.stopActPart();
		}
	}

	/**
	 * Within this method, location refers to the parameter, which hides the field of the same
	 * name; setTokenType still uses the field.
	 */
	public Element createCancelTrsRSTR(String tokenType, String location) throws SException
	{
		if (SUtil.nullOrEmpty(tokenType))
			throw new InternalExternalException(new SException(SExceptionInfoWST.TokenTypeIsNull, location),
					SExceptionInfoWST.WST_RequestFailed);

		stl.startPart(this.getClass(), "buildWSTCancelRSTR");
		try
		{

		if (stl.shouldLog().debug())
			stl.debug("start to build WST RSTR for cancel RST for tokenType :" + tokenType);
		WSTrustContext wstCtx = new WSTrustContext();
		// The cancel response carries only the cancelled flag and the token type, with no TRS id.
		wstCtx.setIsCancelled(true);
		setTokenType(wstCtx, tokenType);
		WSTrustRSTRC_ResponseBuilder builder = new WSTrustRSTRC_ResponseBuilder(wstCtx);
		Element elem = null;
		try
		{
			elem = builder.buildRequestSecurityTokenResponse();
		} catch (GeneralWSTrustException e)
		{
			throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToMarshallRSTRToElement,
					location, e), SExceptionInfoWST.WST_RequestFailed);
		}
		return elem;
		}
		finally
		{
			stl.stopActPart();
		}
	}

	/**
	 * contacts must not be null. addTRID decides whether each entry exposes the contact's primary
	 * key as its TR id, and dbAccess supplies the scheme sets that map stored integer codes to
	 * strings.
	 */
	public Element createListTrsRSTR(ArrayList<TRSDto> contacts, String tokenType, boolean addTRID, TRSDBAccess dbAccess)
			throws SException
	{
		if (SUtil.nullOrEmpty(tokenType))
			throw new InternalExternalException(new SException(SExceptionInfoWST.TokenTypeIsNull, location),
					SExceptionInfoWST.WST_RequestFailed);

		stl.startPart(this.getClass(), "buildWSTListRSTR");
		try
		{
			if (stl.shouldLog().debug())
				stl.debug("start to build WST RSTR for Status RST for tokenType :" + tokenType);
			
			LinkedList<WSTrustContext> wstList = new LinkedList<WSTrustContext>();
			for (TRSDto contact : contacts)
			{
				WSTrustContext wstCtx = new WSTrustContext();
				setTokenType(wstCtx, tokenType);
				
				wstCtx.setTR(true);
				
				// Identification method and contact type codes are resolved through the scheme
				// sets held by dbAccess, while the state below uses the static TRSDBAccess.state4
				// mapping.
				wstCtx.setIdentMethod(dbAccess.identMethod4(contact.getIdentificationMethodIntValue()).stringValue());
				wstCtx.setProviderOID(contact.getProviderID());
				wstCtx.setPatientID(contact.getPatientID());

				// contact date is written in UTC
				wstCtx.setTrDate(new DateTime(contact.getDate()).toDateTime(DateTimeZone.UTC));

				wstCtx.setTRType(dbAccess.contactType4(contact.getContactTypeIntValue()).stringValue());

				wstCtx.setTRStatus(TRSDBAccess.state4(contact.getStateIntValue()).stringValue());
			
				if (contact.getDelegatorProvider() != null)
				{
					wstCtx.setProviderDelegatorOID(contact.getDelegatorProvider());
				}
			
				// Unlike in createIssueTrsRSTR, the key is passed as-is, without URI parsing or
				// ASCII conversion.
				if (addTRID)
					wstCtx.setTRId(contact.getPk());
			
				wstList.add(wstCtx);
			}

			Element elem = null;
			try
			{
				// All contexts go into one builder, so the whole list becomes a single response
				// element.
				elem = new WSTrustRSTRC_ResponseBuilder(wstList).buildRequestSecurityTokenResponse();
			} 
			catch (GeneralWSTrustException e)
			{
				throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToMarshallRSTRToElement,
						location, e), SExceptionInfoWST.WST_RequestFailed);
			}
			
			return elem;
		}
		finally
		{
			stl.stopActPart();
		}
	}

	private void setTokenType(WSTrustContext wstCtx, String tokenType) throws SException
	{
		try
		{
			// Any string that java.net.URI rejects, such as "a b" with its space, raises
			// URISyntaxException and is reported together with the offending token type.
			wstCtx.setTokenType(new URI(tokenType));
		} 
		catch (URISyntaxException e)
		{
			throw new InternalExternalException(new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR,
					"tokenType[" + tokenType + "]", location, e), SExceptionInfoWST.WST_RequestFailed);
		}
	}

	private void setTRID(WSTrustContext wstCtx, String trid) throws SException
	{
		try
		{
			// toASCIIString percent-encodes non-ASCII characters as UTF-8, so an id "ü" is stored
			// as "%C3%BC"; an id already in ASCII is kept as parsed.
			wstCtx.setTRId((new URI(trid)).toASCIIString());
		} catch (URISyntaxException e)
		{
			throw new InternalExternalException(new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR,
					"TRSID[" + trid + "]", location, e), SExceptionInfoWST.WST_RequestFailed);
		}
	}
}
