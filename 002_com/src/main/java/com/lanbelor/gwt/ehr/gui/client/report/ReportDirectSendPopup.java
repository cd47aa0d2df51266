/*
 * A popup that collects a sender, recipients, a subject and a message body, and submits a stored
 * document through the XDS source RPC service. The constructor builds the icon, the Send and Close
 * buttons, and the mail form. send(DocumentClientDto) has to come first: it stores the document
 * and shows the popup. The Send button then validates the fields and submits. The icon style
 * follows the request: it turns to progress when the callback is built, to error on failure, and
 * back to the mail icon on success, which also hides the popup and shows a success message.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdrSrcSubmitRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.textbox.SpiritEmailTextBox;
import com.lanbelor.gwt.gui.client.widget.textbox.validator.EmailValidator;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipTextBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.ArrayList;
import java.util.List;

public class ReportDirectSendPopup extends SpiritBasePopup {

    private Grid icon = null;
    private DocumentClientDto document = null;

    private SpiritEmailTextBox textFrom = null;
    private SpiritTooltipTextBox textRecipient = null;
    private TextBox textSubject = null;
    private TextArea mailText = null;

    private HasDirection.Direction direction = null;
    private LanguageProperties language = null;


    /** Constructor. */
    public ReportDirectSendPopup(String from, HasDirection.Direction direction, LanguageProperties language) {
        super(true);
        init("1");

        this.direction = direction;
        this.language = language;

        icon = new Grid(1, 1);
        icon.setCellPadding(0);
        icon.setCellSpacing(0);
        icon.setSize("40px", "40px");
        icon.setStyleName("mail-unread");
        // The XdrSubmit callback later changes this cell's style to show the request state.
        getMessageGrid().setWidget(0, 0, icon);


        Button send = new Button(language.getString("message.popup.send"));
        send.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                send();
            }
        });
        getButtonGrid().setWidget(0, 0, send);

        Button close = new Button(language.getString("message.popup.close"));
        close.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                hide();
            }
        });
        getButtonGrid().setWidget(0, 1, close);

        // The mail form goes into row 3 of the main grid.
        getMainGrid().setWidget(3, 0, getMailGrid(from));
    }


    /** Show the correct message for a mail that is yet ot be send. */
    public void send(DocumentClientDto document) {
        // Stored for the private send(), which reads it when the Send button is pressed.
        this.document = document;
        show("message.popup.direct.send", null, "message.direct.send", null, language, direction);
    }


    /** Get the grid for creation the mail data. */
    private Grid getMailGrid(String from) {
        Grid mainGrid = new Grid(2, 1);
        mainGrid.setWidth("100%");

        Grid dataGrid = new Grid(3, 2);                 // Sender - Recipient - Subject
        dataGrid.setWidth("100%");
        // Only the label column gets a fixed width; the text boxes take the rest.
        dataGrid.getCellFormatter().setWidth(0, 0, "100px");


        Label labelFrom = createBoldLabel(language.getString("direct.send.from"));
        Label labelRecipient = createBoldLabel(language.getString("direct.send.recipient"));
        Label labelSubject = createBoldLabel(language.getString("direct.send.subject"));


        textFrom = new SpiritEmailTextBox("directFrom");
        textFrom.setWidth("100%");
        // The sender box is filled only with a non-empty default; otherwise it stays blank.
        if (from != null && from.length() != 0) {
            textFrom.setText(from);
        }

        textRecipient = new SpiritTooltipTextBox("", language.getString("direct.send.recipient.tooltip"));
        textRecipient.setWidth("100%");

        textSubject = new TextBox();
        textSubject.setWidth("100%");


        dataGrid.setWidget(0, 0, labelFrom);
        dataGrid.setWidget(0, 1, textFrom);
        dataGrid.setWidget(1, 0, labelRecipient);
        dataGrid.setWidget(1, 1, textRecipient);
        dataGrid.setWidget(2, 0, labelSubject);
        dataGrid.setWidget(2, 1, textSubject);


        mailText = new TextArea();
        mailText.setSize("100%", "100px");

        mainGrid.setWidget(0, 0, dataGrid);
        mainGrid.setWidget(1, 0, mailText);
        return mainGrid;
    }


    /** Create a bold label. */
    private Label createBoldLabel(String text) {
        Label label = new Label(text);
        label.setStyleName("label_normal_bold");

        return label;
    }


    /** Send the direct mail. */
    private void send() {
        // Every field is trimmed, so input made only of whitespace counts as empty.
        String from = textFrom.getText().trim();
        String recipients = textRecipient.getText().trim();
        String subject = textSubject.getText().trim();
        String text = mailText.getText().trim();

        // The required fields are checked in the order recipients, subject, text; the first
        // missing one is reported and nothing is sent. The sender is optional.
        if (recipients.length() == 0) {
            new SpiritMessagePopup(true).showInfo("message.direct.send.recipient.missing", language, direction);
            return;
        }
        if (subject.length() == 0) {
            new SpiritMessagePopup(true).showInfo("message.direct.send.subject.missing", language, direction);
            return;
        }
        if (text.length() == 0) {
            new SpiritMessagePopup(true).showInfo("message.direct.send.message.missing", language, direction);
            return;
        }

        // email validation
        EmailValidator validator = new EmailValidator();

        // An empty sender is sent as null. A non-empty one must pass the validator and then gets
        // the "^^Internet^" prefix, like each recipient.
        if (from.length() == 0) {
            from = null;
        } else {
            if (!validator.validate(from)) {
                new SpiritMessagePopup(true).showError("message.direct.send.email.invalid", new String[] {from}, null, null, language, direction);
                return;
            } else {
                from = "^^Internet^" + from;
            }
        }

        List<String> recipientList = new ArrayList<String>();
        String[] emails = recipients.split("\\s*;\\s*");
        for (int i = 0; i < emails.length; i++) {
            // The first invalid address stops the whole send, and the popup names that address.
            if (!validator.validate(emails[i])) {
                new SpiritMessagePopup(true).showError("message.direct.send.email.invalid", new String[] {emails[i]}, null, null, language, direction);
                return;
            }
            recipientList.add("^^Internet^" + emails[i]);
        }


        // Uses the document stored by send(DocumentClientDto), together with its own submission
        // set.
        XdrSrcSubmitRq request = new XdrSrcSubmitRq(document, document.getSubmissionSet(), from, recipientList, subject, text);
        // XdrSubmit is wrapped first in EhrPortalCallback and then in EhrRpcWrapper. Building
        // XdrSubmit switches the icon to progress before the call is made.
        EhrRS_XdsSource.Util.getInstance().submit(request, new EhrRpcWrapper(request, new EhrPortalCallback<XdsSrcSubmitRsp>(new XdrSubmit())));
    }


    /**
     * An inner class, so it can reach the popup's icon, language and direction.
     */
    class XdrSubmit implements AsyncCallback<XdsSrcSubmitRsp> {

        public XdrSubmit() {
            icon.setStyleName("progress_1 progress");
        }


        @Override
        public void onFailure(Throwable caught) {
            // The popup is not hidden here, so the entered values stay in the form.
            icon.setStyleName("messagePopupError");
        }

        @Override
        public void onSuccess(XdsSrcSubmitRsp result) {
            icon.setStyleName("mail-unread");

            // Hides this popup first, then shows the success message in a new one.
            hide();
            new SpiritMessagePopup(true).showInfo("message.direct.send.success", language, direction);
        }

    }
}
