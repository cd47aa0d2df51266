/*
 * Renders a one-row toolbar above a report viewer for stepping backwards and forwards through a
 * sorted list of documents. It shows a "current / total" counter, a summary of date and name with
 * an HTML tooltip of document metadata, and accessibility and context-menu widgets for the shown
 * document. setReportListObjects fills, sorts and counts the list. setDisplayDocument then finds
 * the shown document's position and stores the layout and listeners that the previous and next
 * handlers pass on to the subclass's displayDocument. Language, direction and authorization come
 * in through listener callbacks and are kept in fields for widgets built later.
 */
package com.lanbelor.gwt.ehr.gui.client.report.viewer;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.authorization.Authorization;
import com.lanbelor.gwt.ehr.gui.client.authorization.AuthorizationListener;
import com.lanbelor.gwt.ehr.gui.client.report.ReportDocumentContextGrid;
import com.lanbelor.gwt.ehr.gui.client.report.insert.ReportSubmissionListener;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportAccesability;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListDocumentEntry;
import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.lanbelor.gwt.ehr.gui.client.utilities.DocumentDataLabelCreator;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrDateTimeFormater;
import com.lanbelor.gwt.ehr.gui.client.view.cda.form.FormSubmissionListener;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Subclasses decide how a document is rendered and printed; this class owns the navigation state
 * and a grid of one row and six cells: previous, counter, next, summary, and cells 4 and 5 for the
 * per-document widgets.
 */
public abstract class ReportViewerNavigation extends Grid implements LanguageChangeListener, AuthorizationListener {

	private Authorization authorization = null;
	/**
	 * Null until setReportListObjects runs; after that it holds the DTOs in sorter order, and
	 * documentIndex is a position in this list.
	 */
	private List<DocumentClientDto> documentList = null;
	/**
	 * The layout and both listeners are stored by setDisplayDocument and passed unchanged to
	 * displayDocument on every previous or next step.
	 */
	private ReportListEntryLayout layout = null;
	private ReportSubmissionListener reportSubmissionListener = null;
	private FormSubmissionListener formSubmissionListener = null;
	private Button buttonPrevious = null;
	private Grid counterGrid = null;
	private Button buttonNext = null;
	private Label labelIndex = null;
	private Label labelTotal = null;
	private SpiritTooltipLabel documentInformation = null;
	private Button buttonPrint = null;
	/**
	 * Zero-based position of the shown document in documentList; the index label shows it plus
	 * one, so index 2 reads "3".
	 */
	private int documentIndex = 0;
	private ReportDocumentContextGrid reportContextGrid = null;
	/**
	 * Direction and language keep the values from the last language callback and stay null until
	 * one arrives; they are handed to each widget created in setDisplayDocument.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null; 
	
	/**
	 * Called by the previous and next handlers after documentIndex and the counter label are
	 * updated and before the summary label is refreshed.
	 */
	public abstract void displayDocument(DocumentClientDto dto, ReportListEntryLayout layout
			, ReportSubmissionListener reportSubmissionListener, FormSubmissionListener formSubmissionListener);
	
	public abstract void printDocument();
	
	/**
	 * Cells 4 and 5 stay empty here and are filled by setDisplayDocument, but their right
	 * alignment is set now so those later widgets line up at the right edge.
	 */
	public ReportViewerNavigation(Configuration portalConfiguration){
		
		super(1, 6);
		setWidth("1024px");
		setStyleName("title_bg_4 bg_title");
		
		buttonPrevious = new Button("<");
		buttonPrevious.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				// At the first position, or with no list loaded, there is nothing earlier to move
				// to.
				if ((ReportViewerNavigation.this.documentIndex == 0)
						|| (ReportViewerNavigation.this.documentList == null)
						|| (ReportViewerNavigation.this.documentList.size() == 0)) {

					return;
				}

				// Walks back past skipped documents: from index 3, with entry 2 of type 2 and
				// entry 1 of another type, previousIndex ends at 1 and the label reads "2". If
				// every earlier entry is type 2, the handler returns and the index stays as it
				// was.
				int previousIndex = documentIndex-1;
				DocumentClientDto document = ReportViewerNavigation.this.documentList.get(previousIndex);
				
				// documents with handling type 2 are skipped
				while(document.getDocHandlingType().intValue() == 2){
					
					// The decrement happens before the bounds check, so get is never called with
					// -1.
					if (--previousIndex < 0){
						return;
					}
					document = ReportViewerNavigation.this.documentList.get(previousIndex);
				}

				// The index and label change only once a document that can be shown has been
				// found, so an aborted walk leaves the toolbar untouched.
				ReportViewerNavigation.this.documentIndex = previousIndex;
				ReportViewerNavigation.this.labelIndex.setText("" + (ReportViewerNavigation.this.documentIndex + 1));
				
				ReportViewerNavigation.this.displayDocument(document, layout
						, reportSubmissionListener, formSubmissionListener);
				ReportViewerNavigation.this.setDocumentInformation(document);
			}

		});
		
		// Three cells hold the index, the separator and the total, for example "4 / 12".
		counterGrid = new Grid(1, 3);
		counterGrid.setCellPadding(0);
		
		labelIndex = new Label("");
		labelIndex.setStyleName("label_normal");
		
		Label counterSeperator = new Label(" / ");
		counterSeperator.setStyleName("label_normal");
		
		labelTotal =  new Label("");
		labelTotal.setStyleName("label_normal");
		
		counterGrid.setWidget(0, 0, labelIndex);
		counterGrid.setWidget(0, 1, counterSeperator);
		counterGrid.setWidget(0, 2, labelTotal);
		
		buttonNext = new Button(">");
		buttonNext.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {

				if ((ReportViewerNavigation.this.documentList == null)
						|| (ReportViewerNavigation.this.documentList.size() == 0)) {

					return;
				}

				// At the last position there is nothing further to move to.
				if ((ReportViewerNavigation.this.documentList.size() - 1) == ReportViewerNavigation.this.documentIndex) {

					return;
				}

				// Mirrors the backward walk: with five entries, index 2, and entries 3 and 4 both
				// of type 2, nextIndex reaches 5, which is not below the size, so the handler
				// returns without changing anything.
				int nextIndex = documentIndex+1;
				DocumentClientDto document = ReportViewerNavigation.this.documentList.get(nextIndex);
				
				// documents with handling type 2 are skipped
				while(document.getDocHandlingType().intValue() == 2){
					
					if(ReportViewerNavigation.this.documentList.size() <= ++nextIndex){
						return;
					}
					document = ReportViewerNavigation.this.documentList.get(nextIndex);
				}
				
				ReportViewerNavigation.this.documentIndex = nextIndex;
				ReportViewerNavigation.this.labelIndex.setText("" + (ReportViewerNavigation.this.documentIndex + 1));
				
				ReportViewerNavigation.this.displayDocument(document, layout
						, reportSubmissionListener, formSubmissionListener);
				ReportViewerNavigation.this.setDocumentInformation(document);
			}

		});
		
		// Empty until setDocumentInformation sets both its text and its tooltip HTML.
		documentInformation = new SpiritTooltipLabel("", "", 500, 7000);
		documentInformation.setStyleName("label_normal");
		
		buttonPrint = new Button("print");
		buttonPrint.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				ReportViewerNavigation.this.printDocument();
			}
			
		});
		
		setWidget(0, 0, buttonPrevious);
		setWidget(0, 1, counterGrid);
		setWidget(0, 2, buttonNext);
		setWidget(0, 3, documentInformation);

		// Fixed widths keep the navigation buttons and counter compact; the summary cell takes the
		// remaining width.
		getCellFormatter().setWidth(0, 0, "30px");
		getCellFormatter().setWidth(0, 1, "10px");
		getCellFormatter().setWidth(0, 2, "30px");
		
		getCellFormatter().setHorizontalAlignment(0, 4, HasHorizontalAlignment.ALIGN_RIGHT);
		getCellFormatter().setHorizontalAlignment(0, 5, HasHorizontalAlignment.ALIGN_RIGHT);
	}

	/**
	 * A null argument yields an empty list and a total of "0". The fixed DtoSorter arguments
	 * define the order that previous and next follow. documentIndex is not touched here; only
	 * setDisplayDocument places it in the list, so that call needs to come after this one for the
	 * index to match.
	 */
	public void setReportListObjects(List<ReportListDocumentEntry> reportListObjects){
		
		this.documentList = new ArrayList<DocumentClientDto>();
		if(reportListObjects != null){
			
			for(ReportListDocumentEntry entry : reportListObjects){
				this.documentList.add(entry.getDto());
			}
		}
		
		DtoSorter sorter = new DtoSorter(19, true);
		Collections.sort(this.documentList, sorter);
		labelTotal.setText("" + documentList.size());
	}
	
	/**
	 * Refreshes the summary, stores the navigation context, rebuilds the per-document widgets in
	 * cells 4 and 5, and resolves documentIndex by UUID.
	 */
	public void setDisplayDocument(DocumentClientDto document, ReportListEntryLayout layout
			, ReportSubmissionListener reportSubmissionListener, FormSubmissionListener formSubmissionListener){
		
		setDocumentInformation(document);
		this.layout = layout;
		this.reportSubmissionListener = reportSubmissionListener;
		this.formSubmissionListener = formSubmissionListener;
		// With a layout, the accessibility widget goes to cell 4 and a context-menu grid to cell
		// 5. Without one, only the accessibility widget is placed, in cell 5, and no new context
		// grid is built.
		if(layout != null){
			
			ReportAccesability reportAccesability = new ReportAccesability(document);
			// A new widget would otherwise miss the language already received, so the stored
			// direction and language are pushed into it at once.
			reportAccesability.onLanguageChange(null, direction, language);
			setWidget(0, 4, reportAccesability);

			// The context grid receives the authorization stored by onAuthorizationLoad at this
			// moment, which may still be null if that callback has not fired yet.
			reportContextGrid = new ReportDocumentContextGrid(document
					, null, authorization, layout, reportSubmissionListener, formSubmissionListener);
			reportContextGrid.setStyleName("attachment-txt");
			// A click anywhere on the context grid opens its context menu.
			reportContextGrid.addClickHandler(new ClickHandler() {

				public void onClick(ClickEvent event) {
					ReportViewerNavigation.this.reportContextGrid.showContextMenu();
				}

			});
			reportContextGrid.onLanguageChange(null, direction, language);
			setWidget(0, 5, reportContextGrid);
			
			getCellFormatter().setWidth(0, 4, "50px");
			getCellFormatter().setWidth(0, 5, "1px");
			
		}else{
			
			ReportAccesability reportAccesability = new ReportAccesability(document);
			reportAccesability.onLanguageChange(null, direction, language);
			setWidget(0, 5, reportAccesability);
			getCellFormatter().setWidth(0, 5, "50px");
		}
		// With no list loaded the counter shows "1 / 1". Otherwise a linear scan compares UUIDs: a
		// match at the third entry sets the index to 2 and the label to "3", and returns early,
		// keeping the total set by setReportListObjects. With no match the index falls back to 0
		// and the counter reads "1 / size".
		documentIndex = 0;
		if((documentList == null) || (documentList.size() == 0)){
			
			labelIndex.setText("1");
			labelTotal.setText("1");
			
		}else{
			
			for(DocumentClientDto doc : documentList ){
				
				if(doc.getUUID().equals(document.getUUID())){
					
					labelIndex.setText("" + (documentIndex + 1));
					return;
				}
				
				documentIndex++;
			}
			
			documentIndex = 0;
			labelIndex.setText("1");
			labelTotal.setText("" + documentList.size());
		}
	}
	
	/**
	 * Builds the summary text as date, two spaces, then name. Documents whose object type equals
	 * the fixed URN show the current date; all others show their creation time converted from UTC
	 * to client time.
	 */
	private void setDocumentInformation(DocumentClientDto document){

		StringBuffer information = new StringBuffer();
		if(document.getObjectType().equals("urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248")){
			information.append(EhrDateTimeFormater.formatDate(new Date()));
		}else{
			
			information.append(EhrDateTimeFormater.formatDate(EhrDateTimeFormater.convertUTCtoClientTime(
					document.getCreationTime())));			
		}
		information.append("  " + document.getName());
		
		documentInformation.setText(information.toString());
		documentInformation.setTooltipText(createTooltip(document));
	}
	
	/**
	 * Builds an HTML table of label and value rows, one row per metadata item that is present.
	 * Every label is looked up through language, so a language callback must have arrived first.
	 * Free-text values go through SafeHtmlUtils.htmlEscape, while institution, person and e-mail
	 * values are formatted by DocumentDataLabelCreator.
	 */
	private String createTooltip(DocumentClientDto document){
		
		StringBuffer htmlDocumentDetails = new StringBuffer();
		htmlDocumentDetails.append("<table><tbody>");
		// creation time
		if(document.getCreationTime() != null){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.creation.time"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(EhrDateTimeFormater.formatDateWithTimeZone(
					EhrDateTimeFormater.convertUTCtoClientTime(document.getCreationTime())));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		// document title
		if((document.getName() != null) && (document.getName().length() != 0)){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.title"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(document.getName()));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		// document description
		if((document.getDescription() != null) && (document.getDescription().length() != 0)){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.description"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(document.getDescription()));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		// An empty row is appended to separate the document fields from the author block.
		htmlDocumentDetails.append("<tr/>");
		// author
		if((document.getAuthor() != null) && (document.getAuthor().size() != 0)){
			
			// Only the first author is shown, and for each of its list attributes only the first
			// entry.
			AuthorMetadataClientDto author = (AuthorMetadataClientDto) document.getAuthor().get(0);
			List<String> institutions = author.getInstitution();
			String personHL7 = author.getPerson();
			List<String> roles = author.getRole();
			List<String> specialties = author.getSpecialty();
			List<String> eMails = author.getTelecommunication();

			if((institutions != null) && (institutions.size() != 0)){

				htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
				htmlDocumentDetails.append(language.getString("report.document.author.institution"));
				htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
				htmlDocumentDetails.append(DocumentDataLabelCreator.getInstitutionName(institutions.get(0)));
				htmlDocumentDetails.append("</div></td></tr>");
			}
			if((personHL7 != null) && (personHL7.length() != 0)){

				htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
				htmlDocumentDetails.append(language.getString("report.document.author.person"));
				htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
				htmlDocumentDetails.append(DocumentDataLabelCreator.getPersonName(personHL7));
				htmlDocumentDetails.append("</div></td></tr>");
			}
			if((roles != null) && (roles.size() != 0)){

				htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
				htmlDocumentDetails.append(language.getString("report.document.author.role"));
				htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
				htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(roles.get(0)));
				htmlDocumentDetails.append("</div></td></tr>");
			}
			if((specialties != null) && (specialties.size() != 0)){

				htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
				htmlDocumentDetails.append(language.getString("report.document.author.speciality"));
				htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
				htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(specialties.get(0)));
				htmlDocumentDetails.append("</div></td></tr>");
			}
			if((eMails != null) && (eMails.size() != 0)){

				htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
				htmlDocumentDetails.append(language.getString("report.document.author.telecommunication"));
				htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
				htmlDocumentDetails.append(DocumentDataLabelCreator.getEMail(eMails.get(0)));
				htmlDocumentDetails.append("</div></td></tr>");
			}
		}
		// legal authenticator
		if((document.getLegalAuthenticator() != null) && (document.getLegalAuthenticator().length() != 0)){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.legal.authenticator"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(DocumentDataLabelCreator.getPersonName(document.getLegalAuthenticator()));
			htmlDocumentDetails.append("</div></td></tr>");
			htmlDocumentDetails.append("<tr/>");
		}
		// Another empty row separates the author and authenticator rows from the classification
		// codes.
		htmlDocumentDetails.append("<tr/>");
		// class code
		if(document.getClassCode() != null){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.class.code"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(document.getClassCode().getValue()));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		// confidentiality
		if((document.getConfidentialityCode() != null) && (document.getConfidentialityCode().size() != 0)){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.confidentiality.code"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			// Only the first confidentiality code is shown; the cast assumes the list holds
			// IHEClassificationClientDto entries.
			htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(((IHEClassificationClientDto) document.getConfidentialityCode().get(0)).getValue()));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		// facility code
		if(document.getHealthcareFacilityCode() != null){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.healthcare.facility.type.code"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(document.getHealthcareFacilityCode().getValue()));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		// practice setting
		if(document.getPracticeSettingCode() != null){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.practice.setting.code"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(document.getPracticeSettingCode().getValue()));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		// type code
		if(document.getTypeCode() != null){
			
			htmlDocumentDetails.append("<tr><td width=\"200px\"><div class=\"label_normal_bold\">");
			htmlDocumentDetails.append(language.getString("report.document.type.code"));
			htmlDocumentDetails.append("</div></td><td ><div class=\"label_normal\">");
			htmlDocumentDetails.append(SafeHtmlUtils.htmlEscape(document.getTypeCode().getValue()));
			htmlDocumentDetails.append("</div></td></tr>");
		}
		
		htmlDocumentDetails.append("</tbody></table>");
		return htmlDocumentDetails.toString();
	}
	
	/*
	 * LanguageChangeListener
	 */
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
	
		// Stores the values for widgets built later and forwards them to the current context grid;
		// the accessibility widget already placed is not updated here.
		this.direction = direction;
		this.language = language;
		
		if(reportContextGrid != null){
			reportContextGrid.onLanguageChange(selectedLanguageCode, direction, language);
		}
	}

	/**
	 * Behaves exactly like onLanguageChange, so the first language delivery and later changes are
	 * handled the same way.
	 */
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties language) {
		
		this.direction = direction;
		this.language = language;
		
		if(reportContextGrid != null){
			reportContextGrid.onLanguageChange(selectedLanguageCode, direction, language);
		}
	}
	
	/*
	 * AuthorizationListener
	 */
	public void onAuthorizationLoad(Authorization authorization) {
		// Only context grids built after this call get the new authorization; a grid that already
		// exists keeps the value it was created with.
		this.authorization = authorization;
	}
}
