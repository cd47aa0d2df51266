/*
 * Answers a TRS query with the last valid contact between the requesting organisation and a
 * patient. The patient ID domain must be trusted, and the ID is turned into an insertable one,
 * through PIX when needed, before the database lookup. The single result is wrapped in a list,
 * built into a WS-Trust response and set as the SOAP reply.
 */
package com.lanbelor.trs.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.trs.reader.TrsWstRstReader;
import com.lanbelor.trs.transaction.TRSTransactionInstance;
import com.lanbelor.trs.writer.TRSWSTRSTRBuilder;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class GetContactHandler extends BaseContactHandler
{

  @SuppressWarnings("rawtypes")
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();

  }

  @Override
  public HandlerTerminationCondition execute(TRSTransactionInstance trans) throws SException
  {
    String location = trans.location() + "/" + getName();

    TrsWstRstReader rstReader = trans.getWSTReader();
    PatID patientID = rstReader.getPatientID();
    // Trust
    checkDomainTrusted(trans, patientID.getDomain());
    // Translate ID -> call Pix
    patientID = convertPatientID(trans, patientID);

    TRSDBAccess dbAccess = trans.getDBAccess();

    // This list holds exactly one entry, whatever getLastValidContact returned, because
    // createListTrsRSTR takes a list.
    ArrayList<TRSDto> list = new ArrayList<TRSDto>();

    try
    {
      // open() is used rather than openTransaction, and no commit or rollback callback is
      // registered, unlike the delegation handler.
      dbAccess.getConnection().open();
      try
      {
        TRSDto dto = dbAccess.getLastValidContact(rstReader.getOrganisationID(), toXCPatID(patientID));
        list.add(dto);
      }
      catch (SException e)
      {
        trans.stl().error("Unable to get contact from the TRS database");

        // The location is overwritten so the error points to this handler before the
        // WST_RequestFailed wrapper is added.
        e.setLocation(location);

        throw new InternalExternalException(e, SExceptionInfoWST.WST_RequestFailed);
      }
    }
    finally
    {
      // Closed in finally, whether the lookup succeeded or threw.
      dbAccess.getConnection().close();
    }

    Element elem = new TRSWSTRSTRBuilder(trans.stl(),
        location).createListTrsRSTR(list, rstReader.getTokenType().toString(), true, dbAccess);

    trans.data().createSetSoapRsp(elem, trans.stl());

    return HandlerTerminationCondition.CONTINUE;
  }

}
