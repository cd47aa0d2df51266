/*
 * Validates the documents of XDS submissions asynchronously. At load time, each child of the
 * "validators" resource becomes an AttachmentValidator with a schema file, a schematron file and a
 * metadata selector wrapped with an optional frequency. A thread pool is created, and for a
 * singleton handler the validators can be preloaded in it, with a bounded wait. Per submission,
 * every document is matched against every validator, and each match is submitted to the pool as a
 * CDAValidationTask with its own transaction context. The handler itself always returns CONTINUE
 * and only logs errors.
 */
package com.lanbelor.mdr.handler.validation;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.mdr.concurrent.CustomThreadPoolExecutor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.common.TransactionCreationContext;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.security.handler.SusiAuditHandler;
import com.lanbelor.translog.log.msg.SLog;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLPart;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.xds.STLFacSoapXds;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentValidationHandler extends XdsSubmitRqHandler {

	/**
	 * Created lazily from the first transaction's log settings and reused for every later task
	 * context.
	 */
	private STLFacSoapXds stlFactory = null;
	private List<AttachmentValidator> validators= null;
	private SusiHandler auditHandler = null;
	/**
	 * Read from configuration and handed unchanged to each validation task.
	 */
	private String documentContentKey = null;
	
	/**
	 * Replaced on every classLoaded call; any previous pool is shut down first.
	 */
	private CustomThreadPoolExecutor executorService = null;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// A separate startup log collects the loading messages; the finally block commits it even
		// when loading fails.
		STL stl = new SLog(STLType.Backend, STLDevice.SGW, STLActor.XDS,  new STLActorInstance("CDAValidator"), STLAction.Action_StartService);
		this.validators = new ArrayList<>();
		
		try {
			List<CodeObject> validatorsResource = this.handler().filter().resource("validators").getChilds();
			stl.info(CommandUtils.currentTime() + ": Loading validator Resources, " + validatorsResource.size() + " Found!");
			
			for(CodeObject validatorResource : validatorsResource) {
				
				// The schema path is first resolved as a data file; if that yields null or a
				// missing file, the raw attribute value is used as a plain path.
				File schema = this.handler().dataFileCore(validatorResource.getAttrVal("schemaFile"));
				if(schema == null || !schema.exists()) {
					schema = new File(validatorResource.getAttrVal("schemaFile"));
				}
				
				File schematron = this.handler().dataFileCore(validatorResource.getAttrVal("schematronFile"));
				if(schematron == null || !schematron.exists()) {
					schematron = new File(validatorResource.getAttrVal("schematronFile"));
				}
				
				// The validator is named by the resource's display value, falling back to its key
				// when the display is null.
				AttachmentValidator validator = new AttachmentValidator(
						validatorResource.getDisplay() != null? validatorResource.getDisplay() : validatorResource.getKey(),
						schematron, schema);
				
				// A validator resource must have at least one ValueValidator child; findAny picks
				// one, and none at all aborts loading with a CodeSystemException.
				ValueValidator xdsDocumentMetadaSelector = (ValueValidator) validatorResource.getChilds().stream()
										.filter(ValueValidator.class::isInstance)
										.map(ValueValidator.class::cast)
										.findAny()
										.orElseThrow(() -> new CodeSystemException("No Filter defined for the value Validator "));
				
				// The frequency stays null when the attribute is absent; a non-numeric value
				// throws and aborts loading.
				Double frequency = null;
				if(validatorResource.getAttrVal("frequency") != null ) {
					frequency = Double.parseDouble(validatorResource.getAttrVal("frequency"));
				}
				
				validator.setXdsDocumentMetadaSelector(new FrequencyXdsDocumentMetadataValidator(xdsDocumentMetadaSelector, frequency));
				
				this.validators.add(validator);
			}
			
			stl.info(CommandUtils.currentTime() + ": " + this.validators.size() + " Validators Found!");
			
			// The defaults are 3 threads and a queue size of -1, which is passed through unchanged
			// to CustomThreadPoolExecutor.
			int threadNumber = Integer.parseInt(this.handler().getAttrVal("threadNumber","3"));
			int queueSize = Integer.parseInt(this.handler().getAttrVal("queueSize","-1"));
			this.documentContentKey = this.handler().getAttrVal("documentContentKey"); 
			if(this.executorService != null) {
				this.executorService.shutdown();
			}
			
			this.executorService = new CustomThreadPoolExecutor(this.getName(), threadNumber, queueSize);
			
			//PRELOAD
			if(
				this.validators.size() > 0 && 
				this.handler().isSingleton() && 
				this.handler().getAttrValBool("preLoadSingleton", false)
				) 
			{
				stl.info(CommandUtils.currentTime() + ": The handler is a singleton, preloading the validators");
				long start = System.currentTimeMillis();
				
				for(AttachmentValidator validator : this.validators) {
					stl.info(CommandUtils.currentTime() + ": Submitting Preloading Validator Task" + validator.getKey());
					
					// Each task builds both the schema and the schematron validator; a failure is
					// rethrown inside the task and does not reach this method.
					this.executorService.submit(() -> {
						try {
							validator.getSchemaValidator(stl);
							validator.getSchematronValidator(stl);
						} catch (Throwable e) {
							throw new IllegalArgumentException("Validators can not be loaded", e);
						}
					});
				}
				
				int maxPreloadDuration = this.handler().getAttrValInt("maxPreloadDuration", 60000);
				
				//Check conditions to see if execution should end.
				while(System.currentTimeMillis() - start < maxPreloadDuration && ( this.executorService.getCompletedTaskCount() < this.executorService.getTaskCount() || this.executorService.getQueue().size() != 0) ) {
					stl.info(CommandUtils.currentTime() + ": Executor Preloading Validators...");
					stl.info(CommandUtils.currentTime() + ": Executor Status: " + this.executorService.getStatus());
					Thread.sleep(1000);
				}
				
				stl.info(CommandUtils.currentTime() + ": Validators Preloading ends in " + (System.currentTimeMillis() - start) + " ms");
			}
			
			// The audit handler is a child handler whose execution class is SusiAuditHandler; it
			// is null when there is none, and it is passed to each task.
			this.auditHandler = this.handler().getChilds().stream().filter(SusiHandler.class::isInstance)
			.map(SusiHandler.class::cast).filter(x -> x.executionClass().equals(SusiAuditHandler.class.getName())).findAny().orElse(null);
			
		} catch (Exception e) {
			throw new CodeSystemException("Unable to parse the Handler configuration", e);
		}finally {
			stl.commitCatched();
		}
	}
	
	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
		if( this.validators == null) {
			trans.stl().info(CommandUtils.currentTime() + ": NO validators defined, do nothing!");
			return HandlerTerminationCondition.CONTINUE;
		}
		
		if(this.stlFactory == null){
			this.stlFactory = new STLFacSoapXds(
					trans.stl().getType(),
					trans.stl().getDevice(),
					trans.stl().getActor(), 
					trans.stl().getAction(), 
					trans.stl().getActorInstance(), 
					trans.stl().getCurrentThreadPolicy());
		}

		try {
			trans.stl().info(CommandUtils.currentTime() + ": " + this.validators.size() + " validators defined, processing the documents!");
			
			XdsDocs documents = trans.submitRequestParser().getDocs();
		
			for(XdsDoc doc : documents) {
				String id = (String) XdsDoc.T_ID.read(doc, true).value();
				trans.stl().info(CommandUtils.currentTime() + ": Processing  Document: " + id );
				
				for(AttachmentValidator validator : this.validators) {
					
					// Each document and validator pair gets its own log part, opened before
					// matching and stopped after it.
					STLPart validatorSTLPart = trans.stl().startPart(AttachmentValidationHandler.class, "Matching " + id + "against " + validator.getKey());
					
					trans.stl().info(CommandUtils.currentTime() + ": Matching the Document against the validator " + validator.getKey());
					if(validator.match(doc, trans.stl())) {
						trans.stl().info(CommandUtils.currentTime() + ": The Document matches the validator selectors");
						trans.stl().info(CommandUtils.currentTime() + ": Creating the Validation Task!");
						
						// The user ID is built as handler key, then "@", then service key, and is
						// stored in the new task context's cached objects, not in the live
						// transaction.
						String userId = trans.actHandlerExecuted().getKey() + "@" + trans.service().getKey();
						
						TransactionCreationContext transactionCreationContext = new TransactionCreationContext(trans, this.stlFactory);
						transactionCreationContext.getData().getCachedObjects().put("ADM_CDA_VAL_USER_ID", userId);
						
						trans.stl().info(CommandUtils.currentTime() + ": Executor Status: " + this.executorService.getStatus());
						// submit returns without waiting, so the outcome of the validation never
						// affects this transaction's response.
						this.executorService.submit(new CDAValidationTask(
								transactionCreationContext,
								this.auditHandler,
								doc, 
								validator, 
								this.documentContentKey));
						
						trans.stl().info(CommandUtils.currentTime() + ": Validation Task created!");
					}
					
					trans.stl().stopPart(validatorSTLPart);
				}
			}	
			
		} catch (Exception e) {
			// An exception is only logged as a warning, and the remaining documents and validators
			// after the failure are not processed.
			trans.stl().warn(CommandUtils.currentTime() + ": An error happened when creating the validation task", e);
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}
}
