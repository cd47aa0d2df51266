/*
 * Builds a panel with a contact section and a help section. The constructor lays out a four-row
 * grid and sends an asynchronous request whose String reply is parsed as XML. ContactRequest turns
 * each contact element into a one-column grid of labels, and setContacts places those grids side
 * by side in the contact row. Both language callbacks relabel the titles through changeLanguage.
 * The help link opens a manual chosen by the current language code.
 */
package com.lanbelor.gwt.ehr.gui.client.config;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.gwt.ehr.gui.client.rpc.ContactLoaderService;
import com.lanbelor.gwt.ehr.gui.client.utilities.EhrConstants;
import com.lanbelor.gwt.gui.client.composite.SpiritBorderPanel;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.gwt.language.client.widget.SpiritLanguageChooser;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

public class Contact extends SpiritBorderPanel implements LanguageChangeListener {

    /**
     * Title labels and the link label are kept as fields so that changeLanguage can replace their
     * texts after construction.
     */
    private Label labelContactTitle = null;
    private Grid headerGridContact = null;
    private Grid headerGridHelp = null;
    private Grid gridMain = null;
    private Grid gridContact = null;
    private Label labelHelpTitle = null;
    private SpiritLinkLabel labelDownloadManual = null;

    public Contact() {
        super("6", true);
        setStyleName("bg_contact bg_ltr");

        // create the main grid
        this.gridMain = new Grid(4, 1);
        this.gridMain.setCellSpacing(0);
        this.gridMain.setCellPadding(0);
        // Rows in order: 0 contact header, 1 contact grid, 2 help header, 3 download link.
        this.gridMain.setSize("1024px", "400px");

        // create header grid for contact
        this.labelContactTitle = new Label("Contact");
        this.labelContactTitle.setStyleName("label_title");
        this.headerGridContact = EhrConstants.createTitleGrid();
        this.headerGridContact.setWidget(0, 0, this.labelContactTitle);

        // create the contact grid
        this.gridContact = new Grid(1, 1);
        // Starts as a 1x1 placeholder; setContacts resizes it in place when the server reply
        // arrives, which happens after the constructor has returned.
        this.gridContact.setCellSpacing(0);
        this.gridContact.setCellPadding(0);

        // create header grid for help
        this.labelHelpTitle = new Label("Help");
        this.labelHelpTitle.setStyleName("label_title");
        this.headerGridHelp = EhrConstants.createTitleGrid();
        this.headerGridHelp.setWidget(0, 0, this.labelHelpTitle);

        // create the download manual label
        this.labelDownloadManual = new SpiritLinkLabel("Download user manual");
        // Clicking the link only delegates to downloadManual, which reads the language at click
        // time, not at construction.
        this.labelDownloadManual.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                downloadManual();
            }
        });

        // get the actual contact from the server
        ContactLoaderService.Util.getInstance().load(new LoggingCallback<String>(new ContactRequest()));

        // The contact grid is placed now, while still empty, so a later reply only has to fill it.
        this.gridMain.setWidget(0, 0, this.headerGridContact);
        this.gridMain.setWidget(1, 0, this.gridContact);
        this.gridMain.setWidget(2, 0, this.headerGridHelp);
        this.gridMain.setWidget(3, 0, this.labelDownloadManual);

        this.gridMain.getCellFormatter().setHeight(0, 0, "50px");
        this.gridMain.getCellFormatter().setHeight(2, 0, "50px");
        // Rows 0 and 2 are fixed at 50px and row 3 takes whatever is left of the 400px grid
        // height.
        this.gridMain.getCellFormatter().setHeight(3, 0, "100%");

        this.gridMain.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        this.gridMain.getCellFormatter().setHorizontalAlignment(2, 0, HasHorizontalAlignment.ALIGN_RIGHT);
        this.gridMain.getCellFormatter().setHorizontalAlignment(3, 0, HasHorizontalAlignment.ALIGN_CENTER);
        setWidget(this.gridMain);
    }

    /**
     * Class for asynchronously asking the server for the contact.
     */
    private class ContactRequest implements AsyncCallback<String> {
        /**
         * On failure the contact grid keeps its empty 1x1 state.
         */
        public void onFailure(Throwable caught) {
        }

        public void onSuccess(String result) {
            // A null reply also leaves the placeholder untouched.
            if (result == null) return;

            Document xml = XMLParser.parse(result);
            Grid[] contacts = parseContact(xml);

            setContacts(contacts);
        }
    }

    /**
     * Collects every contact element anywhere in the document and builds one grid per element. The
     * row count is half the number of child nodes, which counts whitespace text nodes too. For
     * example, a contact with two child elements, each on its own indented line, has five child
     * nodes (text, element, text, element, text), and 5 / 2 gives 2 rows.
     */
    private Grid[] parseContact(Document xml) {
        NodeList contactlist = xml.getElementsByTagName("contact");

        Grid[] contacts = new Grid[contactlist.getLength()];

        for (int i = 0; i < contactlist.getLength(); i++) {
            Node contact = contactlist.item(i);

            Grid g = new Grid(contact.getChildNodes().getLength() / 2, 1);
            g.setStyleName("label_normal");
            g.setCellPadding(0);
            g.setCellSpacing(0);
            int counter = 0;
            for (Node child = contact.getFirstChild(); child != null; child = child.getNextSibling()) {
                // Only element children move the row counter, so the whitespace text nodes between
                // them are skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // An element with no content still uses up a row but gets no label, so later
                    // values stay on their own rows.
                    if (child != null && child.getFirstChild() != null) {
                        // The label shows the node value of the element's first child, which is
                        // its text when the element holds plain text.
                        g.setWidget(counter, 0, new Label(child.getFirstChild().getNodeValue()));
                        g.getCellFormatter().setHeight(counter, 0, "20");
                    }
                    counter++;
                }
            }
            contacts[i] = g;
        }

        return contacts;
    }

    /**
     * Resizes to one row with one column per parsed contact, so two contacts become two 300-wide,
     * top-aligned columns side by side.
     */
    private void setContacts(Grid[] contacts) {
        this.gridContact.resize(1, contacts.length);
        for (int i = 0; i < contacts.length; i++) {
            this.gridContact.setWidget(0, i, contacts[i]);
            this.gridContact.getCellFormatter().setWidth(0, i, "300");
            this.gridContact.getCellFormatter().setVerticalAlignment(0, i, HasVerticalAlignment.ALIGN_TOP);
        }
    }

    /**
     * Will be called if the download manual button was pressed.
     */
    private void downloadManual() {
        // The language code is read from the shared chooser instance at the moment of the click.
        String languageCode = SpiritLanguageChooser.getInstance(false, null, null, null, null, null).getLanguageCode();
        // German and English open fixed PDF paths relative to the module base URL. Any other code
        // asks LoaderServlet with Act=manual. Each choice opens in a new window.
        if (languageCode.equals("de")) {
            Window.open(GWT.getModuleBaseURL() + "../manual/de/EllaLin.pdf", "_blank", null);
        }
        else if (languageCode.equals("en")) {
            Window.open(GWT.getModuleBaseURL() + "../manual/en/EllaLin.pdf", "_blank", null);
        }
        else {
            Window.open(GWT.getModuleBaseURL() + "LoaderServlet?Act=manual", "_blank", null);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageChange(java.lang.String,
     * com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties mainLanguageProperties) {
        // Both the initial language callback and later language changes go through changeLanguage,
        // so the labels use the same keys in both cases.
        changeLanguage(mainLanguageProperties);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanbelor.gwt.language.client.listener.LanguageChangeListener#onLanguageInitialRecieve(java.lang.String,
     * com.google.gwt.i18n.client.HasDirection.Direction, com.lanbelor.gwt.language.client.dataobject.LanguageProperties)
     */
    public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction,
        LanguageProperties mainLanguageProperties) {
        changeLanguage(mainLanguageProperties);
    }

    /**
     * Public, so it can also be called directly. The contact.title, help.title and
     * help.download.manual keys set the three visible texts.
     */
    public void changeLanguage(LanguageProperties language) {
        this.labelContactTitle.setText(language.getString("contact.title"));
        this.labelHelpTitle.setText(language.getString("help.title"));
        this.labelDownloadManual.setText(language.getString("help.download.manual"));
    }
}
