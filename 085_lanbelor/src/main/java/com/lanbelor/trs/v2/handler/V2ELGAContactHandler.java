package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.lanbelor.wstrust.claims.TRContainer;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * represents the required information to process and forward an HL7 V2 Contact to ELGA
 * 
 * 
 * @cfgName    V2ELGAContactHandler
 * 
 * 
 * @attrDescr  { checks in ELGA whether adding the new contact would fail before it is forwarded } 
 * @attrName   checkElgaTRSBehaviour
 * @attrDefVal false
 * 
 * @cfgLink trsWse
 *  { %ML% the TRS web service endpoint that is called }
 * 
 * 
 *  
 */


public class V2ELGAContactHandler extends StoreV2ContactHandler
{

	/* --- handler specific configurations --- */
	private transient com.lanbelor.config.interfaces.WSE trsWse			= null;						// TRS Web Service endpoint


	@Override
	public void classLoaded() throws com.lanbelor.codesystem.exception.CodeSystemException
	{
		super.classLoaded();
		trsWse = (com.lanbelor.config.interfaces.WSE) this.handler().filter().resolveHierarchicalNN("trsWse");;

	}




	public com.lanbelor.config.interfaces.WSE trsWse()
	{
		return trsWse;
	}


	/**
	 * 
	 * @param trans
	 * @return
	 * @throws com.lanbelor.exception.SException
	 */
	@Override
	public com.lanbelor.susi.core.service.handler.HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException
	{
		trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");
		// Every assertion is passed to the SOAP client, but gdaID is read from the first one only.
		List<WrappedSAMLAssertion> assertions = SusiSoapSecurityTransaction.assertions4WSE(trsWse, trans);

		if (assertions.size() == 0) throw new SException(SExceptionInfoWSSE.NOSamlAssertionFound, "UNABLE to forward contact without assertion - configure assertionDelegation in trsWse: "+trsWse, this.handler().buildCfgHierarchyInfo());
		// More than one assertion is only logged as a warning and processing goes on.
		if (assertions.size() > 1) trans.stl().warn("found multiple assertions for trsWse ");

		com.lanbelor.susi.core.service.handler.HandlerTerminationCondition termC = forwardToElga(trans, assertions);
		trans.stl().trace("end handling check if HL7 V2 contact should be processed");
		trans.data().setSuccessRsp();
		return termC;
	}







	protected com.lanbelor.susi.core.service.handler.HandlerTerminationCondition forwardToElga(TRSV2TransactionInstance trans, List<WrappedSAMLAssertion> assertions) throws SException
	{
		// A database transaction is opened here only if none is open yet, and only that one gets
		// the commit/rollback callback in the finally block; an already open transaction is left
		// to whoever opened it.
		trans.stl().startPart(this.getClass(), "forwardToElga");
		boolean opened = false;
		if (useTransaction() && !(trans.dbAccess().connection().connectionOpen()))
		{
			opened = true;
			trans.dbAccess().connection().openTransaction();
		}
		try
		{
			WrappedSAMLAssertion assertion = assertions.get(0);
			String gdaID = (String) SAMLAssertionReader.XSPA_ORG_ID.read(assertion, true);
			TRSDto newContactToAdd = getTRSDto(trans);
			PatID patID = (PatID) trans.data().getCachedObject("elgaPID");

			TRSSoapClient client = new TRSSoapClient(trsWse, WrappedSAMLAssertion.toElementArray(assertions), (STLSoap) trans.stl());

			// ELGA check if adding a contact will fail
			// get the current active contact in the local TRS
			// get the current active contact in ELGA
			TRSDto activeLocalContact = (TRSDto) trans.data().getCachedObject("activeELGAContact");
			// The pre-check runs only when checkElgaTRSBehaviour is true. When the check reports
			// that ELGA would reject the new contact, addContact is skipped and the local contact
			// is brought in line with ELGA instead.
			if (handler().getAttrValBool("checkElgaTRSBehaviour", false) && checkElgaTRSBehaviourFails(client, newContactToAdd, patID, gdaID, trans.stl()))
			{
				if (activeLocalContact == null)
				{
					// the insert would be allowed by ELGA and the local TRS
					return HandlerTerminationCondition.CONTINUE;
				}
				else
					if (activeLocalContact.getForwardID() == null)
					{
						// the insert would be allowed by ELGA and the local TRS
						return HandlerTerminationCondition.CONTINUE;
					}
				// A null result means no matching ELGA contact; the local contact is then marked
				// STATE_ELGA_DELETED. A failed ELGA query throws and leaves the local contact as it is.
				TRContainer elgaContact = getContactInElga(client, activeLocalContact, patID, gdaID, trans.stl());
				trans.stl().startPart(this.getClass(), "changeLocalContactStatus");
				trans.stl().info("should forward a dicharge to ELGA but this will fail because there will be no active contact");
				try
				{
					if (elgaContact == null)
					{
						// there is no contact in ELGA matching the active local contact
						trans.stl().info("no local active contact equivalent found in ELGA");
						// the state of the active local contact is modified to indicate that the corresponding target contact is ELGA could not be found
						activeLocalContact.setForwardState(TRSDBAccess.STATE_ELGA_DELETED.intValue());
						trans.dbAccess().update(activeLocalContact);
						trans.stl().info("set forwardState to ELGA_DELETED");
						return HandlerTerminationCondition.CONTINUE;
					}
					// An ELGA contact that is still active drops through to addContact below; any
					// other status is copied onto the local contact.
					if (!elgaContact.getTRTrstatus().equals(TRSDBAccess.STATE_ACTIVE.stringValue()))
					{
						// the matching contact in ELGA is not active
						trans.stl().info("local active contact has a different status than the ELGA contact");
						// the state of the active local contact is set to the state of the ELGA contact
						activeLocalContact.setForwardState(TRSDBAccess.state4(elgaContact.getTRTrstatus()).intValue());
						trans.dbAccess().update(activeLocalContact);
						trans.stl().info("set forwardState to " + TRSDBAccess.state4(elgaContact.getTRTrstatus()).stringValue());
						return HandlerTerminationCondition.CONTINUE;
					}
					else
					{
						trans.stl().info("local active contact has the same status as the ELGA contact");
					}
				}
				finally
				{
					trans.stl().stopActPart();
				}
			}

			// ELGA deliver new contact
			String elgaContactID = client.addContact(trans.dbAccess().contactType4(newContactToAdd.getContactType().intValue()).stringValue(),
					trans.dbAccess().identMethod4(newContactToAdd.getIdentificationMethod()).stringValue(), gdaID, patIDXC(patID), newContactToAdd.getDate());

			// For an empty or "IGNORED" ID, neither the new contact nor the previously active
			// contact is updated.
			if (elgaContactID.trim().length() == 0 || elgaContactID.equals("IGNORED"))
			{
				trans.stl().notice("received IGNORED or empty contactID from ELGA - do not store active and update forwarded contact");
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
			}

			// update the new respective contact
			newContactToAdd.setForwardDate(new Date());
			newContactToAdd.setForwardID(elgaContactID);
			newContactToAdd.setForwardState(TRSDBAccess.STATE_ELGA_ACTIVE.intValue());
			trans.stl().addIndexIDs(newContactToAdd.getForwardID());
			trans.stl().debug(
					"update ELGA contact to STATE_ELGA_ACTIVE forwardID to: " + elgaContactID + ", contactDate: " + newContactToAdd.getDate() + ", forwardDate: "
							+ newContactToAdd.getForwardDate());
			trans.dbAccess().update(newContactToAdd);

			// change the state of the active ELGA contact to INACTIVE
			if (activeLocalContact != null)
			{
				trans.stl().debug("found old activeELGAContact - update old active ELGA contact to STATE_ELGA_INACTIVE");
				activeLocalContact.setForwardState(TRSDBAccess.STATE_ELGA_INACTIVE.intValue());
				trans.dbAccess().update(activeLocalContact);
			}
			else
			{
				trans.stl().debug("NO old activeELGAContact found - unable to update old active ELGA contact to STATE_ELGA_INACTIVE");
			}

		}
		finally
		{
			// Also runs for the early CONTINUE returns above, so local state changes made there
			// get the callback too.
			if (useTransaction() & opened)
			{
				new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
			}
			trans.stl().stopActPart();
		}
		return HandlerTerminationCondition.CONTINUE;
	}





	/**
	 * Returns true only when ELGA lists no active contact for the patient and the new contact type
	 * is 103 or 3. Errors return false so that local processing still goes ahead.
	 */
	private boolean checkElgaTRSBehaviourFails(TRSSoapClient client, TRSDto newContactToAdd, PatID patID, String gdaID, STL log)
	{
		log.startPart(this.getClass(), "checkElgaTRSBehaviourFails");
		try
		{
			// get all active contacts
			log.debug("listContactsGDA patient: " + patIDXC(patID) + " gda: " + gdaID + " ListActiveContact");
			List<TRContainer> containers = client.listContactsGDA(patIDXC(patID), gdaID, "ListActiveContact");
			log.debug("ListActiveContact found: " + containers.size());
			Integer newContactType = newContactToAdd.getContactType();
			log.debug("new contact to add: " + newContactType);
			if (containers != null && !containers.isEmpty())
			{
				// active contacts exist in ELGA - the new contact is not expected to fail
			}
			else if ((newContactType.intValue() == 103 ) || (newContactType.intValue() ==  3 ))
			{
				// the insert will create - because there are no active contacts error in ELGA
				log.debug(newContactToAdd.getContactType()+" will produce an error in ELGA");
				return true;
			}
		}
		catch (Exception e)
		{
			// any problems that arise in the new ELGA MODUL will just be traced
			// processing will continue in the local TRS - so cancel is NOT a valid answer
			e.printStackTrace();
			return false;
		}
		finally
		{
			log.stopActPart();
		}
		return false;
	}







	/**
	 * Returns the first ELGA contact whose TR ID equals the forward ID of the local contact.
	 * Containers without a TR ID are skipped. Returns null on no match; a failed ELGA query throws, as it
	 * must not be taken for no match.
	 */
	private TRContainer getContactInElga(TRSSoapClient client, TRSDto activeLocalContact, PatID patID, String gdaID, STL log) throws SException
	{
		log.startPart(this.getClass(), "getContactInElga");
		try
		{
			// get all contacts
			log.debug("listContactsGDA patient: " + patIDXC(patID) + " gda: " + gdaID + " ListAllContacts");
			List<TRContainer> containers = client.listContactsGDA(patIDXC(patID), gdaID, "ListAllContacts");
			log.debug("ListAllContacts found: " + containers.size());
			String elgaForwardID = activeLocalContact.getForwardID();
			log.debug("active local contact ELGA ID: " + elgaForwardID);
			if (containers != null && !containers.isEmpty())
			{
				for (TRContainer container : containers)
				{
					String trID = container.getTRTrid();
					if (trID != null)
					{
						if (trID.equals(elgaForwardID)) return container;
					}
				}
			}
		}
		finally
		{
			log.stopActPart();
		}
		return null;
	}
}
