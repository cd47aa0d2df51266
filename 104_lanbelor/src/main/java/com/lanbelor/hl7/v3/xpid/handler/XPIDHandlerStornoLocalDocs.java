/*
 * Cancels the local documents affected by a duplicate-resolved message and defers the cancellation
 * until after the client has been acknowledged. execute checks that the message is a merge, then
 * queries and filters documents for the transaction's IdHolder. When any are found, it registers a
 * callback on the RSP stack that invalidates them and then sets the success ACK. Otherwise it sets
 * the success ACK at once and stops execution.
 */
package com.lanbelor.hl7.v3.xpid.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.parser.obj.XdsDocs;

public class XPIDHandlerStornoLocalDocs extends XPIDHandler
{
    @Override
    public void classLoaded() throws CodeSystemException
    {
        // Assigned before super.classLoaded() so the flag is already set when the base class runs
        // its own loading.
        this.requireRefIdIdentifierType = false; // no reference ID identifier type required here
        super.classLoaded();
    }

    @Override
    public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
    {
        this.checkIsMerge(trans);
        
        // Final so the anonymous RSP callback can capture the list.
        final XdsDocs newDocs = this.queryAndFilterDocsForStorno(this.idHolder(trans), trans);

        if(newDocs.size() > 0)
        {
            // storno on the docs is done in the RSP phase, after the ACK to the client

            trans.stl().trace("addAdditionalCallBack for RSP phase to InvalidateDocuments");
            trans.addAdditionalCallBack(new ManualHandlerExecutionCallBack<SusiSoapTransactionInstance>()
            {
                @Override
                public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException
                {
                    trans.stl().trace("start to execute addAdditionalCallBack for RSP phase to InvalidateDocuments");
                    XPIDHandlerStornoLocalDocs.this.invalidateDocs(newDocs, trans);
                    XPIDHandlerStornoLocalDocs.this.setXPIDSuccessACK(trans);
                    return HandlerTerminationCondition.CONTINUE;
                }

            }, SoapReceivingHandlerStack.RSP);

            return HandlerTerminationCondition.CONTINUE;
        }
        else
        {
            trans.stl().notice("no documents to invalidate found - cancle transaction execution");
            this.setXPIDSuccessACK(trans);
            // The client still gets a success ACK even though nothing was invalidated.
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }
    }

}
