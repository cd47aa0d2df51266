/*
 * Renders one document of a search result as a clickable row: an icon chosen from the document's
 * MIME type and class/type codes, and detail columns laid out by a list of column configurations.
 * The constructor binds the UiBinder template, builds the columns with initRow, sets the icon,
 * calls the setData hook and stores the language, in that order. Each configured column holds
 * rows, and each row holds data items. Each item's type decides which document field is read and
 * how it is formatted, with getPersonName, getInstitutionName and getDataLabelText turning raw
 * values into label text. When the latest document has a legal authenticator, most values are read
 * from the oldest version in its chain instead.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.row;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.handler.ActionHandler;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTableColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTableData;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTableRow;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.row.resources.ConsentCustomUseCaseDataTableRowResources;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;

import java.util.Date;
import java.util.List;

/**
 * Composite makes the bound template this widget's root so the row can be placed in panels. The
 * click and language interfaces let a table react to clicks on the whole row and push language
 * changes into it.
 */
public class DocumentDataTableRow
 extends Composite
 implements HasClickHandlers, LanguageListener
{
    /**
     * Callback stored for an add action; this class only keeps it and hands it back, so whatever
     * runs it lives outside this code.
     */
    protected ActionHandler<DocumentDataTableRow> handlerOnAdd = null;
    /**
     * Static, so one instance is shared by every row.
     */
    protected static SpiritMaterialWindowConfirmation dialogAskForInvalidate = null;
    private EventBus eventBus = null;
    /**
     * The document passed to the constructor; getData returns this same reference.
     */
    protected DocumentClientDto data = null;
    /**
     * Filled by createAndBindUi from the template; UiBinder cannot fill private fields, so this
     * must keep package or wider visibility. setDocumentIcon writes its image.
     */
    @UiField
    MaterialImage imageDocumentMimeType;
    protected boolean isActive = false;
    protected MaterialLink buttonInvalidate;
    protected MaterialLabel labelNoDataFound = null;
    /**
     * Holds the most recent language event; written by the constructor and again by
     * onLanguageChange.
     */
    private LanguageEvent language = null;
    /**
     * Container for the detail columns; initRow clears it and adds one column per configuration
     * entry.
     */
    @UiField
    protected MaterialPanel panelDocumentDetails;

    
    /**
     * GWT.create resolves the binder at compile time; one binder is shared by all rows and
     * produces a fresh widget tree on each createAndBindUi call.
     */
    private static DocumentDataTableRowUiBinder uiBinder = GWT.create(DocumentDataTableRowUiBinder.class);
    interface DocumentDataTableRowUiBinder extends UiBinder<Widget, DocumentDataTableRow> {}
    
    public DocumentDataTableRow() {}
    
    /**
     * DocumentDataTableRow constructor
     * 
     *  @param data
     *  @param configDocumentDataTableRowColumns
     *  @param language
     */
    public DocumentDataTableRow(final DocumentClientDto data,
                                final List<DocumentSearchResultTableColumn> configDocumentDataTableRowColumns,
                                final LanguageEvent language) {
        // Stored first, ahead of the overridable setData hook that runs later in this constructor.
        this.language = language;

        // Must run before initRow and setDocumentIcon, because it assigns panelDocumentDetails and
        // imageDocumentMimeType; initWidget also makes the bound tree this composite's root.
        initWidget(uiBinder.createAndBindUi(this));
        this.data = data;

        // Any exception from building the columns is only logged, for example a data item whose
        // type is null or a null latest document. Columns completed before the failure stay in the
        // panel, and construction continues with the icon.
        try {
            this.initRow(data, configDocumentDataTableRowColumns);
        }
        catch(Exception e) {
            e.printStackTrace();
            GWT.log("DocumentDataTableRow-Exception: " + e.getMessage());
        }

        // Runs even when initRow failed, so the icon still reflects the MIME type.
        this.setDocumentIcon(data);
        // Gives subclasses their setData hook after the columns and icon exist.
        this.initTableRow();
        // Stores the same event again through the listener method, so a subclass override of
        // onLanguageChange also runs once at construction.
        this.onLanguageChange(this.language);
    }

    /**
     * Initialize the widget.
     */
    private void initTableRow() {
        // setData does nothing in this class; subclasses override it to fill further parts of the
        // view.
        this.setData();
    }

    /**
     * Return the given on add handler.
     */
    public ActionHandler<DocumentDataTableRow> getHandlerOnAdd() {
        return this.handlerOnAdd;
    }

    /**
     * Set the given on add handler.
     * 
     * @param handlerOnAdd
     */
    public void setHandlerOnAdd(ActionHandler<DocumentDataTableRow> handlerOnAdd) {
        this.handlerOnAdd = handlerOnAdd;
    }

    /**
     * Add all given data to view
     * 
     */
    protected void setData() {
        // Space for Override
    }
    
    /* (non-Javadoc)
     * @see com.google.gwt.event.dom.client.HasClickHandlers#addClickHandler(com.google.gwt.event.dom.client.ClickHandler)
     */
    @Override
    public HandlerRegistration addClickHandler(ClickHandler handler) {
        // addDomHandler attaches the handler to the composite's root element, so a click anywhere
        // inside the row reaches it, on the icon or a detail label alike. The returned
        // registration removes it again.
        return addDomHandler(handler, ClickEvent.getType());
    }

    /**
     * Return the event bus.
     */
    public EventBus getEventBus() {
        return this.eventBus;
    }

    /* (non-Javadoc)
     * @see com.lanbelor.gwt.events.language.LanguageListener#onLanguageChange(com.lanbelor.gwt.events.language.LanguageEvent)
     */
    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        // Only records the event and rebuilds no label text, so a subclass showing translated text
        // has to override this method.
        this.language = languageEvent;
    }

    /**
     * Return the given document data.
     */
    public DocumentClientDto getData() {
        return this.data;
    }

    /**
     * Set icon for document mime type.
     * 
     * @param document
     */
    protected void setDocumentIcon(DocumentClientDto document) {
        // A null document leaves whatever image the template set.
        if(document == null) {
            return;
        }
        
        String documentMimeType = document.getMimeType();
        
        // A missing MIME type gets the generic icon, the same as an unrecognised type in the final
        // else.
        if(documentMimeType == null) {
            imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconOther());
        } else {
            // PDF and XML documents with class code "MED" and type code "77603-9" get their own
            // icons. A missing class code or type code gives the plain PDF or CDA icon.
            if(documentMimeType.equals("application/pdf")) {
                if(document.getClassCode() != null && document.getTypeCode() != null &&
                   document.getClassCode().getNodeRepresentation().equals("MED") &&
                   document.getTypeCode().getNodeRepresentation().equals("77603-9")) {
                    imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconEBMP());
                } else {
                    imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconPdf());
                }
            } else if(documentMimeType.equals("application/dicom")) {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconDicom());
            } else if(documentMimeType.equals("text/plain")) {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconText());
            }  else if(documentMimeType.equals("image/jpeg") || documentMimeType.equals("image/jpg") ||
                    documentMimeType.equals("image/png") || documentMimeType.equals("image/tiff")) {
                    imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconImage());
            } else if(documentMimeType.equals("text/xml") || documentMimeType.contains("xml")) {
                if(document.getClassCode() != null && document.getTypeCode() != null &&
                   document.getClassCode().getNodeRepresentation().equals("MED") &&
                   document.getTypeCode().getNodeRepresentation().equals("77603-9")) {
                    imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconUKF());
                } else {
                    imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconCda());
                }
            } else if(documentMimeType.equals("application/msexcel")) {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconExcel());
            } else if(documentMimeType.equals("application/msword")) {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconWord());
            } else if(documentMimeType.equals("application/msppt")) {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconPowerpoint());
            } else if(documentMimeType.equals("application/pkcs7")) {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconEncrypted());
            } else if(documentMimeType.contains("video/")) {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconVideo());
            } else {
                imageDocumentMimeType.setResource(ConsentCustomUseCaseDataTableRowResources.INSTANCE.iconOther());
            }
        }
    }
    
    /**
     * Return a full name within the given XCN string.
     * 
     * @param xcnPerson
     */
    protected String getPersonName(final String xcnPerson) {
        // Null stays null; every other input yields a non-null string.
        if(xcnPerson == null) {
            return null;
        }
        
        // Split on the caret separator. Java drops trailing empty strings, so "123^^^" gives just
        // ["123"].
        String[] tokens = xcnPerson.split("\\^");
                         
        // An input made only of carets, such as "^^^", splits to an empty array and is returned
        // unchanged.
        if(tokens == null || tokens.length == 0) {
            return xcnPerson;
        } else if(tokens.length == 1) {
            // A value without any caret is returned whole, e.g. "Smith".
            return tokens[0];
        } else {
            // Components are read by position: id, surname, first name, middle name, suffix,
            // prefix, degree; any missing trailing component stays null.
            String id = null;
            String surname = null;
            String firstName = null; 
            String middleName = null;
            String suffix = null;
            String prefix = null;
            String degree = null;
            
            if(tokens.length >= 1) {
                id = tokens[0];
            }
            if(tokens.length >= 2) {
                surname = tokens[1];
            }
            if(tokens.length >= 3) {
                firstName = tokens[2];
            }
            if(tokens.length >= 4) {
                middleName = tokens[3];
            }
            if(tokens.length >= 5) {
                suffix = tokens[4];
            }
            if(tokens.length >= 6) {
                prefix = tokens[5];
            }
            if(tokens.length >= 7) {
                degree = tokens[6];
            }
            
            // Only prefix, degree, surname and first name go into the result, in that order, each
            // followed by a blank; empty components are skipped.
            String person = "";
            
            if(prefix != null && prefix.length() != 0) {
                person = prefix + " ";
            }
            if(degree != null && degree.length() != 0) {
                person += degree + " ";
            }
            if(surname != null && surname.length() != 0) {
                person += surname + " ";
            }
            if(firstName != null && firstName.length() != 0) {
                person += firstName + " ";
            }
            // With no name parts the id is returned. For example, "123^^^^x" gives tokens ["123",
            // "", "", "", "x"], leaves person empty, and yields "123".
            if(person.length() == 0 && id != null) {
                return id;
            }
            
            // trim removes the final trailing blank. For example, "123^Smith^John^^^Dr^MD" gives
            // "Dr MD Smith John".
            return person.trim();
        }
    }

    /**
     * Return a full institution name within the given XON string.
     * 
     * @param institution
     */
    protected String getInstitutionName(final String institution) {
        if(institution == null) {
            return null;
        }
        
        // Keeps only the text before the first caret, so "General Hospital^^1.2.3" gives "General
        // Hospital". A value starting with a caret gives an empty string, which callers reject by
        // its length.
        if(institution.contains("^")) {
            return institution.substring(0, institution.indexOf("^"));
        } else {
            return institution;
        }
    }

    /**
     * Return the oldest version of the given document if it has a legal
     * authenticator, otherwise null.
     * 
     * @param latestDocument
     * @throws Exception
     */
    private DocumentClientDto getAuthenticatedDocument(final DocumentClientDto latestDocument) throws Exception {
        // getPersonName returns null only for a null argument, so any non-null legal
        // authenticator, even an empty one, selects the version chain. A null latestDocument
        // throws here.
        String personName = this.getPersonName(latestDocument.getLegalAuthenticator());
        if(personName == null) {
            return null;
        } else {
            // Follows previous-version links to the end of the chain. The result is the version
            // with no predecessor, or latestDocument itself when it has none.
            DocumentClientDto previousVersion = latestDocument.getPreviousVersionDocument();
            DocumentClientDto firstDocument = latestDocument;
            while(previousVersion != null) {
                firstDocument = previousVersion;
                previousVersion = previousVersion.getPreviousVersionDocument();
            }
            
            return firstDocument;
        }
    }
    
    /**
     * Build the detail columns of the given document from the column configuration.
     * 
     * @param latestDocument
     * @param configDocumentDataTableRowColumns
     * @throws Exception 
     */
    protected void initRow(final DocumentClientDto latestDocument,
                           final List<DocumentSearchResultTableColumn> configDocumentDataTableRowColumns) throws Exception {
        // Removes columns from any earlier build, so a repeated call replaces the content rather
        // than appending to it.
        this.panelDocumentDetails.clear();
        
        // When non-null, this oldest version is the source for every item type except
        // AUTHENTICATOR, which always reads the latest document's legal authenticator and creation
        // time.
        DocumentClientDto authenticatedDocument = this.getAuthenticatedDocument(latestDocument);
        
        // A null or empty configuration leaves the panel empty.
        if(configDocumentDataTableRowColumns != null && !configDocumentDataTableRowColumns.isEmpty()) {
            for(DocumentSearchResultTableColumn tableColumn: configDocumentDataTableRowColumns) {
                MaterialColumn column = new MaterialColumn();
                column.setPaddingLeft(0);
                // The column's width comes from the configured layout string passed to setGrid.
                column.setGrid(tableColumn.getLayout());
                
                List<DocumentSearchResultTableRow> tableRows = tableColumn.getDocumentSearchResultTableRows();
                if(tableRows != null) {
                    for(DocumentSearchResultTableRow tableRow: tableRows) {
     
                        boolean hasDataForDisplay = false;
                        // One row per configured table row. Its labels float left with a 5 pixel
                        // right margin unless a style string replaces them.
                        MaterialRow row = new MaterialRow();
                        row.setStyle("margin-bottom: 0px; white-space: normal !important;");
                        
                        // Create Row Title
                        MaterialLabel rowTitleLabel = null;
                        // The title is built now but placed only at the end, at index 0, once the
                        // items show whether the row has data.
                        if(tableRow.getLabel() != null && tableRow.getLabel().length() != 0) {
                            rowTitleLabel = new MaterialLabel(tableRow.getLabel());
                            rowTitleLabel.setFloat(Style.Float.LEFT);
                            rowTitleLabel.setMarginRight(5);
                            if(tableRow.getLabelStyle() != null) {
                                rowTitleLabel.getElement().setAttribute("style", tableRow.getLabelStyle());
                            }
                        }

                        // Get Table Data    
                        List<DocumentSearchResultTableData> dataItems = tableRow.getDocumentSearchResultTableData();
                        // Each data item adds an optional caption label straight to the row, and a
                        // value label that is added only if it ends up with non-blank text.
                        if(dataItems != null) {
                            for(DocumentSearchResultTableData dataItem: dataItems) {
                                MaterialLabel itemLabel = null;
                                // A configured style string replaces the whole inline style
                                // attribute, including the default float and margin.
                                if(dataItem.getLabel() != null && dataItem.getLabel().length() != 0) {
                                    itemLabel = new MaterialLabel(dataItem.getLabel());   
                                    if(dataItem.getLabelStyle() != null) {
                                        itemLabel.getElement().setAttribute("style", dataItem.getLabelStyle());
                                    } else {
                                        itemLabel.setFloat(Style.Float.LEFT);
                                        itemLabel.setMarginRight(5);
                                    }
                                    row.add(itemLabel);
                                }

                                // Created fresh for each item, so its text starts empty and
                                // getDataLabelText normally yields just the value, with no leading
                                // separator.
                                MaterialLabel dataLabel = new MaterialLabel();
                                if(dataItem.getValueStyle() != null) {
                                    dataLabel.getElement().setAttribute("style", dataItem.getValueStyle());
                                } else {
                                    dataLabel.setFloat(Style.Float.LEFT);
                                    dataLabel.setMarginRight(5);
                                }

                                // A null item type throws a NullPointerException here, which ends
                                // the build for the rest of the configuration.
                                String type = dataItem.getItemType();
                                // A delimiter keeps its caption label, already added above, but
                                // produces no value label and does not count as data.
                                if(type.equals("DELIMITER")) {
                                    continue;
                                } else if(type.startsWith("AUTHOR")) {
                                    List<AuthorMetadataClientDto> authors = null;
                                    if(authenticatedDocument != null) {
                                        if(type.equals("AUTHOR.SS")) {
                                            if(authenticatedDocument.getSubmissionSet() != null) {
                                                authors = authenticatedDocument.getSubmissionSet().getAuthor();
                                            }
                                        } else {
                                            authors = authenticatedDocument.getAuthor();
                                        }
                                    } else {
                                        if(type.equals("AUTHOR.SS")) {
                                            if(latestDocument.getSubmissionSet() != null) {
                                                authors = latestDocument.getSubmissionSet().getAuthor();
                                            }
                                        } else {
                                            authors = latestDocument.getAuthor();
                                        }
                                    }

                                    // An empty author list, or a name that formats to empty,
                                    // leaves the value label blank.
                                    if(authors != null && authors.size() != 0) {
                                        String person = this.getPersonName(authors.get(0).getPerson());
                                        if(person != null && person.length() != 0) {
                                            dataLabel.setText(this.getDataLabelText(dataLabel.getText(), person));
                                        }
                                    }
                                } else if(type.startsWith("INSTITUTION")) {
                                    List<AuthorMetadataClientDto> authors = null;
                                    if(authenticatedDocument != null) {
                                        if(type.equals("INSTITUTION.SS")) {
                                            if(authenticatedDocument.getSubmissionSet() != null) {
                                                authors = authenticatedDocument.getSubmissionSet().getAuthor();
                                            }
                                        } else {
                                            authors = authenticatedDocument.getAuthor();
                                        }
                                    } else {
                                        if(type.equals("INSTITUTION.SS")) {
                                            if(latestDocument.getSubmissionSet() != null) {
                                                authors = latestDocument.getSubmissionSet().getAuthor();
                                            }
                                        } else {
                                            authors = latestDocument.getAuthor();
                                        }
                                    }
                                    
                                    if(authors != null && authors.size() != 0) {
                                        List<String> institutions = authors.get(0).getInstitution();
                                        if(institutions != null && institutions.size() != 0) {
                                            String institution = this.getInstitutionName(institutions.get(0));
                                            if(institution != null && institution.length() != 0) {
                                                dataLabel.setText(this.getDataLabelText(dataLabel.getText(), institution));
                                            }
                                        }
                                    }
                                } else if(type.equals("AUTHENTICATOR")) {
                                    // The creation date comes first and the name second, so the
                                    // text reads "<date> <name>". With no date only the name is
                                    // shown, and with no authenticator nothing is.
                                    String authenticator = this.getPersonName(latestDocument.getLegalAuthenticator());
                                    if(authenticator != null && authenticator.length() != 0) {
                                        // The creation time is parsed and formatted as a date
                                        // without any conversion to client time, unlike the DATE
                                        // branch below.
                                        String date = DateFormater.formatDate(DateTimeFormater.parseDateString(latestDocument.getCreationTime()));
                                        if(date != null && date.length() != 0) {
                                            dataLabel.setText(this.getDataLabelText(dataLabel.getText(), date));
                                        }
                                        dataLabel.setText(this.getDataLabelText(dataLabel.getText(), authenticator));
                                    }
                                } else if(type.equals("CUSTOMSLOT")) {
                                    // The data item's index selects the custom slot; only the
                                    // slot's first value is shown.
                                    List<String> customValue = null;
                                    if(authenticatedDocument != null) {
                                        customValue = authenticatedDocument.getCustomSlotMap(dataItem.getDtoIndex());
                                    } else {
                                        customValue = latestDocument.getCustomSlotMap(dataItem.getDtoIndex());
                                    }
                                    if(customValue != null && !customValue.isEmpty()) {
                                        dataLabel.setText(this.getDataLabelText(dataLabel.getText(), customValue.get(0)));
                                    }
                                } else if(type.equals("CODE")) {
                                    // The object at this index must be a classification, since it
                                    // is cast to one; its value becomes the label text.
                                    IHEClassificationClientDto data = null;
                                    if(authenticatedDocument != null) {
                                        data = (IHEClassificationClientDto) authenticatedDocument.getChildParent(new Integer(dataItem.getDtoIndex()));
                                    } else {
                                        data = (IHEClassificationClientDto) latestDocument.getChildParent(new Integer(dataItem.getDtoIndex()));
                                    }
                                    if(data != null) {
                                        dataLabel.setText(this.getDataLabelText(dataLabel.getText(), data.getValue()));
                                    }    
                                } else if(type.equals("TEXT") || type.equals("XCN") ||
                                          type.equals("XON") || type.equals("XTN")) {
                                    String data = null;
                                    
                                    Object value = null;
                                    if(authenticatedDocument != null) {
                                        value = authenticatedDocument.getDtoValue(new Integer(dataItem.getDtoIndex()));
                                    } else {
                                        value = latestDocument.getDtoValue(new Integer(dataItem.getDtoIndex()));
                                    }
                                    // Concatenating with an empty string shows a non-string value,
                                    // such as a number, through its toString form.
                                    data = value != null ? value + "" : null;
                                    
                                    if(type.equals("TEXT")) {
                                        if(data != null && data.length() != 0) {
                                            dataLabel.setText(this.getDataLabelText(dataLabel.getText(), data));
                                        }
                                    } else {
                                        if(type.equals("XCN")) {
                                            String person = this.getPersonName(data);
                                            if(person != null && person.length() != 0) {
                                                dataLabel.setText(this.getDataLabelText(dataLabel.getText(), person));
                                            } else {
                                                // An XCN value that yields no name also removes the
                                                // item's caption label, so no caption is left
                                                // standing without a value; the XON branch does not
                                                // do this.
                                                if(itemLabel != null) {
                                                    row.remove(itemLabel);
                                                }
                                            }
                                        } else if(type.equals("XON")) {
                                            String institution = this.getInstitutionName(data);
                                            if(institution != null && institution.length() != 0) {
                                                dataLabel.setText(this.getDataLabelText(dataLabel.getText(), institution));
                                            }
                                        }
                                    }
                                } else if(type.startsWith("DATE")) {
                                    // The date stays null only for a ".SS" type whose document has
                                    // no submission set; otherwise it holds the looked-up value as
                                    // text.
                                    String date = null;
                                    
                                    if(authenticatedDocument != null) {
                                        // The ".SS" suffix is stripped only when a submission set
                                        // exists, so "DATETIME.SS" becomes "DATETIME" and is
                                        // formatted below.
                                        if(type.endsWith(".SS")) {
                                            if(authenticatedDocument.getSubmissionSet() != null) {
                                                date = authenticatedDocument.getSubmissionSet().getDtoValue(new Integer(dataItem.getDtoIndex())) + "";
                                                type = type.replace(".SS", "");
                                            }
                                        } else {
                                            date = authenticatedDocument.getDtoValue(new Integer(dataItem.getDtoIndex())) + "";
                                        }
                                    } else {
                                        if(type.endsWith(".SS")) {
                                            if(latestDocument.getSubmissionSet() != null) {
                                                date = latestDocument.getSubmissionSet().getDtoValue(new Integer(dataItem.getDtoIndex())) + "";
                                                type = type.replace(".SS", "");
                                            }
                                        } else {
                                            date = latestDocument.getDtoValue(new Integer(dataItem.getDtoIndex())) + "";
                                        }
                                    }
                                    
                                    if(date != null) {
                                        String dateString = null;
                                        
                                        // The parsed value is treated as UTC and converted to the
                                        // client's time zone before formatting.
                                        Date utc = DateTimeFormater.convertUTCtoClientTime(DateTimeFormater.parseDateString("" + date));
                                        // Only DATE, DATETIME and DATETIMEZ, after any suffix
                                        // removal, produce text; any other "DATE..." type leaves
                                        // the value label blank.
                                        if(type.equals("DATE")) {
                                            dateString = DateFormater.formatDate(utc); 
                                        } else if(type.equals("DATETIME")) {
                                            dateString = DateTimeFormater.formatDate(utc);
                                        } else if(type.equals("DATETIMEZ")) {
                                            dateString = DateTimeFormater.formatDateWithTimeZone(utc);
                                        }
                                        
                                        if(dateString != null) {
                                            dataLabel.setText(this.getDataLabelText(dataLabel.getText(), dateString));
                                        }
                                    }    
                                } else if(type.equals("SIZE")) {
                                    // The object at the index is cast to a list and only its
                                    // element count is shown, so three entries give "3".
                                    List<?> list = null;
                                    if(authenticatedDocument != null) {
                                        list = (List<?>) authenticatedDocument.getChildParent(new Integer(dataItem.getDtoIndex())); 
                                    } else {
                                        list = (List<?>) latestDocument.getChildParent(new Integer(dataItem.getDtoIndex())); 
                                    }
                                    if(list != null) {
                                        if(list.size() != 0) {
                                            String data = list.size() + "";
                                            dataLabel.setText(this.getDataLabelText(dataLabel.getText(), data));
                                        } else if(tableRow.isEmptyDisplayed()) {
                                            dataLabel.setText(this.getDataLabelText(dataLabel.getText(), "0"));
                                        }
                                    }    
                                }
                                                        
                                // Once true it stays true, so a single item with text is enough
                                // for the whole row.
                                hasDataForDisplay = hasDataForDisplay ? hasDataForDisplay : dataLabel.getText().trim().length() != 0;
                                if(dataLabel.getText().trim().length() != 0) {
                                    row.add(dataLabel);
                                }
                            }

                            // The title goes to index 0 so that it precedes the caption and value
                            // labels, which were added in item order.
                            if(hasDataForDisplay) {
                                if(rowTitleLabel != null) {
                                    row.insert(rowTitleLabel, 0);
                                }
                            } else if(rowTitleLabel != null) {
                                // Without any value the captions are dropped, and the title alone
                                // remains only when empty rows are to be displayed.
                                row.clear();
                                if(tableRow.isEmptyDisplayed()) {
                                    row.add(rowTitleLabel);
                                }
                            } else if(!tableRow.isEmptyDisplayed()) {
                                row.clear();
                            }
                            
                            // Every row is added to its column, even one cleared to nothing.
                            column.add(row);
                        }
                    }
                }
                
                // Each configured column is added even when none of its rows has content.
                this.panelDocumentDetails.add(column);
            }
        }
    }
    
    /**
     * Append the given data to the label text, separated by a blank.
     * 
     * @param labelText
     * @param data
     */
    protected String getDataLabelText(final String labelText, final Object data) {
    	// Uses a single blank as the separator; see the three-argument form.
    	return this.getDataLabelText(labelText, data, " ");
    }
    
    /**
     * Append the given data to the label text, separated by the given separator.
     * 
     * @param labelText
     * @param data
     * @param separator
     */
    protected String getDataLabelText(final String labelText, final Object data, final String separator) {
        // For example, ("A", "B", " ") gives "A B" and ("", "B", " ") gives "B". A null separator
        // joins without a gap, giving "AB".
        StringBuilder stringBuilder = new StringBuilder();

        // The separator is written only after non-empty existing text, so a fresh label never
        // starts with one.
        if(labelText != null && !labelText.isEmpty()) {
            stringBuilder.append(labelText);
            if(separator != null) {
            	stringBuilder.append(separator);
            }
        }
        // StringBuilder appends a null data value as the text "null".
        stringBuilder.append(data);

        return stringBuilder.toString();
    }    
}
