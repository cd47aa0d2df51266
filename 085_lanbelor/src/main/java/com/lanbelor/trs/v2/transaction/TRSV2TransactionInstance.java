/*
 * Holds the TRS state for a single HL7 v2 transaction run. It narrows the generic service to
 * TRSV2Service. On first use it builds a TRSDBAccess from that service's data source, ID
 * generator, contact types, identity methods and last-active-contact setting. It also parses CX
 * patient-identifier strings into PatIdImpl objects.
 */
package com.lanbelor.trs.v2.transaction;

import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.trs.v2.service.TRSV2Service;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.dto.db.DtoConnect;

public class TRSV2TransactionInstance extends V2TransactionInstance
{
    /**
     * Stays null until dbAccess() first runs, then holds one shared object for the rest of this
     * instance's life.
     */
    private TRSDBAccess dbAccess = null;

    public TRSV2TransactionInstance(final SusiTransactionData transactionData, final SusiTransaction transaction, final STL stl, final SusiService service) throws SException
    {
        super(transactionData, transaction, stl, service);
    }

    @Override
    public V2TransactionData data()
    {
        return super.data();
    }

    @Override
    public TRSV2Service service()
    {
        return (TRSV2Service) super.service();
    }

    public TRSDBAccess dbAccess() throws SException
    {
        // Only the first call builds the object. Later calls return the cached one and never read
        // the service settings again.
        if (dbAccess == null)
        {
            final SchemeSet trsContactTypes = service().contactTypes();
            final SchemeSet trsIdentityMethods = service().identityMethods();

            dbAccess = new TRSDBAccess(new DtoConnect(service().ds(), stl()), service().idGenerator(), trsContactTypes,
                    trsIdentityMethods, service().lastActiveContactHandling());
        }
        return dbAccess;
    }


    /**
     * Any exception from PatIdImpl parsing becomes an SException with NOValidCXPatID, the raw cx
     * text and the current location, so callers handle one exception type.
     */
    public PatIdImpl toPID(final String cx) throws SException
    {
        try
        {
            return new PatIdImpl(cx);
        }
        catch (final Exception e)
        {
            throw new SException(SExceptionInfoTRS.NOValidCXPatID,cx, location(), e);
        }
    }
}
