/*
 * Publishes FHIR bundles cached earlier in the XDS submit transaction to the CDR, or writes them
 * to JSON files instead when a resource path is configured. executeSubmitRq collects the
 * "FHIR_BUNDLE_RPLC" and "FHIR_BUNDLE" entries in that order and sends each through MXDEBase. This
 * runs either on the calling thread or on a shared thread pool, where each task uses a fresh
 * XdsTransactionInstance built by createTransaction. A synchronous failure is logged, may roll
 * back the stored XDS document depending on configuration, and stops the transaction.
 */
package com.lanbelor.mxde.handler;

import ca.uhn.fhir.context.FhirContext;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.mdr.concurrent.CustomThreadPoolExecutor;
import com.lanbelor.mxde.base.MXDEBase;
import com.lanbelor.mxde.base.TransactionCreationContext;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.xds.STLFacSoapXds;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.FileWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.instance.model.api.IBaseBundle;

public class SubmitHandler_CdaToFhir extends XdsSubmitRqHandler
{
    /**
     * stlFactory and executorService are created lazily on the first async call and then reused by
     * every later call on this handler instance.
     */
    private STLFacSoapXds                    stlFactory          = null;
    private MXDEBase                         mxdeBase            = null;
    private CustomThreadPoolExecutor         executorService     = null;
    private boolean 								 async 				  = false;
	 /**
	  * Set in classLoaded from "pathToResources"; when non-null, bundles are written to files and
	  * nothing is published.
	  */
	 private Path 									  path 					  = null;


    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
    {
    	 // The replacement bundle, when cached, is added first so it is sent ahead of the new
    	 // bundle.
    	 List<IBaseBundle> bundles = new ArrayList<>();
        try
        {
            // Make sure things were set
            if (trans.data().cachedObjects().isEmpty())
                return HandlerTerminationCondition.CONTINUE;

            // Get the Base object
            this.mxdeBase = new MXDEBase(trans, trans.stl());		
            
            if (trans.data().getCachedObject("FHIR_BUNDLE_RPLC") != null)
            {
        			trans.stl().debug("Found cached FHIR_BUNDLE_RPLC to deprecate resources in CDR");
        			bundles.add((IBaseBundle)trans.data().getCachedObject("FHIR_BUNDLE_RPLC"));
            }
                       
            // Without FHIR_BUNDLE (an update or delete caches only FHIR_BUNDLE_RPLC) the replacement
            // bundle is published alone; with neither, control goes to the catch, which may roll back
            // the XDS document.
            if (trans.data().getCachedObject("FHIR_BUNDLE") != null)
            {
            		trans.stl().debug("Found cached FHIR_BUNDLE to publish to CDR");
            		bundles.add((IBaseBundle)trans.data().getCachedObject("FHIR_BUNDLE"));
            } else if (bundles.isEmpty())
            	throw new RuntimeException("Could not find cached FHIR_BUNDLE");
            
            
            if (path != null)
            {
                // All files of one call share a second-resolution timestamp and get a running
                // suffix. For example, with both bundles cached, the RPLC bundle becomes
                // bundle_<yyyyMMddHHmmss>_1.json and the new bundle gets _2.
                String fileName = "bundle_" +
                        DateTimeFormatter
                                .ofPattern("yyyyMMddHHmmss")
                                .withZone(ZoneId.systemDefault())
                                .format(Instant.now());

                FhirContext ctx = this.mxdeBase.cfg.getFhirCdr().getContext();
                int count = 1; 
                for (IBaseBundle bundle : bundles)
            	 {
                String fullPath = path.resolve(fileName + "_" + (count++) + ".json").toString(); 
                trans.stl().trace("Writing FHIR Bundle to file: " + fullPath);
                try (FileWriter writer = new FileWriter(fullPath))
                {
                	
                    ctx.newJsonParser().encodeResourceToWriter(bundle, writer);
                }
            	 }
                // Returning here skips CDR publishing entirely, so file output and publishing
                // never both happen in one call.
                return HandlerTerminationCondition.CONTINUE;
            }

            // Async mode is read from configuration on each call rather than kept from an earlier
            // one.
            this.async = mxdeBase.cfg.isAsync();
				trans.stl().trace("Running in Async = " + this.async);

            // Send resources to CDR
            if (!bundles.isEmpty()) {
	            for (IBaseBundle bundle : bundles)
	            	 {
		            if (this.async)
		            {				
		    				trans.stl().trace("Kicking off new thread to publish resources to CDR");					
		                if (this.stlFactory == null)
		                    this.stlFactory = new STLFacSoapXds(STLType.Backend, STLDevice.SpiritHSB, STLActor.MXDE, new STLAction("MXDE_Publish"), trans.stl().getActorInstance(), trans.stl().getCurrentThreadPolicy());
		                // The context is captured per bundle before submission, so the worker
		                // builds its own transaction and logger instead of using trans.
		                TransactionCreationContext transactionCreationContext = new TransactionCreationContext(trans, this.stlFactory);
		                if (this.executorService == null)
		                    this.executorService = new CustomThreadPoolExecutor(this.getName(), 3, -1);
		                // Errors inside the task are recorded only on the worker's transaction and
		                // never reach the catch below. In async mode a CDR failure therefore does
		                // not trigger the XDS rollback, and the handler still returns CONTINUE.
		                this.executorService.submit(() -> {
		                    XdsTransactionInstance t = null;
		                    try {
		                        t = createTransaction(transactionCreationContext);
		                        new MXDEBase(t, t.stl()).publishResourcesToCdr(bundle);
		                    } catch (Exception e1) {
		                        // If no transaction could be built there is no logger to report
		                        // to, so the error is dropped.
		                        if (t == null)
		                            return;
		                        t.stl().error(e1.getMessage(), e1);
		                        t.addException(new SException(SExceptionInfoXDS.ProvideAndRegisterException, "CDR publish failed [" + e1.getMessage() + "]", trans.location()));
		                    } finally {
		                        if (t != null)
		                            t.stl().commitCatched();
		                    }
		                });
		            }
		            else
		            {
		    				trans.stl().trace("Processing synchronously to publish resources to CDR");					
		            	// An exception here skips any remaining bundles and goes to the catch,
		            	// which can roll back the document.
		            	this.mxdeBase.publishResourcesToCdr(bundle);
		            }
	            }
            }
        }
        catch (Exception e)
        {
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            trans.stl().debug("Rolling back document is = " + this.mxdeBase.cfg.isEnableXDSRollbackOnCDRFail());
            // The SException is added to the transaction only when rollback is enabled; otherwise
            // the failure is recorded just in the log.
            if (this.mxdeBase.cfg.isEnableXDSRollbackOnCDRFail()) {
                SubmitRollbackHandler rollback = new SubmitRollbackHandler();
                rollback.executeRollbackXDSDocument(trans);
				    trans.addException(new SException(SExceptionInfoXDS.ProvideAndRegisterException, "CDR publish failed [" + e.getMessage() + "]", trans.location()));
            }
            return HandlerTerminationCondition.STOP_TRANSACTION;
        }
        finally
        {
            trans.stl().stopActPart();
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    @Override
	public void classLoaded() throws CodeSystemException 
    {
		super.classLoaded();
		// The attribute is optional; when it is absent, path stays null and bundles are published.
		String p = this.handler().getAttrVal("pathToResources");
		if (p != null)
			this.path = Paths.get(p);
	}
    
    /**
     * Returns null unless the context, its data and its logging factory are all present; the async
     * task then ends without logging anything.
     */
    private XdsTransactionInstance createTransaction(TransactionCreationContext trans) throws SException
    {
        XdsTransactionInstance ret = null;

        if (trans != null && trans.getData() != null && trans.getStlFactory() != null)
        {
            // Build the logger
            STL stl = trans.getStlFactory().instantiate();
            stl.contextID(trans.getContextId());

            // Build the data
            SusiSoapTransactionData data = new SusiSoapTransactionData(trans.getData().getSoapVersion(), SusiHttpTransactionData.SusiSoapSyncAsync.SYNC, trans.getData().getHttpRq(), trans.getData().getHttpRsp(),
                                                                       trans.getData().getSoapAction(), null, trans.getData().getSoapRq(), trans.getData().getMsgId());
            // Cached objects are copied entry by entry so the worker sees the same bundles and
            // other cached data.
            if (trans.getData().getCachedObjects() != null)
                trans.getData().getCachedObjects().forEach(data::storeCachedObject);

            // Build the transaction
            ret = new XdsTransactionInstance(data, trans.getTransaction(), stl, trans.getService());

            // Fill up the exceptions
            if (trans.getExceptions() != null)
                ret.exceptions().addAll(trans.getExceptions());
            if (trans.getPartialExceptions() != null)
                ret.exceptions().addAll(trans.getPartialExceptions());
        }

        return ret;
    }
    
    /**
     * Needs mxdeBase set by executeSubmitRq first, since the rollback decision reads its
     * configuration.
     */
    private void rollbackXdsDocument(XdsTransactionInstance trans) throws SException
    {
        trans.stl().debug("Rolling back document is = " + this.mxdeBase.cfg.isEnableXDSRollbackOnCDRFail());
        if (this.mxdeBase.cfg.isEnableXDSRollbackOnCDRFail()) 
        {
            SubmitRollbackHandler rollback = new SubmitRollbackHandler();
            rollback.executeRollbackXDSDocument(trans);
        }
    	
    }

}
