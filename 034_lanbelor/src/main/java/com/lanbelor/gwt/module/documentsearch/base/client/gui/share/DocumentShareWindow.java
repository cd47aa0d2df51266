/*
 * Shows a window for choosing document-link recipients from HPD directory queries. Choosing an
 * organization fills the practitioner combo box. Choosing a practitioner adds a RecipientChip to
 * rowAddress, which acts as the recipient list. Send joins the chips' e-mail addresses into a
 * mailto link carrying a percent-escaped viewer URL. Copy puts the plain viewer URL on the
 * clipboard. Both actions first delegate the patient's case to each recipient when a KBS context
 * is configured. open must run before either button, because it stores the patient, builds both
 * links and resets the selection state.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.share;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.TextArea;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.noekbsclient.gwt.remoting.client.EhrRS_NoeKBSClient;
import com.lanbelor.ehr.base.plugin.noekbsclient.request.NoeKBSRequest;
import com.lanbelor.ehr.base.plugin.noekbsclient.response.NoeKBSResponse;
import com.lanbelor.gwt.base64.client.SpiritBase64Encoder;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.Module;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.share.resources.ShareWindowResource;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.DocumentViewerPatientInfo;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialChip;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.List;

/**
 * Implements LanguageListener so that onLanguageChange can swap the German default labels set in
 * the constructor for localized ones.
 */
public class DocumentShareWindow extends SpiritContextWindow implements LanguageListener {
	// Configuration
	private DocumentSearchBaseModuleConfig config = null;
	// Patient & Dokument
	private EhrPatientClientDto patient = null;
	private DocumentClientDto document = null;
	/**
	 * Viewer URL with & and = already escaped, built in open and passed as the mailto body.
	 */
	private String mailLink = null;
	// GUI
	private MaterialTextBox textSubject = null;
	/**
	 * Created when the field is declared rather than in the constructor, so the
	 * ValueChangeHandlers and onLanguageChange can always rely on them.
	 */
	private MaterialComboBox<HPDOrganizationItem> comboBoxOrganization = new MaterialComboBox<HPDOrganizationItem>();
	private MaterialComboBox<HPDPractitionerItem> comboBoxPractitioner = new MaterialComboBox<HPDPractitionerItem>();
	/**
	 * Holds one RecipientChip per chosen recipient; the click handlers cast every child to
	 * RecipientChip, so no other widget may be added here.
	 */
	private MaterialRow rowAddress = null;
	/**
	 * Holds the copy field and the copy button; it stays hidden until the first recipient chip is
	 * added.
	 */
	private MaterialRow rowCopy = null;
	/**
	 * Holds the plain share link; shareLink copies this text to the clipboard.
	 */
	private MaterialTextBox labelCopy = new MaterialTextBox();
	private MaterialButton buttonCopy = null;
	// Hintergrunddaten
	private HPDOrganizationQuery hpdOrganizationQuery = null;
	private HPDPractitionerQuery hpdPractitionerQuery = null;
	
	/**
	 * Builds the whole layout once; open later refills the data for each document.
	 */
	public DocumentShareWindow(Module module, DocumentSearchBaseModuleConfig config) throws Exception {
		super(IconType.PERSON_OUTLINE, null, IconType.SHARE, null);
		this.config = config;
		// Endpunkte
		String loginOrganization = null;
		// If there is no user or no login organisation, loginOrganization stays null and the
		// organization query gets null.
		SpiritUserClientDto user = module.getModuleManager().getUser();
		if ((user != null) && (user.getLoginOrganisation() != null)) {
			loginOrganization = user.getLoginOrganisation().getOid();
		}
		// The listener reads hpdPractitionerQuery only when it fires, so the assignment on the
		// following statement is in place before any selection can occur.
		hpdOrganizationQuery = new HPDOrganizationQuery(config.getHpdOrganizationIdentifierSystem(), loginOrganization).setOrganizationSelectListener(new OrganizationSelectListener() {
			@Override
			public void onSelect(HPDOrganizationItem organization) {
				hpdPractitionerQuery.queryPractitionerForOrganization(comboBoxPractitioner, organization);
			}
		});
		hpdPractitionerQuery = new HPDPractitionerQuery(config.getHpdPractitionerRoleApplicationIdentifierSystem());
		// Fenstereinstellungen
		setMaximizeOnSmall(true);
		setTitle("Empfänger auswählen");
		// Widgets erstellen
		comboBoxOrganization.setLabel("Institution");
		comboBoxPractitioner.setLabel("Person");
		comboBoxOrganization.addValueChangeHandler(new ValueChangeHandler<List<HPDOrganizationItem>>() {
			public void onValueChange(ValueChangeEvent<List<HPDOrganizationItem>> event) {
				// Index 0 counts as "no organization", so the practitioner list is emptied instead
				// of queried.
				if (comboBoxOrganization.getSelectedIndex() == 0) {
					comboBoxPractitioner.clear();
				} else {
					HPDOrganizationItem organization = comboBoxOrganization.getSingleValue();
					hpdPractitionerQuery.queryPractitionerForOrganization(comboBoxPractitioner, organization);
				}
			}
		});
		rowAddress = new MaterialRow();
		rowAddress.setMarginTop(0);
		rowAddress.setPaddingRight(15);
		rowCopy = new MaterialRow();
		rowCopy.setMarginTop(0);
		rowCopy.setPaddingRight(15);
		rowCopy.setVisible(false);
		// The column widths are 12/8/9 for small/medium/large, and the copy column's 12/4/3
		// complements them, filling a full 12-column row on medium and large screens.
		MaterialColumn mclabel = new MaterialColumn(12, 8, 9);
		mclabel.setPaddingRight(0);
		mclabel.add(labelCopy);
		labelCopy.setMargin(0);
		buttonCopy = new MaterialButton("kopieren");
		buttonCopy.setWidth("100%");
		buttonCopy.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Delegates the case to every chosen recipient, copies the link and closes the
				// window; unlike Send, this runs even with no chips.
				int addressCount = rowAddress.getWidgetCount();
				for (int i = 0; i < addressCount; i++) {
					RecipientChip recipient = (RecipientChip)rowAddress.getWidget(i);
					delegateContact(patient, recipient.getOrganizationID(), recipient.getPractitionerID());
				}
				shareLink();
				DocumentShareWindow.this.close();
			}
		});
		MaterialColumn mcCopy = new MaterialColumn(12, 4, 3);
		mcCopy.setPaddingRight(0);
		mcCopy.add(buttonCopy);
		rowCopy.add(mclabel);
		rowCopy.add(mcCopy);
		comboBoxPractitioner.addValueChangeHandler(new ValueChangeHandler<List<HPDPractitionerItem>>() {
			public void onValueChange(ValueChangeEvent<List<HPDPractitionerItem>> event) {
				// Index 0 is the empty entry, so selecting it adds no recipient.
				if (comboBoxPractitioner.getSelectedIndex() == 0) {
					return;
				} else {
					HPDOrganizationItem organization = comboBoxOrganization.getSingleValue();
					HPDPractitionerItem practitioner = comboBoxPractitioner.getSingleValue();
					// Doppelte Einträge vermeiden
					int addressCount = rowAddress.getWidgetCount();
					for (int i = 0; i < addressCount; i++) {
						if (((RecipientChip)rowAddress.getWidget(i)).getEMail().equals(practitioner.getEMail())) {
							return;
						}
					}
					// Chip hinzufügen
					rowAddress.add(new RecipientChip(organization, practitioner));
					// The first chip makes the copy option available.
					rowCopy.setVisible(true);
				}
			}
		});
		textSubject = new MaterialTextBox();
		textSubject.setText("Bitte um Durchsicht");
		textSubject.setLabel("Betreff");
		textSubject.setMarginTop(20);
		MaterialRow rowSelection = new MaterialRow();
		MaterialColumn mcSelection1 = new MaterialColumn(12, 6, 6);
		mcSelection1.setPaddingLeft(0);
		mcSelection1.setPaddingRight(10);
		mcSelection1.add(comboBoxOrganization);
		MaterialColumn mcSelection2 = new MaterialColumn(12, 6, 6);
		mcSelection2.setPaddingLeft(10);
		mcSelection2.setPaddingRight(0);
		mcSelection2.add(comboBoxPractitioner);
		rowSelection.add(mcSelection1);
		rowSelection.add(mcSelection2);
		// Content bilden
		Div wrapper = new Div();
		wrapper.add(textSubject);
		wrapper.add(rowSelection);
		wrapper.add(rowAddress);
		wrapper.add(rowCopy);
		// OK Click
		ClickHandler clickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					// Adressen einsammeln
					int addressCount = rowAddress.getWidgetCount();
					if (addressCount == 0) return;
					String addresses = "";
					for (int i = 0; i < addressCount; i++) {
						RecipientChip recipient = (RecipientChip)rowAddress.getWidget(i);
						addresses += recipient.getEMail() + ",";
						delegateContact(patient, recipient.getOrganizationID(), recipient.getPractitionerID());
					}
					if (addresses.isEmpty()) return;
					// Strips the trailing comma the loop adds; for example "a@x,b@y," becomes
					// "a@x,b@y".
					addresses = addresses.substring(0, addresses.length() - 1);
					mailto(addresses, textSubject.getText(), mailLink);
				} catch (Exception e) {
					// Any exception is only logged, and the window still closes.
					GWT.log("", e);
				}
				DocumentShareWindow.this.close();
			}
		};
		// Only the close button gets a null handler, so it just closes the window.
		addButtonSend(clickHandler, false, false);
		addButtonClose(null, true, true);
		addSubHeader("Dokumentenlink verschicken/kopieren");
		addContext(wrapper);
	}

	/**
	 * Builds the plain viewer URL in the order mimeType, soo, info, dlinkDocument; the loader URI
	 * and the patient info are Base64-encoded so their content cannot break the query string.
	 * Example: base + "DocumentViewer?mimeType=application/pdf&soo=1&info=…&dlinkDocument=…".
	 */
	private String generateShareLink(EhrPatientClientDto patient, DocumentClientDto document) {
		// DLinkDocument
		String dlinkDocument = "&dlinkDocument=" + SpiritBase64Encoder.encode(document.getLoaderUri());
		// SoO-Status (ELGA-Dokument)
		String soo = "";
		if ((document.getCustomSlotMap("urn:ts-noebis:elgaSOO") != null) && (!document.getCustomSlotMap("urn:ts-noebis:elgaSOO").isEmpty())) {
			// A document without a format code counts as ELGA from the start; otherwise one of the
			// three prefixes below has to match.
			boolean isELGA = document.getFormatCode() == null;
			String formatCode = isELGA ? "" : document.getFormatCode().getNodeRepresentation();
			// ELGA
			if (formatCode.contains("urn:elga:")) {
				isELGA = true;
			}
			// ELGA AT
			else if (formatCode.contains("urn:hl7-at:")) {
				isELGA = true;
			}
			// EMED
			else if (formatCode.contains("1.2.840.10008.5.1.4.1.1.88.59.")) {
				isELGA = true;
			}

			if (isELGA) {
				// soo=1 is added only for the matched format codes or a missing one, and only
				// when the first slot value is exactly "1".
				if (document.getCustomSlotMap("urn:ts-noebis:elgaSOO").get(0).equals("1")) {
					soo = "&soo=1";
				}
			}
		}
		// Name Patient
		String info = new DocumentViewerPatientInfo().generateInfo(patient, document);
		if (info != null) {
			info = "&info=" + SpiritBase64Encoder.encode(info);
		} else {
			info = "";
		}
		// DocumentServlet
		String dlink = "?mimeType=" + document.getMimeType() + soo + info + dlinkDocument;
		// Allgemeiner Servlet Link
		return GWT.getHostPageBaseURL() + "DocumentViewer" + dlink;
	}

	/**
	 * Builds the same viewer URL for the mail body, with & and = written as %26 and %3D so the
	 * whole link stays one body value inside the mailto URL. Unlike generateShareLink, soo copies
	 * the first slot value as it is, with no format-code check, and the patient info comes from
	 * the PID-5 record-target entry.
	 */
	private String generateShareMailBody(DocumentClientDto document) {
		// DLinkDocument
		String dlinkDocument = "%26dlinkDocument%3D" + SpiritBase64Encoder.encode(document.getLoaderUri());
		// SoO-Status (ELGA-Dokument)
		String soo = "";
		if ((document.getCustomSlotMap("urn:ts-noebis:elgaSOO") != null) && (!document.getCustomSlotMap("urn:ts-noebis:elgaSOO").isEmpty())) {
			soo = "%26soo%3D" + document.getCustomSlotMap("urn:ts-noebis:elgaSOO").get(0);
		}
		// Name Patient
		String info = "";
		List<String> parts = document.getSourceRecordTargetInfo();
		if (parts != null) {
			for (String part : parts) {
				// For example, "PID-5|A^B" becomes "A B", then " - " plus the document name if one
				// exists; when several PID-5 entries exist, the last one wins.
				if (part.startsWith("PID-5")) {
					info = part.replaceAll("PID-5\\|", "").replaceAll("\\^", " ");
					if ((document.getName() != null) && (!document.getName().isEmpty())) {
						info += " - " + document.getName();
					}
					info = "%26info%3D" + SpiritBase64Encoder.encode(info);
				}
			}
		}
		// DocumentServlet
		String dlink = "?mimeType%3D" + document.getMimeType() + soo + info + dlinkDocument;
		// Allgemeiner Servlet Link
		return GWT.getHostPageBaseURL() + "DocumentViewer" + dlink;
	}

	/**
	 * execCommand('copy') copies the current selection, so the text is put into a temporary
	 * TextArea attached under the button, which is then shown, focused and selected. The TextArea
	 * is hidden and removed again afterwards; the toast stays for 2000 ms.
	 */
	private void shareLink() {
		TextArea copyArea = new TextArea();
		copyArea.setSize("1px", "1px");
		copyArea.setVisible(false);
		copyArea.setText(labelCopy.getText());
		buttonCopy.add(copyArea);
		copyArea.setVisible(true);
		copyArea.setFocus(true);
		copyArea.selectAll();
		copyToClipboard(copyArea);
		copyArea.setFocus(false);
		copyArea.setVisible(false);
		buttonCopy.remove(copyArea);
		MaterialToast.fireToast("Link in die Zwischenablage kopiert", 2000);
	}

	/**
	 * super.open runs before the reset, so the window is shown first. The chips, combo boxes and
	 * copy row from the previous document are cleared, and both links are rebuilt from the new
	 * document before the organization query refills the combo box.
	 */
	public void open(EhrPatientClientDto patient, DocumentClientDto document) {
		super.open();
		this.patient = patient;
		this.document = document;
		// Mail Link bilden
		mailLink = generateShareMailBody(document);
		// Reset
		comboBoxOrganization.clear();
		comboBoxPractitioner.clear();
		rowAddress.clear();
		rowCopy.setVisible(false);
		labelCopy.setText(generateShareLink(patient, document));
		// Query starten
		hpdOrganizationQuery.queryHPDOrganizations(comboBoxOrganization);
	}

	/**
	 * Navigates the top-level window to the mailto URL; link arrives already escaped by
	 * generateShareMailBody.
	 */
	private native void mailto(String addresses, String subject, String link) /*-{
		top.location.href='mailto:'+addresses+'?subject='+subject+'&body='+ link;
	}-*/;

	// Copies the currently selected text; the caller focuses and selects the text area beforehand
	public static native void copyToClipboard(TextArea textArea) /*-{
		try {
			var successful = $doc.execCommand('copy');
			var msg = successful ? 'successful' : 'unsuccessful';
			console.log('Copying text command was ' + msg);
		} catch (err) {
			console.log('Oops, unable to copy' + err);
		}
	}-*/;
	
	
	/**
	 * Inner class, so the close handler can reach the window's combo boxes and rows; it exposes
	 * the IDs and e-mail that delegateContact and the duplicate check use.
	 */
	private class RecipientChip extends MaterialChip {
		private HPDOrganizationItem organization = null;
		private HPDPractitionerItem practitioner = null;

		public RecipientChip(HPDOrganizationItem organization, HPDPractitionerItem practitioner) {
			this.organization = organization;
			this.practitioner = practitioner;
			// A null prefix becomes an empty string, giving text such as "Org -  Surname Name
			// (mail)".
			String recipient = organization.getInstitutionName() + " - " + (practitioner.getPrefix() == null ? "" : practitioner.getPrefix()) + " " + practitioner.getSurname() + " " + practitioner.getName() + " (" + practitioner.getEMail() + ")";
			setText(recipient);
			setIconType(IconType.CLOSE);
			setResource(ShareWindowResource.INSTANCE.iconPerson());
			setMargin(5);
			// Resets both combo boxes to their empty entry and hides the copy row when rowAddress
			// has no chips left at that point.
			addCloseHandler(new CloseHandler() {
				public void onClose(CloseEvent event) {
					comboBoxOrganization.setSelectedIndex(0);
					comboBoxPractitioner.setSelectedIndex(0);
					int addressCount = rowAddress.getWidgetCount();
					if (addressCount == 0) {
						rowCopy.setVisible(false);
					}
				}
			});
		}

		public HPDOrganizationItem getOrganization() {
			return organization;
		}

		public String getOrganizationID() {
			return organization.getInstitutionID();
		}

		public HPDPractitionerItem getPractitioner() {
			return practitioner;
		}

		public String getPractitionerID() {
			return practitioner.getPractitionerID();
		}

		public String getEMail() {
			return practitioner.getEMail();
		}
	}

	/**
	 * Does nothing unless the configured KBS context is non-empty; a CodeSystemException while
	 * reading it is logged and treated as no context. Each call sends its own asynchronous
	 * request, and the callers do not wait for the result; success is ignored, and failure is
	 * logged and shown as a toast.
	 */
	private void delegateContact(EhrPatientClientDto patient, String organizationID, String recipientID) {
		String kbsContext = null;
		try {
			kbsContext = config.getKBSContext();
		} catch (CodeSystemException e) {
			GWT.log("", e);
		}
		if ((kbsContext != null) && (!kbsContext.isEmpty())) {
			//Hole die Fallinformationen des ausgewählten Patienten!
			NoeKBSRequest request = new NoeKBSRequest(patient, NoeKBSRequest.ReasonType.DokumentenlinkKbs);
			request.setReasonText("Dokument teilen");
			// Hole die ausgewählten Daten der Organisation und delegiere den Fall (Contact)
			request.setDelegationUserID(recipientID);
			// Rufe den Service zur Delegierung (CreateContact) des Falls auf!
			EhrRS_NoeKBSClient.Util.getInstance().delegateContact(request, new AsyncCallback<NoeKBSResponse>() {

				@Override
				public void onSuccess(NoeKBSResponse result) {
				}

				@Override
				public void onFailure(Throwable caught) {
					GWT.log("", caught);
					MaterialToast.fireToast("Freigabe der Einwilligung fehlgeschlagen");
				}
			});
		}
	}






	/**
	 * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// The base class runs first. A null event keeps the current labels, and each widget is
		// checked for null before it is relabeled.
		super.onLanguageChange(languageEvent);
		if (languageEvent == null) return;
		setTitle(languageEvent.getLanguageProperties().getString("document.share.select"));
		if (textSubject != null) textSubject.setLabel(languageEvent.getLanguageProperties().getString("document.source.subject"));
		if (comboBoxOrganization != null) comboBoxOrganization.setLabel(languageEvent.getLanguageProperties().getString("document.source.author.institution"));
		if (comboBoxPractitioner != null) comboBoxPractitioner.setLabel(languageEvent.getLanguageProperties().getString("document.source.author.person"));
	}
}
