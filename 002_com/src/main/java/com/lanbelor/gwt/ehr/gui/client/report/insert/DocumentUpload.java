/*
 * Builds a two-row panel where the user picks a file, posts it as a multipart form to the module's
 * LoaderServlet, and lists each accepted upload beneath as a SubmitDocument row. The submit
 * handler either rejects an empty file name or appends a row holding the progress bar. The
 * completion handler then removes the bar and reads the response text: it either drops that row
 * after a re-login or error popup, or fills it with a SubmitDocument built from the two data
 * providers. Row 0 of the uploaded list holds the heading label, so document rows start at index
 * 1, and the list is hidden when only the heading remains.
 */
package com.lanbelor.gwt.ehr.gui.client.report.insert;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.ehr.gui.client.login.LoginRedirectPopup;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.gui.client.widget.file.SpiritFileUpload;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class DocumentUpload extends Grid implements LanguageChangeListener {
	
	private Label labelDocumentChoose = null;
	
	private Label labelAddedDocument = null;
	
	private Grid uploadedGrid = null;
	
	/**
	 * One progress bar, wrapped in progressbarGrid, serves every upload; placing it in a new row
	 * moves it there.
	 */
	private Grid progressbar = new ProgressGrid("1");
	
	private Grid progressbarGrid = null;
	
	private DocumentDataProvider documentDataProvider = null;
	
	private SubmissionSetDataProvider submissionSetDataProvider = null;
	
	private SpiritFileUpload fileUpload = null;
	
	private Button upload = null;
	
	private String selectedLanguageCode = null;
	
	private HasDirection.Direction direction = null;
	
	private LanguageProperties language = null;
	
	public DocumentUpload() {
		super(2, 1);
		
		setCellSpacing(0);
		setCellPadding(0);
		
		Grid uploadGrid = new Grid(1, 3);
		uploadGrid.getCellFormatter().setWidth(0, 0, "200px");
		this.labelDocumentChoose = new Label("Choose Documents:");
		this.labelDocumentChoose.setStyleName("label_normal_bold");
		this.labelAddedDocument = new Label("Added Documents:");
		this.labelAddedDocument.setStyleName("label_normal_bold");
		
		this.uploadedGrid = new Grid(1, 1);
		
		this.fileUpload = new SpiritFileUpload();
		FileUpload documentFileUpload = this.fileUpload.getFileUpload();
		documentFileUpload.setWidth("400px");
		// This is the form field name under which the browser posts the file content.
		documentFileUpload.setName("uploadFormElement");
		
		this.progressbarGrid = new Grid(1, 1);
		this.progressbarGrid.setCellPadding(0);
		this.progressbarGrid.setCellSpacing(0);
		this.progressbarGrid.setHeight("50");
		this.progressbarGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_BOTTOM);
		this.progressbarGrid.setWidget(0, 0, this.progressbar);
		
		final FormPanel uploadForm = new FormPanel();
		uploadForm.setHeight("1");
		uploadForm.setEncoding(FormPanel.ENCODING_MULTIPART);
		uploadForm.setMethod(FormPanel.METHOD_POST);
		// The Act=uploadFile query parameter goes to LoaderServlet with every upload.
		uploadForm.setAction(GWT.getModuleBaseURL() + "LoaderServlet?Act=uploadFile");
		
		uploadForm.addSubmitHandler(new FormPanel.SubmitHandler() {
			@Override
			public void onSubmit(FormPanel.SubmitEvent event) {
				// Cancelling the event stops the POST, so no row is added and no completion event
				// follows.
				if (fileUpload.getFilename().length() == 0) {
					SpiritMessagePopup popup = new SpiritMessagePopup(true);
					popup.showWarning("report.choose.upload.file", null, language, direction);
					event.cancel();
				}
				else {
					// Grows the list by one row for the pending upload; with the heading and two
					// documents (3 rows) it resizes to 4 and the bar goes into row 3, which the
					// completion handler treats as the last row.
					int row = uploadedGrid.getRowCount();
					uploadedGrid.resize(row + 1, 1);
					uploadedGrid.setWidget(row, 0, progressbarGrid);
				}
			}
		});
		
		uploadForm.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				// The bar is taken out in every branch, but its row stays until it is replaced or
				// removed below.
				uploadedGrid.remove(progressbarGrid);
				
				String result = event.getResults();
				// The match is case-insensitive on the raw response body, and the session markers
				// are checked first, so a response containing both kinds of text shows the
				// re-login popup.
				if (result.toLowerCase().contains("USR_VALIDATION_FAILED".toLowerCase())
						|| result.toLowerCase().contains("USER_IS_NULL".toLowerCase())) {
					LoginRedirectPopup.getInstance().showReLogin(language, direction);
					// Drops the placeholder row, which is the last one, and hides the list when
					// only the heading is left.
					uploadedGrid.removeRow(uploadedGrid.getRowCount() - 1);
					if (uploadedGrid.getRowCount() == 1) {
						setListControlVisible(false);
					}
				}
				else if (result.toLowerCase().contains("exception") || result.toLowerCase().contains("error")) {
					new SpiritMessagePopup(true).showError("report.document.upload.failed", result, null, language, direction);
					uploadedGrid.removeRow(uploadedGrid.getRowCount() - 1);
					if (uploadedGrid.getRowCount() == 1) {
						setListControlVisible(false);
					}
				}
				else {
					// The placeholder row appended by the submit handler is expected to be the
					// last row here.
					int row = uploadedGrid.getRowCount() - 1;

					SubmitDocument doc = null;
					try {
						// SubmitDocument is built from the submit event and the current language
						// state; its onRemove override asks the server to delete the file when a
						// non-empty file ID exists, then removes the row whose widget equals this
						// document.
						doc = new SubmitDocument(documentDataProvider, submissionSetDataProvider, event, selectedLanguageCode, language) {
							@Override
							public void onRemove(SubmitDocument sd) {
								String fileID = sd.getFileID();
								if (fileID != null && fileID.length() != 0)
									DocumentUpload.this.removeUploadedDocumentsFromServer(fileID);
								// Row 0 is the heading, so the search starts at 1.
								for (int i = 1; i < DocumentUpload.this.uploadedGrid.getRowCount(); i++) {
									Widget w = DocumentUpload.this.uploadedGrid.getWidget(i, 0);
									if (w != null && w.equals(sd)) {
										DocumentUpload.this.uploadedGrid.removeRow(i);
									}
								}
								if (DocumentUpload.this.uploadedGrid.getRowCount() == 1) {
									DocumentUpload.this.setListControlVisible(false);
								}
							}
						};
					}
					catch (Exception e) {
						e.printStackTrace();
						// On failure the document is not placed in the grid and its row is removed.
						new SpiritMessagePopup(true).showError("report.document.metadata.exception", SpiritMessagePopup.convertStackTraceToString(e), language, direction);
						// Uses the row index captured before the constructor ran.
						uploadedGrid.removeRow(row);
						if (uploadedGrid.getRowCount() == 1) {
							setListControlVisible(false);
						}
						return;
					}
					
					
					// Replaces the placeholder row with the finished document.
					uploadedGrid.setWidget(row, 0, doc);
				}
			}
		});
		
		this.upload = new Button();
		this.upload.setText("upload");
		this.upload.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The list is shown before submitting so that the progress bar row added by the
				// submit handler is visible.
				setListControlVisible(true);
				uploadForm.submit();
				
				// Both providers must have been set before the first click, or these calls throw
				// NullPointerException.
				documentDataProvider.setDocumentDataProvider(null);
				submissionSetDataProvider.setSubmissionSetDataProvider(null);
			}
		});
				
		uploadForm.add(this.fileUpload);
		uploadGrid.setWidget(0, 0, this.labelDocumentChoose);
		uploadGrid.setWidget(0, 1, uploadForm);
		uploadGrid.setWidget(0, 2, this.upload);
		uploadGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);
		uploadGrid.getCellFormatter().setVerticalAlignment(0, 2, HasVerticalAlignment.ALIGN_TOP);
		
		this.uploadedGrid.setWidget(0, 0, this.labelAddedDocument);
		this.uploadedGrid.getCellFormatter().setHeight(0, 0, "30");
		this.uploadedGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
		
		setWidget(0, 0, uploadGrid);
		setWidget(1, 0, this.uploadedGrid);
		
		// The list stays hidden until the first upload.
		setListControlVisible(false);
	}
	
	/**
	 * Set list control panel "added documents" visibility.
	 * 
	 * @param visible
	 */
	public void setListControlVisible(boolean visible) {
		this.uploadedGrid.setVisible(visible);
	}
	
	/**
	 * Remove all records from "list control panel - added documents".
	 */
	public void clearData() {
		// Keeps only the heading row; unlike a row's onRemove, this does not ask the server to
		// delete any uploaded files.
		this.uploadedGrid.resize(1, 1);
		setListControlVisible(false);
	}
	
	/**
	 * This method should be called before documents are added.
	 * 
	 * @param documentDataProvider
	 */
	public void setDocumentDataProvider(DocumentDataProvider documentDataProvider) {
		this.documentDataProvider = documentDataProvider;
	}
	
	/**
	 * This method should be called before documents are added.
	 * 
	 * @param submissionSetDataProvider
	 */
	public void setSubmissionSetDataProvider(SubmissionSetDataProvider submissionSetDataProvider) {
		this.submissionSetDataProvider = submissionSetDataProvider;
	}
	
	/**
	 * Returns a new list of the widgets in rows 1 and up, skipping the heading; it is empty when
	 * no documents were added.
	 */
	public List<SubmitDocument> getDocuments() {
		int rows = this.uploadedGrid.getRowCount();
		List<SubmitDocument> documents = new ArrayList<SubmitDocument>();
		for (int i = 1; i < rows; i++) {
			documents.add((SubmitDocument)this.uploadedGrid.getWidget(i, 0));
		}
		return documents;
	}
	
	/**
	 * If file is uploaded to the portal server then this method should be called to delete the file.
	 * 
	 * @param fileID
	 */
	private void removeUploadedDocumentsFromServer(String fileID) {
		// The request carries only the file ID, and the reply goes through EhrPortalCallback to
		// the handler below.
		EhrRS_XdsSource.Util.getInstance().removeFile(new XdsSrcUploadRq(fileID),
				new EhrPortalCallback<XdsSrcUploadRsp>(new RemoveUploadedDocumentFromServer()));
	}
	
	/**
	 * Both outcomes are ignored, so the user is not told whether the server removal succeeded.
	 */
	class RemoveUploadedDocumentFromServer implements AsyncCallback<XdsSrcUploadRsp> {
		@Override
		public void onSuccess(XdsSrcUploadRsp result) {
			
		}

		@Override
		public void onFailure(Throwable caught) {
		}
	}

	/**
	 * Updates this panel first, then forwards the change to the file chooser.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) {
		
		changeLanguage(selectedLanguageCode, direction, language);
		
		if (this.fileUpload!=null)
			this.fileUpload.onLanguageChange(selectedLanguageCode, direction, language);
	}

	/**
	 * Same steps as onLanguageChange, but forwards the initial-language call to the file chooser.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) {
		
		changeLanguage(selectedLanguageCode, direction, language);
		
		if (this.fileUpload!=null)
			this.fileUpload.onLanguageInitialRecieve(selectedLanguageCode, direction, language);
	}
	
	/**
	 * Stores the code, direction and properties used later by popups and new SubmitDocuments;
	 * language must be non-null because getString is called on it, and each document row from
	 * index 1 is relabelled with the new code.
	 */
	private void changeLanguage(String selectedLanguageCode,
			HasDirection.Direction direction, LanguageProperties language) {
		this.selectedLanguageCode = selectedLanguageCode;
		this.direction = direction;
		this.language = language;
		
		this.labelDocumentChoose.setText(language.getString("report.create.upload.choose.document"));
		this.labelAddedDocument.setText(language.getString("report.create.upload.added.documents"));
		this.upload.setText(language.getString("report.create.upload.document"));
		
		if (this.uploadedGrid!=null) {
			int rows = this.uploadedGrid.getRowCount();
			for (int i = 1; i < rows; i++) {
				((SubmitDocument)this.uploadedGrid.getWidget(i, 0)).onLanguageChange(selectedLanguageCode);
			}
		}
	}
}
