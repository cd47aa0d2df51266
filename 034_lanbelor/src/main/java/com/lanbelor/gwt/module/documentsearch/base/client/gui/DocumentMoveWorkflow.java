/*
 * Moves a document to another document area by copying it there. After the user confirms in a
 * dialog, the code queries the patient's approved documents at the target consumer. If none of
 * them matches the source document, it pre-retrieves the source document to get a store ID and
 * sends a submission to the target source. Each step starts in the success callback of the
 * previous remote call, so the steps run strictly in that order. All steps share the constructor's
 * patient, move action, source document and language properties, and the code rewrites the source
 * document object itself before submitting it.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentActionMove;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialDialogFooter;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.List;

public class DocumentMoveWorkflow {

	/**
	 * Supplies the pid for the query and is set on the submit request.
	 */
	private EhrPatientClientDto patient = null;
	/**
	 * Gives the target consumer, the target source, the target event code, and whether an event
	 * code is mandatory.
	 */
	private DocumentActionMove moveAction = null;
	/**
	 * Compared against the target's documents, then modified in place and submitted.
	 */
	private DocumentClientDto sourceDocument = null;
	private LanguageProperties language = null;
	
	public DocumentMoveWorkflow(EhrPatientClientDto patient, DocumentActionMove action, DocumentClientDto document, LanguageProperties languageProperties) {
		this.patient = patient;
		this.moveAction = action;
		this.sourceDocument = document;
		this.language = languageProperties;
	}
	
	/**
	 * Only shows the confirmation dialog; the remote calls begin when OK is pressed.
	 */
	public void startWorkflow() {

		final MaterialWindow window = new MaterialWindow();
	    // Static call, made before the window opens so that it is shown with an overlay.
	    MaterialWindow.setOverlay(true);
		MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
		mi.setMarginLeft(10.0);
		window.getToolbar().add(mi);
		window.setTitle("Dokument verschieben");
		
		MaterialLabel label = new MaterialLabel();
		label.setMargin(10);
		label.setFontSize("1.2em");
		label.setText("Wollen sie dieses Dokument jetzt verschieben");
		
		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		MaterialButton buttonOk = new MaterialButton(language.getString("general.ok"));
		buttonOk.setMargin(10);
		buttonOk.setWaves(WavesType.LIGHT);
		buttonOk.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// The dialog closes first, then the query runs asynchronously. A
				// CodeSystemException thrown while building the request is only printed, and the
				// workflow ends there.
				window.close();
		        try {
					checkForExistingDocument();
				} catch (CodeSystemException e) {
					e.printStackTrace();
				}
			}
		});
		
		MaterialButton buttonCancel = new MaterialButton(language.getString("general.cancel"));
		buttonCancel.setMargin(10);
		buttonCancel.setWaves(WavesType.LIGHT);
		buttonCancel.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Cancel only closes the window, and nothing is queried.
				window.close();
		        
			}
		});

		footer.add(buttonOk);
		footer.add(buttonCancel);
		
		window.add(label);
		window.add(footer);
	    window.open();
		
	}
	
	/**
	 * Queries only approved documents of this patient, at the consumer named by the move action,
	 * and hands the response to QueryDocument.
	 */
	private void checkForExistingDocument() throws CodeSystemException {
		
		XdsQArgsDocument document = new XdsQArgsDocument(); 
		document.setAvailability(new String[] {"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"});
		EhrXdsQArgsReq findDocumentRequest = new EhrXdsQArgsReq(patient.getPid(), document);
		findDocumentRequest.setXdsConsumer(moveAction.getXdsConsumerTarget());
		
		EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(findDocumentRequest, new EhrPortalCallback<EhrXdsQRsp>(new QueryDocument()));
		
	}
	
	/**
	 * Receives the target query result and picks the next step; onFailure takes no action.
	 */
	class QueryDocument implements AsyncCallback<EhrXdsQRsp> {
		
		public QueryDocument() {
		}
		
		@Override
		public void onFailure(Throwable caught) {
			
		}

		@Override
		public void onSuccess(EhrXdsQRsp result) {
			
			final PatientContentClientDto patientContent = result.getResponseData();		
			// A match ends the workflow with an information dialog; otherwise the copy continues
			// with retrieval.
			if (checkExistence(patientContent)) {
		        showExistInTargetDestination();
	        } else {
		        retrieveDocument();
	        }	
		}
	}
	
	/**
	 * Decides in two ways whether the source document already exists in the target result. If one
	 * of the source's reference IDs contains the doc:ref marker, its part before the first '^' is
	 * compared with each target document's UUID, and that first marked reference alone decides.
	 * Otherwise the source's UUID is searched for among the marked reference IDs of the target
	 * documents. A null or empty result always counts as not existing.
	 */
	private boolean checkExistence(PatientContentClientDto patientContent) {
		
		if (patientContent == null || patientContent.getDocuments() == null || patientContent.getDocuments().size() == 0) {
			
			return false;
		} else {
			
			List<String> referenceIdList = sourceDocument.getReferenceIdList();
	
		    if (referenceIdList != null) {
		    	for (String referenceId : referenceIdList) {
		    		if (referenceId.contains("urn:aok:gen:2018:doc:ref")) {
		    			// Example: an entry "abc^^^…" containing the marker yields "abc".
		    			referenceId = referenceId.substring(0, referenceId.indexOf("^"));
		    			return checkUUID(patientContent, referenceId);
		    		}
		    		
		    	}
	        }
			
		    // Reached only when no source reference carries the marker.
		    return checkReferenceIdListUUID(patientContent, sourceDocument.getUUID());
			
		}
	}
	
	/**
	 * Linear search by unique ID; returns true on the first equal document.
	 */
	private boolean checkUniqueId(PatientContentClientDto patientContent, String uniqueId) {
		
		List<DocumentClientDto> documentList = patientContent.getDocuments();
		for (DocumentClientDto document : documentList) {
			
			if (document.getUniqueId().equals(uniqueId)) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean checkUUID(PatientContentClientDto patientContent, String uuid) {
		
		List<DocumentClientDto> documentList = patientContent.getDocuments();
		for (DocumentClientDto document : documentList) {
			
			if (document.getUUID().equals(uuid)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Works like checkReferenceIdListUUID, but matches the given value against references tagged
	 * with the XDS uniqueId marker.
	 */
	private boolean checkReferenceIdList(PatientContentClientDto patientContent, String uniqueId) {
		
		List<DocumentClientDto> documentList = patientContent.getDocuments();
		for (DocumentClientDto document : documentList) {
			
	        List<String> referenceIdList = document.getReferenceIdList();

	        if (referenceIdList != null) {
	        	for (String referenceId : referenceIdList) {
	        		if (referenceId.contains("urn:ihe:iti:xds:2013:uniqueId")) {
	        			referenceId = referenceId.substring(0, referenceId.indexOf("^"));
			    		if (referenceId.equals(uniqueId)) {
			    			return true;
			    		}
	        		}
	        		
	        	}
	        }
		}
		
		return false;
	}
	
	/**
	 * Searches each target document's reference IDs for a marked entry whose part before '^'
	 * equals the given UUID.
	 */
	private boolean checkReferenceIdListUUID(PatientContentClientDto patientContent, String uuid) {
		
		List<DocumentClientDto> documentList = patientContent.getDocuments();
		for (DocumentClientDto document : documentList) {
			
	        List<String> referenceIdList = document.getReferenceIdList();

	        if (referenceIdList != null) {
	        	for (String referenceId : referenceIdList) {
	        		if (referenceId.contains("urn:aok:gen:2018:doc:ref")) {
	        			referenceId = referenceId.substring(0, referenceId.indexOf("^"));
			    		if (referenceId.equals(uuid)) {
			    			return true;
			    		}
	        		}
	        		
	        	}
	        }
		}
		
		return false;
	}
	
	/**
	 * Ends the workflow with a dialog whose only button, OK, closes it.
	 */
	private void showExistInTargetDestination() {
		
		final MaterialWindow window = new MaterialWindow();
	    MaterialWindow.setOverlay(true);
		MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
		mi.setMarginLeft(10.0);
		window.getToolbar().add(mi);
		window.setTitle("Dokument existiert");
		
		MaterialLabel label = new MaterialLabel();
		label.setMargin(10);
		label.setFontSize("1.2em");
		label.setText("Dieses Dokument existiert bereits in dem anderen Bereich");
		
		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		MaterialButton buttonOk = new MaterialButton(language.getString("general.ok"));
		buttonOk.setMargin(10);
		buttonOk.setWaves(WavesType.LIGHT);
		buttonOk.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				window.close();
			}
		});

		footer.add(buttonOk);
		
		window.add(label);
		window.add(footer);
	    window.open();
	
	}

	/**
	 * Sends the whole source document to preRetrieveDocument. The store ID in the response is the
	 * only value passed on to the submission, and onFailure takes no action.
	 */
	private void retrieveDocument() {
		
		EhrXdsRetrReq retrieveDocumentRequest = new EhrXdsRetrReq(sourceDocument);
		
		EhrRS_XdsConsumer.Util.getInstance().preRetrieveDocument(retrieveDocumentRequest, new EhrPortalCallback<EhrXdsRetrRsp>(new AsyncCallback<EhrXdsRetrRsp>() {
		
					
			@Override
			public void onFailure(Throwable caught) {
			
			}

			@Override
			public void onSuccess(EhrXdsRetrRsp retrResponse) {
				
				try {
					// A CodeSystemException thrown while building the submission is printed, and
					// the document is not submitted.
					submitDocument(retrResponse.getStoreID());
				} catch (CodeSystemException e) {
					e.printStackTrace();
				}
				
			}
		}));
		
	}
	
	/**
	 * Builds a one-document submission for the target source named by the move action. If
	 * createDocumentClientDto returns null because a mandatory event code is missing, nothing is
	 * sent, and the user has already seen the explanation dialog.
	 */
	private void submitDocument(String storeID) throws CodeSystemException {
		
		XdsSrcSubmitReq submitRequest = new XdsSrcSubmitReq();
		submitRequest.setXdsSource(moveAction.getXdsSourceTarget());
		
		submitRequest.setPatient(patient);
		SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
		
		ArrayList<DocumentClientDto> documents = createDocumentClientDto(storeID);
		if(documents == null) {
			return;
		}
		sourceSubmission.setDocuments(documents);
		sourceSubmission.setSubmissionSet(createSubmissionSetClientDto());
		submitRequest.setSrcSubmission(sourceSubmission);
		
		EhrRS_XdsSource.Util.getInstance().submit(submitRequest, new EhrPortalCallback<XdsSrcSubmitRsp>(new AsyncCallback<XdsSrcSubmitRsp>() {

			@Override
			public void onSuccess(XdsSrcSubmitRsp result) {

				// Success only shows a toast. Nothing in this class removes the source document
				// from its original area.
				MaterialToast.fireToast(language.getString("document.source.success"));
			}

			@Override
			public void onFailure(Throwable caught) {
				
			}

		}));
		
	}
	
	/**
	 * Reuses the source document's submission set object and clears its time, unique ID, UUID and
	 * patient ID, keeping its other values for the new submission.
	 */
	private SubmissionSetClientDto createSubmissionSetClientDto() {
		
        SubmissionSetClientDto submissionSet = sourceDocument.getSubmissionSet();

        submissionSet.setSubmissionTime(null);
        submissionSet.setUniqueId(null);
        submissionSet.setUUID(null);
        submissionSet.setPatientId(null);
        
        return submissionSet;
	}
	
	/**
	 * Prepares the source document for resubmission and returns it as the only list element, or
	 * returns null when a mandatory event code is missing. The object is the source document
	 * itself, so every change here also changes sourceDocument.
	 */
	private ArrayList<DocumentClientDto> createDocumentClientDto(String storeID) throws CodeSystemException {

        DocumentClientDto clientDocument = sourceDocument;

		// Existing event codes are always dropped; afterwards the document carries at most the
		// move action's target event code.
		clientDocument.getEventCode().clear();
		String[] eventCodeString = null;
		String eventCode = moveAction.getEventCodeTarget();
		if (eventCode != null && eventCode.length() != 0) {
			// The target event code has the form node^schema or node^schema^value and needs at
			// least two parts. Example: "E1^S1^Label" gives node E1, schema S1 and value Label,
			// while "E1^S1" uses E1 as the value too.
			eventCodeString = eventCode.split("\\^");
			IHEClassificationClientDto classificationData = new IHEClassificationClientDto();
			classificationData.setNodeRepresentation(eventCodeString[0]);
			classificationData.setSchema(new String[] {eventCodeString[1]});
			if(eventCodeString.length == 3) {
				classificationData.setValue(eventCodeString[2]);
			} else {
				classificationData.setValue(eventCodeString[0]);
			}
			clientDocument.addEventCode(classificationData);
		}
		// Checked after the clear, so when the code is mandatory and the target event code is
		// empty, this always fires.
		if(moveAction.isEventCodeMandatory() && (clientDocument.getEventCode() == null || clientDocument.getEventCode().size() == 0)){
			showUseCaseInformation();
			return null;
		}
		
		boolean isReferenceIdAlreadyExists = false;
		
		// Looks for a uniqueId-marked reference whose part before '^' equals the current unique
		// ID, so the same reference is not added twice.
		ArrayList<String> referenceIdList = clientDocument.getReferenceIdList();
		if (referenceIdList != null) {
			for (String referenceId : referenceIdList) {
				if (referenceId.contains("urn:ihe:iti:xds:2013:uniqueId")) {
					referenceId = referenceId.substring(0, referenceId.indexOf("^"));
					if (referenceId.equals(clientDocument.getUniqueId())) {
						isReferenceIdAlreadyExists = true;
					}
				}
			}
		}
		// keep the original unique id as a reference id before it is cleared below
        if (!isReferenceIdAlreadyExists) {
			// Takes the assigning authority as the second '&'-separated part of the patient ID.
			// Example: patient ID "123^^^&1.2.3&ISO" with unique ID "9.8" adds the reference
			// "9.8^^^&1.2.3&ISO^urn:ihe:iti:xds:2013:uniqueId".
			String[] patientIdString = clientDocument.getPatientId().split("&");
			if (referenceIdList == null) {
				referenceIdList = new ArrayList<String>();
			}
			referenceIdList.add(clientDocument.getUniqueId() + "^^^&" + patientIdString[1] + "&ISO^" 
									+ "urn:ihe:iti:xds:2013:uniqueId");
			clientDocument.setReferenceIdList(referenceIdList);
        }
        
        // Clears the identity values read above and points the loader URI at the store ID returned
        // by preRetrieveDocument. Example: store ID "42" gives "dataStore.42".
        clientDocument.setUniqueId(null);
        clientDocument.setUUID(null);
        clientDocument.setPatientId(null);
        clientDocument.setLoaderUri("dataStore." + storeID);
        
		ArrayList<DocumentClientDto> documentList = new ArrayList<DocumentClientDto>();
		documentList.add(clientDocument);
	
		return documentList;
	}
	
	/**
	 * Tells the user that an event code is required. Both buttons only close the dialog, and the
	 * move is not retried.
	 */
	private void showUseCaseInformation() {
		
		final MaterialWindow window = new MaterialWindow();
	    MaterialWindow.setOverlay(true);
		MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
		mi.setMarginLeft(10.0);
		window.getToolbar().add(mi);
		window.setTitle("Verwendugszweck notwendig");
		
		MaterialLabel label = new MaterialLabel();
		label.setMargin(10);
		label.setFontSize("1.2em");
		label.setText("Bitte geben Sie den Verwendungszweck für das Dokument an");
		
		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		MaterialButton buttonOk = new MaterialButton(language.getString("general.ok"));
		buttonOk.setMargin(10);
		buttonOk.setWaves(WavesType.LIGHT);
		buttonOk.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				window.close();
		        
			}
		});
		
		MaterialButton buttonCancel = new MaterialButton(language.getString("general.cancel"));
		buttonCancel.setMargin(10);
		buttonCancel.setWaves(WavesType.LIGHT);
		buttonCancel.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				window.close();
		        
			}
		});

		footer.add(buttonOk);
		footer.add(buttonCancel);
		
		window.add(label);
		window.add(footer);
	    window.open();
	}
	
}
