/*
 * Renders one audit event as a row widget. The constructor binds the UiBinder template, then fills
 * a2r2Data with columns built from the module configuration's search-result table layout. It also
 * appends a hidden sub-table listing each Resource element of type Document found in the event's
 * XML. Each configured data item is read from the audit DTO by index and formatted by its item
 * type: codes, text, HL7 person or institution names, dates, or list sizes. Text-like values are
 * translated through filter action labels, the facility code set or language properties. The tree
 * icon flips isOpen and the sub-table's visibility through openDocumentNode, and is removed when
 * no documents exist or building the row fails.
 */
package com.lanbelor.gwt.module.a2r2.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.module.a2r2.client.gui.resources.A2R2TableRowResources;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2ModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilter;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilterAction;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultFilterItem;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultTableColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultTableData;
import com.lanbelor.gwt.module.clientconfiguration.module.a2r2.A2R2SearchResultTableRow;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoa2r2.a2r2.AuditEventClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class prepares the data for each A2R2 Document in a single Document row.
 */
public class A2R2TableRow extends Composite implements DtoSortableObject
{
    /**
     * Root of the template; setRowSelected changes the selected-row class on it, and initSubRow
     * appends the document sub-table to it.
     */
    @UiField
    Div rootPanel;
    @UiField
    Div spacer;
    /**
     * Open/close toggle icon whose clicks go to onDocumentTree. It is removed from the page when
     * the event has no Document resources or building throws, but the field stays set, so
     * openDocumentNode can still change its icon.
     */
    @UiField
    MaterialIcon treeOpenClose;

    /**
     * Cleared and refilled by initTableRow with one MaterialColumn per configured table column.
     */
    @UiField
    Div a2r2Data;

    /**
     * Left null by the default constructor; both init methods need it non-null for the table
     * layout, filter actions and document search target.
     */
    private A2R2ModuleConfig moduleConfig = null;
    /**
     * Also the DTO that getDto returns; openDocumentNode only swaps the toggle icon when this is
     * non-null.
     */
    private AuditEventClientDto a2r2Audit = null;
    /**
     * Starts false, so the document sub-table is created hidden.
     */
    private boolean isOpen = false;
    MaterialColumn extraAuditEventDataColumn = new MaterialColumn();
    /**
     * Sub-table holding the audit event's documents; filled in initSubRow and shown or hidden by
     * openDocumentNode.
     */
    MaterialRow a2r2DocumentTable = new MaterialRow();

    // ----------------------------------------------------------------------------------------------------------------
    // Class Static Variables
    // ----------------------------------------------------------------------------------------------------------------
    private static DocumentTableRowUiBinder uiBinder = (DocumentTableRowUiBinder) GWT.create(DocumentTableRowUiBinder.class);

    /**
     * Default constructor.
     */
    public A2R2TableRow()
    {
    }

    /**
     * This will make a A2R2 Table Row for a specified A2R2 document.
     *
     * @param a2r2Audit        The A2R2 document to render.
     * @param moduleConfig     The A2R2 Module Configuration to render document the document.
     * @param language         The current language configuration.
     * @param healthcareFacilityTpyeCode The code set used to translate displayed values.
     */
    public A2R2TableRow(AuditEventClientDto a2r2Audit, A2R2ModuleConfig moduleConfig, SchemeSet healthcareFacilityTpyeCode, LanguageProvideEvent language)
    {
        // ensureInjected injects the stylesheet only once however many rows are built, and must
        // precede any use of the selectedRow class.
        A2R2TableRowResources.INSTANCE.gss().ensureInjected();

        this.a2r2Audit = a2r2Audit;
        // Assigned before the init methods run, because initSubRow reads the XML and the document
        // search target from these fields rather than from its parameters.
        this.moduleConfig = moduleConfig;

        // Bind UI stuff here
        initWidget(uiBinder.createAndBindUi(this));

        // The whole build runs after initWidget so the UiField widgets exist. Any exception, such
        // as malformed XML or no AuditEventData element, leaves the row partly filled and drops
        // the toggle icon.
        try
        {
            initTableRow(a2r2Audit, healthcareFacilityTpyeCode, language);
            // Skipped when initTableRow throws, in which case the document sub-table is never
            // added to rootPanel.
            initSubRow(a2r2Audit, language);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            this.treeOpenClose.removeFromParent();
        }

        // Applied after the try block, so the sizing holds even when building failed.
        spacer.setWidth("25px");
        a2r2Data.setWidth("100%");
        a2r2Data.setMarginTop(5);
        a2r2Data.setMarginBottom(5);
        // Remove the padding of the surrounding container
        addAttachHandler(new AttachEvent.Handler()
        {
            @Override
            public void onAttachOrDetach(AttachEvent event)
            {
                // Runs on detach as well as on attach. It walks two widgets up to the container
                // wrapping this row and overwrites that element's whole inline style attribute, so
                // the row must sit at least two widgets deep whenever the event fires.
                A2R2TableRow.this.getParent().getParent().getElement().setAttribute("style","padding:0px !important");
            }
        });
    }

    /**
     * This will highlight/select the item by adding a styling effect.
     *
     * @param isRowSelected True to add the styling, false to remove the styling.
     */
    public void setRowSelected(boolean isRowSelected)
    {
        // Selecting uses setStyleName, which replaces the panel's entire class list with the
        // selected class; deselecting removes just that one class.
        if (isRowSelected)
        {
            this.rootPanel.setStyleName(A2R2TableRowResources.INSTANCE.gss().selectedRow());
        }
        else
        {
            this.rootPanel.removeStyleName(A2R2TableRowResources.INSTANCE.gss().selectedRow());
        }
    }

    /*
     * Initialize the A2R2 document as a single row.
     */
    private void initTableRow(AuditEventClientDto latestDocument, SchemeSet healthcareFacilityTpyeCode, LanguageEvent language) throws Exception
    {
        // Clearing first keeps a repeated call from stacking duplicate columns.
        a2r2Data.clear();

        XMLParser.parse(new String(a2r2Audit.getXml())).getElementsByTagName("AuditEventData");

        // The toggle starts in the closed state, matching isOpen being false.
        treeOpenClose.setFontSize("18px");
        treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);

        // Fetched once per row; only items keyed general.filter.action are consulted below, to
        // relabel text-like values.
        A2R2SearchResultFilter a2r2SearchResultFilter = moduleConfig.getA2R2SearchResultFilter();
        List<A2R2SearchResultFilterItem> a2r2SearchResultFilterItems = a2r2SearchResultFilter.getA2R2SearchResultFilterItems();

        List<A2R2SearchResultTableColumn> tableColumns = moduleConfig.getA2R2SearchResultTable().getA2R2SearchResultTableColumns();
        // A null column list leaves a2r2Data empty without error.
        if (tableColumns != null)
        {
            for (A2R2SearchResultTableColumn tableColumn : tableColumns)
            {
                MaterialColumn column = new MaterialColumn();
                column.setPaddingLeft(0);
                // Each configured column becomes one grid column whose width comes from its
                // configured layout string.
                column.setGrid(tableColumn.getLayout());

                List<A2R2SearchResultTableRow> tableRows = tableColumn.getA2R2SearchResultTableRows();
                if (tableRows != null)
                {
                    for (A2R2SearchResultTableRow tableRow : tableRows)
                    {
                        // Tracks, across all data items of this configured row, whether any
                        // produced visible text; it decides whether the row shows data or only its
                        // title.
                        boolean hasDataForDisplay = false;
                        MaterialRow row = new MaterialRow();
                        // white-space normal lets long values wrap inside the row.
                        row.setStyle("margin-bottom: 5px; white-space: normal !important;");

                        MaterialLabel rowTitleLabel = null;
                        // The title exists only for a non-empty label. It is placed later, at
                        // index 0 once data exists, or alone when none does.
                        if (tableRow.getLabel() != null && tableRow.getLabel().length() != 0)
                        {
                            rowTitleLabel = new MaterialLabel(tableRow.getLabel());
                            rowTitleLabel.setFloat(Style.Float.LEFT);
                            rowTitleLabel.setMarginRight(5.0);
                            if (tableRow.getLabelStyle() != null)
                            {
                                rowTitleLabel.getElement().setAttribute("style", tableRow.getLabelStyle());
                            }
                        }

                        List<A2R2SearchResultTableData> dataItems = tableRow.getA2R2SearchResultTableData();
                        if (dataItems != null)
                        {
                            for (A2R2SearchResultTableData dataItem : dataItems)
                            {

                                // Item labels are language property keys, resolved here for the
                                // current language.
                                String label = language.getLanguageProperties().getString(dataItem.getLabel());
                                MaterialLabel itemLabel = new MaterialLabel(label);
                                // With no configured style the label floats left with a small gap
                                // so caption and value sit side by side; a configured style
                                // replaces the whole inline style instead.
                                if (dataItem.getLabelStyle() == null)
                                {
                                    itemLabel.setFloat(Style.Float.LEFT);
                                    itemLabel.setMarginRight(5.0);
                                }
                                else
                                {
                                    itemLabel.getElement().setAttribute("style", dataItem.getLabelStyle());
                                }
                                row.add(itemLabel);

                                // the data items append to its text, which a label made without one holds as null
                                MaterialLabel dataLabel = new MaterialLabel("");
                                if (dataItem.getValueStyle() == null)
                                {
                                    dataLabel.setFloat(Style.Float.LEFT);
                                    dataLabel.setMarginRight(5.0);
                                }
                                else
                                {
                                    dataLabel.getElement().setAttribute("style", dataItem.getValueStyle());
                                }

                                // Each type below fills dataLabel in its own way; every append
                                // joins earlier text with a space, or with "; " for CODES.
                                String type = dataItem.getItemType();

                                // The item label added above stays in the row, but the continue
                                // skips the visibility checks, so a delimiter alone never makes
                                // the row appear.
                                if (type.equals("DELIMITER"))
                                {
                                    // No Data to process
                                    continue;
                                }
                                else if (type.equals("CODE"))
                                {
                                    // For CODE the DTO slot must hold one classification; any
                                    // other type fails the cast and aborts the whole row build
                                    // through the constructor's catch.
                                    IHEClassificationClientDto data = (IHEClassificationClientDto) latestDocument.getChildParent(dataItem.getDtoIndex());
                                    if (data != null)
                                    {
                                        dataLabel.setText(dataLabel.getText().length() == 0 ? data.getValue() : dataLabel.getText() + " " + data.getValue());
                                    }
                                }
                                else if (type.equals("CODES"))
                                {
                                    // CODES joins every classification value, e.g. values A and B
                                    // display as "A; B".
                                    ArrayList<IHEClassificationClientDto> data = (ArrayList<IHEClassificationClientDto>) latestDocument.getChildParent(dataItem.getDtoIndex());
                                    if (data != null)
                                    {
                                        for (IHEClassificationClientDto classification : data)
                                        {
                                            dataLabel.setText(dataLabel.getText().length() == 0 ? classification.getValue() : dataLabel.getText() + "; " + classification.getValue());
                                        }
                                    }
                                }
                                else if (type.equals("TEXT") || type.equals("XCN") || type.equals("XON") || type.equals("XTN"))
                                {
                                    // Concatenating with "" turns a null DTO value into the text
                                    // "null" rather than null.
                                    String data = latestDocument.getDtoValue(dataItem.getDtoIndex()) + "";
                                    String translatedData = null;

                                    // Every action of every general.filter.action item is checked
                                    // without a break, so when several actions share the event
                                    // type the last one's label wins.
                                    for (A2R2SearchResultFilterItem filterItem : a2r2SearchResultFilterItems)
                                    {
                                        if (filterItem.getKey().equals("general.filter.action"))
                                        {
                                            List<A2R2SearchResultFilterAction> a2r2SearchResultFilterActions = filterItem.getA2R2SearchResultFilterActions();
                                            for (A2R2SearchResultFilterAction filterAction : a2r2SearchResultFilterActions)
                                            {
                                                if (data.equals(filterAction.getEventType()))
                                                {
                                                    translatedData = filterAction.getLabel();
                                                }
                                            }
                                        }
                                    }

                                    // If a code is found, its display replaces the value, or the
                                    // raw value stays when it has no display. If the code is
                                    // unknown, the value is looked up in the language properties.
                                    // If a filter label was found, data becomes translatedData. With
                                    // no code set and no filter label, the raw value stays.
                                    if (translatedData == null && healthcareFacilityTpyeCode != null)
                                    {
                                        Code c = healthcareFacilityTpyeCode.getCode(data);
                                        if(c != null)
                                        {
                                            if(c.getDisplay() != null)
                                            {
                                                data = c.getDisplay();
                                            }
                                        }
                                        else
                                        {
                                            data = language.getLanguageProperties().getString(data);
                                        }
                                    }
                                    else if (translatedData != null)
                                    {
                                        data = translatedData;
                                    }

                                    // TEXT appends only non-empty values; XCN and XON pass the raw
                                    // or translated value through the HL7 helpers below.
                                    if (type.equals("TEXT") && data != null && data.length() != 0)
                                    {
                                        dataLabel.setText(dataLabel.getText().length() == 0 ? "" + data : dataLabel.getText() + " " + data);
                                    }
                                    else if (type.equals("XCN"))
                                    {
                                        // Example: "123^Doe^Jane" displays "Doe Jane". An empty
                                        // result removes the item label so no caption stands
                                        // without a value.
                                        String person = getPersonName("" + data);
                                        if (person != null && person.length() != 0)
                                        {
                                            dataLabel.setText(dataLabel.getText().length() == 0 ? person : dataLabel.getText() + " " + person);
                                        }
                                        else if (itemLabel != null)
                                        {
                                            row.remove(itemLabel);
                                        }
                                    }
                                    else if (type.equals("XON"))
                                    {
                                        // Example: "General Clinic^^^^^1.2.3" displays "General
                                        // Clinic"; unlike XCN, an empty institution leaves the
                                        // item label in place.
                                        String institution = getInstitutionName("" + data);
                                        if (institution != null && institution.length() != 0)
                                        {
                                            dataLabel.setText(dataLabel.getText().length() == 0 ? institution : dataLabel.getText() + " " + institution);
                                        }
                                    }
                                }
                                else if (type.startsWith("DATE"))
                                {
                                    // A string date is taken as UTC and shifted to the client's
                                    // time zone; a Date is used unchanged; any other object leaves
                                    // utc null.
                                    Object date = latestDocument.getDtoValue(dataItem.getDtoIndex());
                                    if (date != null)
                                    {
                                        String dateString = null;
                                        Date utc = null;

                                        if (date instanceof String)
                                        {
                                            // Convert from utc to client time
                                            utc = DateTimeFormater.convertUTCtoClientTime(DateTimeFormater.parseDateString("" + date));
                                        }
                                        else if (date instanceof Date)
                                        {
                                            utc = (Date) date;
                                        }

                                        // The exact type picks the format; a type that starts with
                                        // DATE but matches none of the three leaves dateString
                                        // null, so nothing is appended.
                                        if (type.equals("DATE"))
                                        {
                                            dateString = DateFormater.formatDate(utc);
                                        }
                                        else if (type.equals("DATETIME"))
                                        {
                                            dateString = DateTimeFormater.formatDate(utc);
                                        }
                                        else if (type.equals("DATETIMEZ"))
                                        {
                                            dateString = DateTimeFormater.formatDateWithTimeZone(utc);
                                        }

                                        if (dateString != null)
                                        {
                                            dataLabel.setText(dataLabel.getText().length() == 0 ? "" + dateString : dataLabel.getText() + " " + dateString);
                                        }
                                    }
                                }
                                else if (type.equals("SIZE"))
                                {
                                    // SIZE shows how many entries the DTO list holds, e.g. a
                                    // three-element list displays "3"; a null list adds nothing.
                                    List<?> list = (List) latestDocument.getChildParent(dataItem.getDtoIndex());

                                    if (list != null)
                                    {
                                        String data = list.size() + "";
                                        dataLabel.setText(dataLabel.getText().length() == 0 ? "" + data : dataLabel.getText() + " " + data);
                                    }
                                }

                                // Whitespace-only text counts as empty, both for the row flag and
                                // for adding the value label.
                                hasDataForDisplay = hasDataForDisplay || (dataLabel.getText().trim().length() != 0);
                                if (dataLabel.getText().trim().length() != 0)
                                {
                                    row.add(dataLabel);
                                }

                                // This runs once per data item, not once per row. Example: the
                                // first item yields nothing, so the row is cleared to its title;
                                // the second yields "3", adding its labels and reinserting the
                                // title at index 0.
                                if (hasDataForDisplay)
                                {
                                    if (rowTitleLabel != null)
                                    {
                                        row.insert(rowTitleLabel, 0);
                                    }

                                    column.add(row);
                                }
                                else if (rowTitleLabel != null)
                                {
                                    // Leave labels for document with no data
                                    row.clear();
                                    row.add(rowTitleLabel);
                                    column.add(row);
                                }
                            }
                        }
                    }
                }
                // Each column is added even when it ended up with no rows, so it still takes its
                // grid width.
                a2r2Data.add(column);
            }
        }
    }

    /**
     * Builds the hidden document sub-table from the event XML, parsing it again itself, and
     * decides whether the toggle icon is kept.
     */
    private void initSubRow(AuditEventClientDto auditEventClientDto, LanguageEvent language) throws Exception
    {
        extraAuditEventDataColumn.setEnabled(true);
        a2r2Data.setHeight("100%");

        // Parse the A2R2 XML and get all audit data elements
        MaterialColumn auditEventDataColumn = new MaterialColumn();
        auditEventDataColumn.setPadding(0);
        MaterialColumn viewMoreColumn = new MaterialColumn();
        viewMoreColumn.setStyle("width: 10%; margin-top: 10px;");
        Document xmlDoc = XMLParser.parse(new String(this.a2r2Audit.getXml()));

        NodeList elements = xmlDoc.getElementsByTagName("AuditEventData");

        // Only the first AuditEventData element is searched; if the XML has none, item(0) is null
        // and this call throws, which the constructor handles by removing the toggle.
        NodeList documents = ((Element) elements.item(0)).getElementsByTagName("Resource");
        int documentsLength = documents.getLength();
        int count = 0;

        for (int i = 0; i < documentsLength; i++)
        {
            // Resources with any other type attribute are ignored; each Document resource becomes
            // one A2R2Document with the configured search target and language properties.
            if (((Element) documents.item(i)).getAttribute("type").equals("Document"))
            {
                count++;
                A2R2Document a2r2Document = new A2R2Document((Element) documents.item(i), this.moduleConfig.getDocumentSearchTarget(), language.getLanguageProperties());
                auditEventDataColumn.add(a2r2Document);
                auditEventDataColumn.setWidth("100%");
            }
        }

        // With no documents there is nothing to expand, so the toggle is removed.
        if (count == 0)
        {
            this.treeOpenClose.removeFromParent();
        }

        a2r2DocumentTable.setMarginBottom(5.0);
        a2r2DocumentTable.add(auditEventDataColumn);
        // isOpen is still false on a fresh row, so the sub-table starts hidden.
        a2r2DocumentTable.setVisible(isOpen);
        rootPanel.add(a2r2DocumentTable);
    }

    @UiHandler("treeOpenClose")
    void onDocumentTree(ClickEvent event)
    {
        // Flips the current state; openDocumentNode keeps the icon and the sub-table in step with
        // it.
        openDocumentNode(!isOpen);

        // Stop propagation so that the parent widgets don't get the event
        event.stopPropagation();
    }

    /*
     * This will open or close the document sub row.
     *
     * @param isOpen True to show the documents, false to hide them.
     */
    public void openDocumentNode(boolean isOpen)
    {
        // Stored first so the next click in onDocumentTree inverts this new state.
        this.isOpen = isOpen;

        // The default constructor leaves a2r2Audit null and binds no template, so treeOpenClose
        // would be unset; the icon is only swapped for rows built from an audit event.
        if (this.a2r2Audit != null)
        {
            if (this.isOpen)
            {
                this.treeOpenClose.setIconType(IconType.REMOVE_CIRCLE_OUTLINE);
            }
            else
            {
                this.treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
            }
        }

        // Show or hide the document table
        this.a2r2DocumentTable.setVisible(isOpen);
    }

    /**
     * Returns a string that represents and XCN (HL7) person name.
     *
     * @param xcnPerson The XCN HL7 person name.
     * @return A string that represents the XCN HL7 person name.
     */
    public static String getPersonName(String xcnPerson)
    {
        String[] tokens = null;

        if (xcnPerson == null)
        {
            return null;
        }

        // String.split drops trailing empty tokens, so "123^^^" yields just ["123"], and a string
        // of only carets yields an empty array, which is returned unchanged.
        tokens = xcnPerson.split("\\^");

        if (tokens == null || tokens.length == 0)
        {
            return xcnPerson;
        }
        else if (tokens.length == 1)
        {
            // One token means no name components, e.g. "123" is returned as is; "" also lands here
            // and comes back as "".
            return tokens[0]; // This is just the ID
        }

        String id = null;
        String surname = null;
        String firstName = null;
        String middleName = null;
        String suffix = null;
        String prefix = null;
        String degree = null;

        // Components follow XCN positions: ID, family name, given name, middle name, suffix,
        // prefix, degree; absent positions stay null.
        if (tokens.length >= 1)
        {
            id = tokens[0];
        }
        if (tokens.length >= 2)
        {
            surname = tokens[1];
        }
        if (tokens.length >= 3)
        {
            firstName = tokens[2];
        }
        if (tokens.length >= 4)
        {
            middleName = tokens[3];
        }
        if (tokens.length >= 5)
        {
            suffix = tokens[4];
        }
        if (tokens.length >= 6)
        {
            prefix = tokens[5];
        }
        if (tokens.length >= 7)
        {
            degree = tokens[6];
        }

        // The display joins only prefix, degree, surname and first name, in that order, skipping
        // empty parts. Example: "123^Doe^Jane^^^Dr^MD" yields "Dr MD Doe Jane".
        String person = "";
        if (prefix != null && prefix.length() != 0)
        {
            person = prefix + " ";
        }
        if (degree != null && degree.length() != 0)
        {
            person = person + degree + " ";
        }
        if (surname != null && surname.length() != 0)
        {
            person = person + surname + " ";
        }
        if (firstName != null && firstName.length() != 0)
        {
            person = person + firstName + " ";
        }

        // When every joined part is empty, e.g. "123^^^^Jr", the ID "123" is returned instead.
        if (person.length() == 0 && id != null)
        {
            return id;
        }

        // trim removes the trailing space left after the last appended part.
        return person.trim();
    }

    /**
     * Returns a string that represents an XON (HL7) institution name.
     *
     * @param institution The XON HL7 institution name.
     * @return The part of the institution name before the first '^'.
     */
    public static String getInstitutionName(String institution)
    {
        // null passes through; the row treats a null or empty result as nothing to display.
        if (institution == null)
        {
            return null;
        }

        // Only the first component is kept, so a value starting with a caret gives "".
        if (institution.contains("^"))
        {
            return institution.substring(0, institution.indexOf("^"));
        }

        return institution;
    }

    @Override
    public ClientDtoBase getDto()
    {
        // Gives the sorting code the audit event through DtoSortableObject; null for a row made
        // with the default constructor.
        return a2r2Audit;
    }

    /**
     * Ties the template to this class; createAndBindUi fills the UiField members, which the
     * constructor needs before anything touches them.
     */
    interface DocumentTableRowUiBinder extends UiBinder<Widget, A2R2TableRow>
    {
    }
}
