/*
 * Checks the signatures of a document through the EhrRS_Dsg service and shows the outcome in a
 * popup. verifyIntegrity creates the popup, whose progress indicator sits in main grid row 3 until
 * the integrity callback replaces it with one entry per signature or removes it on failure. Each
 * entry can offer a verify unmodified button that calls verifyUnmodified, whose callback writes
 * message and status icon into the same popup. Both callbacks read the shared verificationPopup
 * field, so verifyUnmodified relies on verifyIntegrity having created it.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsSignatureVerification;
import com.lanbelor.ehr.gwt.remoting.client.EhrRS_Dsg;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.progress.ProgressGrid;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.label.SpiritLinkLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritBasePopup;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.util.List;

public class ReportSignatureVerification {

    /**
     * Assigned only by verifyIntegrity; verifyUnmodified creates no popup, so its result lands in
     * the one from the latest integrity check.
     */
    private SpiritSignatureVerificationPopup verificationPopup = null;

    public void verifyIntegrity(DocumentClientDto document){

        // A document without a signature returns before any popup or request is made.
        boolean signature = DocumentRelationResolver.hasSignature(document);
        if(!signature)
            return;

        verificationPopup = new SpiritSignatureVerificationPopup(new ReportDocumentContextGrid(document, null, null, null, null, null));

        List<DocumentClientDto> signatures = DocumentRelationResolver.getSignature(document);

        // The request carries the document together with the signature documents resolved for it.
        EhrXdsSignatureIntegrityVerificationReq verifyRequest = new EhrXdsSignatureIntegrityVerificationReq(document, signatures);
        // The callback's constructor runs here, before the request is sent, and shows the popup
        // centered while the service works.
        EhrRS_Dsg.Util.getInstance().verifySignatureIntegrity(verifyRequest,
                new EhrRpcWrapper(verifyRequest, new EhrPortalCallback(new XdsSignatureIntegrityVerification())));
    }

    /**
     * Called from an entry's button with the signed document and that entry's XAdES text and
     * base64 certificate.
     */
    public void verifyUnmodified(DocumentClientDto document, String xades, String base64x509Certificate){

        EhrXdsSignatureUnmodifiedVerificationReq verifyRequest = new EhrXdsSignatureUnmodifiedVerificationReq(document, xades, base64x509Certificate);
        EhrRS_Dsg.Util.getInstance().verifySignatureUnmodified(verifyRequest,
                new EhrRpcWrapper(verifyRequest, new EhrPortalCallback(new XdsSignatureUnmodifiedVerification())));
    }

    class XdsSignatureIntegrityVerification implements AsyncCallback<EhrXdsSignatureIntegrityVerificationRsp> {

        /**
         * Relies on verificationPopup already being assigned, which verifyIntegrity does just
         * before constructing this callback.
         */
        public XdsSignatureIntegrityVerification() {
            
            String title = "SIGNATURE VERIFICATION";
            verificationPopup.setHeaderTitle(title);
            verificationPopup.center();
            verificationPopup.show();
        }

        public void onFailure(Throwable caught) {

            // Failure shows the invalid message and icon, then removes the row 3 widget, which is
            // still the progress indicator.
            verificationPopup.setMessage("Integrity INVALID!", null, null, null);
            Grid icon = new Grid(1,1);
            icon.setStyleName("report-integrity-invalid");

            verificationPopup.setStatusIcon(icon);
            verificationPopup.getMainGrid().remove(verificationPopup.getMainGrid().getWidget(3, 0));
        }

        public void onSuccess(EhrXdsSignatureIntegrityVerificationRsp result) {

            // Success fills row 3 with the per-signature entries, replacing the progress
            // indicator, and sets the valid message and icon.
            List<EhrXdsSignatureVerification> verifications = result.getVerifications();
            verificationPopup.setSignatureVerification(verifications);
            verificationPopup.setMessage("Integrity valid!", null, null, null);

            Grid icon = new Grid(1,1);
            icon.setStyleName("report-integrity-valid");
            verificationPopup.setStatusIcon(icon);
        }
    }

    class XdsSignatureUnmodifiedVerification implements AsyncCallback<EhrXdsSignatureUnmodifiedVerificationRsp>{

        public XdsSignatureUnmodifiedVerification() {

        }

        /**
         * These callbacks replace only the message and status icon, leaving the list of signature
         * entries in place.
         */
        public void onFailure(Throwable caught) {

            verificationPopup.setMessage("Document INVALID!", null, null, null);
            Grid icon = new Grid(1,1);
            icon.setStyleName("report-signature-invalid");

            verificationPopup.setStatusIcon(icon);
        }

        public void onSuccess(EhrXdsSignatureUnmodifiedVerificationRsp result) {

            verificationPopup.setMessage("Document valid!", null, null, null);

            Grid icon = new Grid(1,1);
            icon.setStyleName("report-signature-valid");
            verificationPopup.setStatusIcon(icon);
        }
    }

    public class SpiritSignatureVerificationPopup extends SpiritBasePopup{

        private Grid iconWrapper = null;

        /**
         * The icon wrapper holds the given icon in row 0 and, once set, the centered status icon
         * in row 1.
         */
        public SpiritSignatureVerificationPopup(Grid icon) {
            super(true);
            init("1");

            iconWrapper = new Grid(2,1);
            iconWrapper.setWidget(0, 0, icon);
            iconWrapper.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_CENTER);

            getMessageGrid().setWidget(0, 0, iconWrapper);

            Grid progressWrapper = new Grid(1,1);
            progressWrapper.setWidth("100%");
            progressWrapper.setWidget(0, 0, new ProgressGrid("1"));
            progressWrapper.getCellFormatter().setHorizontalAlignment(0,0,HasHorizontalAlignment.ALIGN_CENTER);

            // Row 3 of the main grid holds the progress indicator until a result arrives; the
            // integrity callbacks depend on that position.
            getMainGrid().setWidget(3, 0, progressWrapper);
            
            Button close = new Button("close");
            close.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    hide();
                }
            });

            getButtonGrid().setWidget(0, 0, close);
        }

        public void setStatusIcon(Grid status){
            iconWrapper.setWidget(1,0,status);
        }
        public void setSignatureVerification(List<EhrXdsSignatureVerification> verifications){
            
            // The grid starts with no rows and grows by one per verification, so an empty list
            // still yields a grid that replaces the progress indicator.
            Grid verificationGrid = new Grid(0,0);

            for(final EhrXdsSignatureVerification verification : verifications){

                int rows = verificationGrid.getRowCount();
                verificationGrid.resize(rows+1, 1);
                verificationGrid.setWidget(rows, 0, getVerification(verification));
            }

            getMainGrid().setWidget(3, 0, verificationGrid);
        }
    }
    /**
     * Builds one signature entry: a 5 by 3 grid with labels in column 0 and values or links in
     * column 1, wrapped above the hidden XAdES text area in a 3 by 1 grid whose last row stays
     * empty.
     */
    private Grid getVerification(final EhrXdsSignatureVerification verification){

        Grid infoGrid = new Grid(5,3);

        Label labelPurposeOfUse = this.createBoldLabel("Purpose of use:");
        Label labelX500Principal = this.createBoldLabel("x500 Principal:");
        Label labelSignatureTime = this.createBoldLabel("Signature Time:");
        Label labelSignedDocument = this.createBoldLabel("Signed Document:");
        Label labelSignatureDocument = this.createBoldLabel("Signature Docment:");

        Label labelDataPurposeOfUse = this.createLabel(verification.getPurposeofUse());
        Label labelDataX500Principal = this.createLabel(verification.getX500Name());
        Label labelDataSignatureTime = this.createLabel(verification.getSigningTime());
        SpiritLinkLabel linkSignedDocument = new SpiritLinkLabel("Metadata");
        linkSignedDocument.addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                PortalMainPanel.getInstance().showReportDetail(null, verification.getSignedDocument(), false, null);
            }
        });

        final TextArea xadesDetail = new TextArea();
        xadesDetail.setVisible(false);
        // XMLParser.parse throws on text that is not well-formed XML, which would stop this entry
        // from being built.
        xadesDetail.setText(XMLParser.parse(verification.getXades()).toString());
        xadesDetail.setSize("100%", "200px");

        SpiritLinkLabel linkSignatureDocument = new SpiritLinkLabel("Metadata");
        linkSignatureDocument.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                PortalMainPanel.getInstance().showReportDetail(null, verification.getSignatureDocument(), false, null);
                // Clicking the signature link opens its metadata and toggles the XAdES text each
                // time.
                xadesDetail.setVisible(!xadesDetail.isVisible());
            }
        });

        Button validateSignature = new Button("verify unmodified");
        validateSignature.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Verifies the signed document against this entry's XAdES and certificate.
                verifyUnmodified(verification.getSignedDocument(), verification.getXades(), verification.getBase64x509Certificate());
            }
        });

        infoGrid.setWidget(0, 0, labelPurposeOfUse);
        infoGrid.setWidget(0, 1, labelDataPurposeOfUse);
        infoGrid.setWidget(1, 0, labelX500Principal);
        infoGrid.setWidget(1, 1, labelDataX500Principal);
        infoGrid.setWidget(2, 0, labelSignatureTime);
        infoGrid.setWidget(2, 1, labelDataSignatureTime);
        infoGrid.setWidget(3, 0, labelSignedDocument);
        infoGrid.setWidget(3, 1, linkSignedDocument);
        infoGrid.setWidget(4, 0, labelSignatureDocument);
        infoGrid.setWidget(4, 1, linkSignatureDocument);

        // The button appears only when the entry carries a certificate, since verifyUnmodified
        // sends it.
        if(verification.getBase64x509Certificate()!= null)
            infoGrid.setWidget(4, 2, validateSignature);


        infoGrid.setWidth("100%");
        // Only row 0 gets widths; in a table they set the width of columns 0 and 2 for every row.
        infoGrid.getCellFormatter().setWidth(0, 0, "200");
        infoGrid.getCellFormatter().setWidth(0, 2, "200");

        Grid g = new Grid(3,1);
        g.setWidget(0, 0, infoGrid);
        g.setWidget(1, 0, xadesDetail);

        return g;
    }

    /**
     * Returns a new label with the bold normal style.
     */
    private Label createBoldLabel(String text){
        Label label = new Label(text);
        label.setStyleName("label_normal_bold");
        return label;
    }
    /**
     * Returns a new label with the normal style.
     */
    private Label createLabel(String text){
        Label label = new Label(text);
        label.setStyleName("label_normal");
        return label;
    }
}
