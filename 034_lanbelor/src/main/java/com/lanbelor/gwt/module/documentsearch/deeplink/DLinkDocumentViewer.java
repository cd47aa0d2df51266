/*
 * Opens a document named by a deep link. The Base64 loader URI and the MIME type come from the
 * query parameters. Key=value fields of the decoded URI fill a DocumentClientDto, and a patient
 * with an XDS PID is built when the patient ID carries an authority. The filtered document search
 * module is then loaded asynchronously, and showDocumentViewer picks either the external DICOM
 * viewer module or the integrated DocumentViewer, with the integrated one as the fallback.
 * Outcomes reach the DeeplinkListener through onDeeplinkOpen, onDeeplinkClose or
 * onDeeplinkFailure, while missing parameters or modules end in an error window.
 */
package com.lanbelor.gwt.module.documentsearch.deeplink;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.base64.client.SpiritBase64Decoder;
import com.lanbelor.gwt.base64.client.SpiritBase64Encoder;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewer;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewerListener;
import com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.module.DocumentSearchFilteredModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.DocumentViewerModule;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.presenter.DocumentViewerPresenter;
import com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.module.mvp.view.DocumentViewerView;
import com.lanbelor.gwt.module.modulefactory.DeeplinkListener;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.client.constants.IconType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The logger is the only field, so every step passes its data along as method arguments and one
 * instance can serve several deep links.
 */
public class DLinkDocumentViewer {
	/**
	 * Logger für die Errormeldungen
	 */
	protected SpiritGwtLogger	logger;

	/**
	 * Takes the logger from the ClientFactory that GWT.create supplies through deferred binding.
	 */
	public DLinkDocumentViewer() {
		final ClientFactory clientFactory = GWT.create(ClientFactory.class);
		this.logger = clientFactory.getLogger();
	}

	/**
	 * Entry point for a raw deep link. dlinkDocument and mimeType are required, and the xdsPatId
	 * and uniqueId fields of the decoded loader URI are read in a second guarded block. Every
	 * other URI field is optional and stays null on the DTO when missing.
	 */
	public void deeplinkAction(final Map<String, ArrayList<String>> queryParameters, final DeeplinkListener deeplinkListener, final Presenter<?, ?> createdPresenter) {
		String loaderURI = null;
		String mimeType = null;
		
		try {
			final String base64URI = this.getValue(queryParameters, "dlinkDocument", true);
			loaderURI = SpiritBase64Decoder.decode(base64URI);
			mimeType = this.getValue(queryParameters, "mimeType", true);
		}
		catch (final Exception exception) {
			this.logger.error("", exception);
			// Any failure above, including a Base64 decoding error, ends here: the error is
			// logged, a window with only a close button opens, and the deeplink listener is not
			// called.
			final SpiritContextWindow scw = new SpiritContextWindow(IconType.REPORT_PROBLEM, "Fehlende Parameter", IconType.REPORT_PROBLEM, null);
			scw.addHeader("Keine g\u00fcltigen Parameter zur Dokumentenanzeige vorhanden!");
			scw.addButtonClose(null, true, true);
			scw.open();
			return;
		}
		this.logger.debug("DLinkDocumentViewer.deeplinkAction loaderURI: " + loaderURI);
		this.logger.debug("DLinkDocumentViewer.deeplinkAction mimeType: " + mimeType);

		String patientID;
		String documentUniqueID;
		
		final DocumentClientDto dto = new DocumentClientDto();
		dto.setMimeType(mimeType);
		dto.setLoaderUri(loaderURI);
		try {
			patientID = URL.decode(this.getLoaderURIValue(loaderURI, "xdsPatId="));
			// Turns any %26 and %5E still present into literal & and ^, because the patient split
			// below works on those separators.
			patientID = patientID.replaceAll("%26", "&");
			patientID = patientID.replaceAll("%5E", "^");
			dto.setPatientId(patientID);
			documentUniqueID = URL.decode(this.getLoaderURIValue(loaderURI, "uniqueId="));
			dto.setUniqueId(documentUniqueID);
		}
		catch (final Exception exception) {
			this.logger.error("", exception);
			final SpiritContextWindow scw = new SpiritContextWindow(IconType.REPORT_PROBLEM, "Fehlende Parameter", IconType.REPORT_PROBLEM, null);
			scw.addHeader("Keine g\u00fcltigen Parameter zur Dokumentenanzeige vorhanden!");
			scw.addButtonClose(null, true, true);
			scw.open();
			return;
		}
		// Optional fields: a missing key or an empty value gives null.
		dto.setRepositoryUniqueId(this.getLoaderURIValue(loaderURI, "repUid="));
		dto.setHomeCommunityId(this.getLoaderURIValue(loaderURI, "homeComId="));
		dto.setUsedXdsCons(this.getLoaderURIValue(loaderURI, "usedXdsCons="));
		// Only the value 1 marks the document deprecated, using the ebXML registry status URN; any
		// other value leaves the status unset.
		if (this.getLoaderURIValue(loaderURI, "deprecated=") != null) {
			if (this.getLoaderURIValue(loaderURI, "deprecated=").equals("1")) {
				dto.setDocStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
			}
		}
		// Handling type from the MIME type: text/xml gives 1, application/dicom gives 2, anything
		// else 0. mimeType cannot be null here because it was required above.
		if (dto.getMimeType().equals("text/xml")) {
			dto.setDocHandlingType(1);
		}
		else if (dto.getMimeType().equals("application/dicom")) {
			dto.setDocHandlingType(2);
		}
		else {
			dto.setDocHandlingType(0);
		}
		
		
		// All soo values, not only the first, go into a single custom slot, and that slot list
		// replaces the DTO's list.
		if (queryParameters.get("soo") != null) {
			final CustomSlotClientDto sooSlot = new CustomSlotClientDto();
			sooSlot.setName("urn:ts-noebis:elgaSOO");
			sooSlot.setValue(queryParameters.get("soo"));
			final ArrayList<CustomSlotClientDto> customSlot = new ArrayList<CustomSlotClientDto>();
			customSlot.add(sooSlot);
			dto.setCustomSlotMap(customSlot);
		}
		
		if (queryParameters.get("info") != null) {
			// Only the first info value is used, Base64-decoded into the description.
			dto.setDescription(SpiritBase64Decoder.decode(queryParameters.get("info").get(0)));
		}
		
		EhrPatientClientDto patient = null;
		
		// Patient is only built when both the ID and the assigning authority are present
		try {
			final EhrPIDClientDto xdsPID = new EhrPIDClientDto();
			// Example: for 123^^^&1.2.3&ISO the ID is 123, the text before the first ^, and below
			// the authority is 1.2.3, the text between the first and second &.
			xdsPID.setPatientID(patientID.split("\\^")[0]);
			xdsPID.setFlagLocalXDS();
			xdsPID.setFlagXDS();
			final EhrDomainClientDto domain = new EhrDomainClientDto();
			// Without any & the index 1 access throws; the catch logs it and patient stays null,
			// so the document is still opened, only without a patient.
			domain.setAuthUniversalID(patientID.split("&")[1]);
			domain.setAuthUniversalIDType("ISO");
			if ((xdsPID.getPatientID() != null) && (!xdsPID.getPatientID().isEmpty())) {
				if ((domain.getAuthUniversalID() != null) && (!domain.getAuthUniversalID().isEmpty())) {
					patient = new EhrPatientClientDto();
					xdsPID.setDomain(domain);
					patient.addPid(xdsPID);
				}
			}
		}
		catch (final Exception exception) {
			this.logger.error("", exception);
		}
		
		// Continues with the built DTO; patient may be null here.
		this.deeplinkAction(queryParameters, deeplinkListener, createdPresenter, patient, dto);
	}
	
	/**
	 * Takes a ready patient and document and goes straight to loading the filtered search module,
	 * skipping all parameter parsing.
	 */
	public void deeplinkAction(final Map<String, ArrayList<String>> queryParameters, final DeeplinkListener deeplinkListener, final Presenter<?, ?> createdPresenter, final EhrPatientClientDto patient, final DocumentClientDto document) {
		this.createDocumentSearchFiltered(queryParameters, deeplinkListener, createdPresenter, patient, document);
	}
	
	/**
	 * Returns the text after the first occurrence of key, up to the next & or the end of the
	 * string. It returns null when the key is absent or its value is empty. Example: for
	 * ?xdsPatId=123&repUid=9 and key xdsPatId=, part1 is 123&repUid=9, end is 3, and 123 is
	 * returned. The key is matched as plain text anywhere in the URI.
	 */
	private String getLoaderURIValue(final String loaderURI, final String key) {
		this.logger.debug("DLinkDocumentViewer.getLoaderURIValue key: " + key);
		if (!loaderURI.contains(key)) {
			this.logger.debug("no value");
			return null;
		}
		final String part1 = loaderURI.substring(loaderURI.indexOf(key) + key.length());
		final int end = part1.indexOf("&");
		final String value = (end < 0) ? part1 : part1.substring(0, end);
		if (value.isEmpty()) {
			this.logger.debug("no value");
			return null;
		}
		this.logger.debug("value " + value);
		return value;
	}
	
	/**
	 * A null lookup result means the filtered search module is not available. The error window
	 * then blames possibly missing rights and appends the user's login role when a user is set.
	 * Otherwise the module's presenter is created asynchronously, and onCreated shows the viewer
	 * with that presenter's module.
	 */
	private void createDocumentSearchFiltered(final Map<String, ArrayList<String>> queryParameters, final DeeplinkListener deeplinkListener, final Presenter<?, ?> createdPresenter, final EhrPatientClientDto patient, final DocumentClientDto dto) {
		this.logger.debug("DLinkDocumentViewer.createDocumentSearchFiltered");
		final DocumentSearchFilteredModule documentSearchFilteredModule = (DocumentSearchFilteredModule) createdPresenter.getModule().getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_SEARCH_FILTERED.getName());
		if (documentSearchFilteredModule == null) {
			String loginRole = "";
			if (createdPresenter.getModule().getModuleManager().getUser() != null) {
				loginRole = " (" + createdPresenter.getModule().getModuleManager().getUser().getLoginRole() + ")";
			}
			this.logger.debug("DLinkDocumentViewer.createDocumentSearchFiltered not created" + loginRole);
			final SpiritContextWindow scw = new SpiritContextWindow(IconType.REPORT_PROBLEM, "Fehler beim erzeugen der Ansicht", IconType.REPORT_PROBLEM, null);
			scw.addHeader("Dokumentenanzeige konnte nicht erzeugt werden. M\u00f6glicherweise fehlen die notwendigen Berechtigungen." + loginRole);
			scw.addButtonClose(null, true, true);
			scw.open();
			return;
		}

		documentSearchFilteredModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {
			public void onLoadStart() {
			}
			
			public void onLoadFinished() {
			}
			
			@Override
			public void onCreated(final Presenter<?, ?> presenter) {
				DLinkDocumentViewer.this.logger.debug("DLinkDocumentViewer.createDocumentSearchFiltered onCreated");
				DLinkDocumentViewer.this.showDocumentViewer(queryParameters, deeplinkListener, createdPresenter, presenter.getModule(), patient, dto);
			}
			
			// A failed module load only closes the deep link through the listener, without an
			// error window.
			public void onCreateFailed(final Throwable reason) {
				DLinkDocumentViewer.this.logger.error("DocumentSearchFilteredModule failed", reason);
				deeplinkListener.onDeeplinkClose();
			}
		});
	}
	
	/**
	 * The external DICOM viewer is used only for application/dicom documents when the document
	 * viewer module is available and the integrated DICOM view is off; everything else goes to the
	 * integrated viewer.
	 */
	private void showDocumentViewer(final Map<String, ArrayList<String>> queryParameters, final DeeplinkListener deeplinkListener, final Presenter<?, ?> createdPresenter, final Module module, final EhrPatientClientDto patient, final DocumentClientDto document) {
		this.logger.debug("DLinkDocumentViewer.showDocumentViewer");
		final DocumentSearchBaseModuleConfig config = (DocumentSearchBaseModuleConfig) module.getModuleClientConfig();
		
		// Stays true when the config check throws CodeSystemException, so on that error DICOM
		// defaults to the integrated view.
		boolean isIntegratedDicomView = true;
		try {
			isIntegratedDicomView = config.isIntegratedDicomView() && module.getAuthorizationForAccess("isIntegratedDicomView");
		}
		catch (CodeSystemException exception) {
			GWT.log("", exception);
		}
		// Checked on the deep link's own module manager, not on the filtered search module passed
		// in.
		final boolean hasExternalDicomViewer = createdPresenter.getModule().getModuleManager().isModuleAvailable(ModuleResource.MODULE_DOCUMENT_VIEWER.getName());
		this.logger.debug("DLinkDocumentViewer.showDocumentViewer isIntegratedDicomView " + isIntegratedDicomView);
		this.logger.debug("DLinkDocumentViewer.showDocumentViewer hasExternalDicomViewer " + hasExternalDicomViewer);
		if (document.getMimeType().equals("application/dicom") && hasExternalDicomViewer && !isIntegratedDicomView) {
			this.createDicomViewer(queryParameters, deeplinkListener, createdPresenter, module, config, patient, document);
		}
		else {
			this.activateDocumentViewer(queryParameters, deeplinkListener, createdPresenter, module, config, patient, document, hasExternalDicomViewer);
		}
	}
	
	/**
	 * Builds an integrated DocumentViewer and hands it to the listener through onDeeplinkOpen. Any
	 * exception while configuring or viewing reports onDeeplinkFailure and returns before the
	 * viewer listener is attached.
	 */
	private void activateDocumentViewer(final Map<String, ArrayList<String>> queryParameters, final DeeplinkListener deeplinkListener, final Presenter<?, ?> createdPresenter, final Module module, final DocumentSearchBaseModuleConfig config, final EhrPatientClientDto patient, final DocumentClientDto document, final boolean hasExternalDicomViewer) {
		this.logger.debug("DLinkDocumentViewer.activateDocumentViewer");
		final DocumentViewer documentViewer = new DocumentViewer();
		
		try {
			documentViewer.setModuleConfig(module, config);
			documentViewer.deactivateOptions(false, true, true, true, true, false);
			// The viewer expects the description Base64-encoded; it is decoded again afterwards
			if (document.getDescription() != null) {
				document.setDescription(SpiritBase64Encoder.encode(document.getDescription()));
			}
			documentViewer.view(patient, document, queryParameters);
			documentViewer.fullscreen(document.getDescription());
			// Decoding restores the plain description on the shared DTO, which createDicomViewer
			// may later pass on.
			if (document.getDescription() != null) {
				document.setDescription(SpiritBase64Decoder.decode(document.getDescription()));
			}
		}
		catch (final Exception exception) {
			this.logger.error("", exception);
			deeplinkListener.onDeeplinkFailure();
			return;
		}
		
		// Closing the viewer ends the deep link, and its request for the external DICOM viewer
		// reuses the same patient and document.
		documentViewer.addDocumentViewerListener(new DocumentViewerListener() {

			@Override
			public void onViewerMinimize() {
				
			}
			
			@Override
			public void onViewerMaximize() {
				
			}
			
			@Override
			public void onViewerClose() {
				deeplinkListener.onDeeplinkClose();
			}

			@Override
			public boolean hasExternalDicomViewer() {
				// Reports the flag passed in, which is false when this viewer is the fallback from
				// createDicomViewer.
				return hasExternalDicomViewer;
			}

			@Override
			public void activateExternalDicomViewer(final DocumentViewEvent event) {
				DLinkDocumentViewer.this.createDicomViewer(queryParameters, deeplinkListener, createdPresenter, module, config, patient, document);
			}
		});
		
		deeplinkListener.onDeeplinkOpen(documentViewer);
	}
	
	/**
	 * Loads the external viewer module's presenter, gives it a DocumentViewEvent and opens its
	 * view widget through the listener. A missing module shows an error window. A failed load or
	 * any exception in onCreated falls back to the integrated viewer, which then reports that no
	 * external DICOM viewer is available.
	 */
	private void createDicomViewer(final Map<String, ArrayList<String>> queryParameters, final DeeplinkListener deeplinkListener, final Presenter<?, ?> createdPresenter, final Module module, final DocumentSearchBaseModuleConfig config, final EhrPatientClientDto patient, final DocumentClientDto document) {
		this.logger.debug("DLinkDocumentViewer.createDicomViewer");
		final DocumentViewerModule moduleDocumentViewer = (DocumentViewerModule) createdPresenter.getModule().getModuleManager().getModule(ModuleResource.MODULE_DOCUMENT_VIEWER.getName());
		if (moduleDocumentViewer == null) {
			String loginRole = "";
			if (createdPresenter.getModule().getModuleManager().getUser() != null) {
				loginRole = " (" + createdPresenter.getModule().getModuleManager().getUser().getLoginRole() + ")";
			}
			this.logger.debug("DLinkDocumentViewer.createDicomViewer not created" + loginRole);
			final SpiritContextWindow scw = new SpiritContextWindow(IconType.REPORT_PROBLEM, "Fehler beim erzeugen der Ansicht", IconType.REPORT_PROBLEM, null);
			scw.addHeader("Dicomanzeige konnte nicht erzeugt werden. M\u00f6glicherweise fehlen die notwendigen Berechtigungen." + loginRole);
			scw.addButtonClose(null, true, true);
			scw.open();
			return;
		}

		moduleDocumentViewer.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {

			public void onLoadStart() {
			}
			
			public void onLoadFinished() {
			}
			
			@Override
			public void onCreated(final Presenter<?, ?> documentViewerPresenter) {
				DLinkDocumentViewer.this.logger.debug("DLinkDocumentViewer.createDicomViewer onCreated");
				try {
					final DocumentViewerPresenter presenterCasted = (DocumentViewerPresenter) documentViewerPresenter;
					final List<String> functions = new ArrayList<String>();
					// open.documentlist is offered only when the viewer module's config has search
					// destinations and a patient is known.
					if ((((DocumentSearchBaseModuleConfig) documentViewerPresenter.getModule().getModuleClientConfig()).getDocumentSearchDestinations() != null) && (patient != null)) {
						functions.add("open.documentlist");
					}
					presenterCasted.setDocument(new DocumentViewEvent(patient, document, false), functions);
					deeplinkListener.onDeeplinkOpen(((DocumentViewerView) presenterCasted.getView()).asWidget());
				}
				catch (final Exception exception) {
					// Fall back to the integrated document viewer
					DLinkDocumentViewer.this.logger.error("createDicomViewer.onCreated ", exception);
					DLinkDocumentViewer.this.activateDocumentViewer(queryParameters, deeplinkListener, createdPresenter, module, config, patient, document, false);
				}
			}
			
			public void onCreateFailed(final Throwable reason) {
				DLinkDocumentViewer.this.logger.debug("DLinkDocumentViewer.createDicomViewer onCreateFailed ", reason);
				DLinkDocumentViewer.this.activateDocumentViewer(queryParameters, deeplinkListener, createdPresenter, module, config, patient, document, false);
			}
		});
	}
	
	/**
	 * Wraps the static lookup: a required parameter that is absent throws, which deeplinkAction
	 * catches to show its error window; an optional one returns null.
	 */
	private String getValue(final Map<String, ArrayList<String>> queryParameters, final String parameter, final boolean isRequired) throws Exception {
		final String value = DLinkDocumentViewer.getValue(queryParameters, parameter);
		
		if (value == null) {
			if (isRequired) {
				throw new Exception("No parameter " + parameter + " available!");
			}
			return null;
		}
		
		return value;
	}
	
	/**
	 * Returns the first value of a query parameter and ignores any further values. A missing key,
	 * an empty list, or a null or empty first value all give null.
	 */
	public static String getValue(final Map<String, ArrayList<String>> queryParameters, final String parameter) {
		final List<String> value = queryParameters.get(parameter);
		
		if (value == null) {
			return null;
		}
		if (value.isEmpty()) {
			return null;
		}
		if ((value.get(0) == null) || (value.get(0).isEmpty())) {
			return null;
		}
		
		return value.get(0);
	}

}
