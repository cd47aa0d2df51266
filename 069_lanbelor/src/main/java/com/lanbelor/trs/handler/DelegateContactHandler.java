/*
 * Moves the patient's last contact from the requesting organisation to a delegate organisation. It
 * answers with a WS-Trust issue response carrying the new contact's primary key. Organisation
 * checks come first, then the trust check and patient ID conversion, and only then is a database
 * transaction opened. Commit or rollback is attached to the transaction through
 * DBCommitRollbackHandler rather than performed here.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.trs.reader.TrsWstRstReader;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.trs.writer.TRSWSTRSTRBuilder;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import org.w3c.dom.Element;

public class DelegateContactHandler extends BaseContactHandler
{

  /**
   * Passed unchanged to delegateLastContactOfProvider. It is null when the attribute is not
   * configured.
   */
  private String delegatedContactType = null;
  private SAMLAttributeResource checkProvider = null;
  /**
   * Prefix ensured on the delegate organisation ID. It defaults to "urn:oid:".
   */
  private String addPrefix = null;

  @SuppressWarnings("rawtypes")
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();

    delegatedContactType = handler().getAttrVal("delegatedContactType", null);

    checkProvider = handler().filter().resource("checkProvider", false);

    addPrefix = handler().getAttrVal("addPrefix", "urn:oid:");
  }

  @Override
  public HandlerTerminationCondition execute(TRSTransactionInstance trans) throws SException
  {
    String location = trans.location() + "/" + getName();

    TrsWstRstReader rstReader = trans.getWSTReader();
    String oldOrganisationID = rstReader.getOrganisationID();

    // Optional check: when configured, the organisation taken from the assertion must equal the
    // one in the RST.
    if (checkProvider != null)
    {
      String organisationIDFromAssertion = checkProvider.resolveValue(trans.data(), trans.stl());
      if (!oldOrganisationID.equals(organisationIDFromAssertion))
      {
        throw new InternalExternalException(
            new SException(SExceptionInfoTRS.ProviderOfAssertionDoesNotMatchProviderOfRST,
                "fromAssertion:" + organisationIDFromAssertion + ", fromRST :" + oldOrganisationID, location),
            SExceptionInfoWST.WST_InvalidRequest);
      }
    }

    String newOrganisationID = rstReader.getOrganisationIDDelegate();
    // Old and new organisations are compared twice, before and after prefixing. For example, with
    // old "urn:oid:1.2.3" and delegate "1.2.3", the first comparison differs. Prefixing then gives
    // "urn:oid:1.2.3", and the second comparison rejects the request.
    if (oldOrganisationID.equals(newOrganisationID))
    {
      throw new InternalExternalException(
          new SException(SExceptionInfoTRS.OldProviderEqualsNewProvider,
              newOrganisationID, location),
          SExceptionInfoWST.WST_InvalidRequest);
    }

    if (addPrefix != null && !newOrganisationID.startsWith(addPrefix))
    {
      newOrganisationID = addPrefix + newOrganisationID;
      // The "oldID" in this message is read again from the reader, so it shows the unprefixed
      // delegate ID.
      trans.stl().debug("addPrefix is true - oldID :" + rstReader.getOrganisationIDDelegate()
          + ", newID :" + newOrganisationID);

      if (oldOrganisationID.equals(newOrganisationID))
      {
        throw new InternalExternalException(
            new SException(SExceptionInfoTRS.OldProviderEqualsNewProvider,
                newOrganisationID, location),
            SExceptionInfoWST.WST_InvalidRequest);
      }
    }

    // Trust
    checkDomainTrusted(trans, rstReader.getPatientID().getDomain());

    PatID patientID = rstReader.getPatientID();
    // Translate ID -> call Pix
    patientID = convertPatientID(trans, patientID);

    TRSDBAccess dbAccess = trans.getDBAccess();

    TRSDto delegatedDto = null;

    try
    {
      dbAccess.getConnection().openTransaction();

      try
      {
        // The lookup uses the RST's requesting organisation, the converted patient ID in
        // cross-community form and the possibly prefixed delegate ID.
        delegatedDto = dbAccess.delegateLastContactOfProvider(oldOrganisationID, toXCPatID(patientID), newOrganisationID,
            delegatedContactType);
      }
      catch (SException e)
      {
        trans.stl().error("Unable to delegate the TRS in the database");

        throw new InternalExternalException(e, SExceptionInfoWST.WST_RequestFailed);
      }
    }
    finally
    {
      // Registered in finally, so a commit or rollback callback is attached to the transaction
      // whether or not delegation threw. This method never commits or closes the connection
      // itself.
      new DBCommitRollbackHandler(dbAccess.getConnection()).addCommitRollbackCallBack(trans);
    }

    // Reached only when delegation returned without throwing. The requested token type and the new
    // contact's primary key go into the response.
    Element elem = new TRSWSTRSTRBuilder(trans.stl(), location).createIssueTrsRSTR(
        rstReader.getTokenType().toString(),
        delegatedDto.getPk());

    trans.data().createSetSoapRsp(elem, trans.stl());

    return HandlerTerminationCondition.CONTINUE;
  }
}
