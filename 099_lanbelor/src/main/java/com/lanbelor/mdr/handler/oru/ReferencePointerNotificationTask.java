package com.lanbelor.mdr.handler.oru;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.exception.SException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.common.MDRTask;
import com.lanbelor.mdr.common.TransactionCreationContext;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 *
 * Sends an HL7 v2 reference pointer notification and records its audit attributes.
 *
 */
public class ReferencePointerNotificationTask extends MDRTask {

    /**
     * Prefix of the audit attribute keys written by this task.
     */
    public static final String AUDIT_KEY_PREFIX = "ADM_ORU_";
    private HL7V2Client hl7v2Client;
    private XdsDoc doc;
    private Message msg;
    private DocumentStatus status;
    private String userId;

    /**
     * Constructor
     *
     * @param transactionContext Required.  The transaction creation context for this MDR task.
     * @param auditHandler      optional. The Audit Handler to send auditing to
     * @param hl7v2Client  The client used to send the message
     * @param doc       Required.  The original XdsDoc to notify for
     * @param msg       The HL7 v2 message to send
     * @param userId    The user id to audit
     * @param status    The document status to audit
     */
    public ReferencePointerNotificationTask(TransactionCreationContext transactionContext, SusiHandler auditHandler, HL7V2Client hl7v2Client, XdsDoc doc,  Message msg, String userId, DocumentStatus status) {
        super(transactionContext, auditHandler);
        this.hl7v2Client = hl7v2Client;
        this.doc = doc;
        this.msg = msg;
        this.userId = userId;
        this.status = status;
    }
    /**
     * Sends the message and sets the audit attributes, whether sending succeeded or not.
     *
     * @param trans An {@link XdsTransactionInstance} for the given task.
     */
    @Override
    protected void execute(final  XdsTransactionInstance trans) throws Exception {
        // Holds the send failure, if any, so the finally block can audit the outcome of this
        // attempt.
        Exception error = null;
        // Only SException is handled here; any other exception is recorded for the audit in the
        // finally block and then propagates.
        try {
            PipeParser parser = new PipeParser();
            String content = parser.encode(msg);
            hl7v2Client.send(
                    trans.stl(),
                    content,
                    true);
        } catch (SException e) {
            error = e;
            trans.stl().error("An error happened when sending the message!", e);
        } catch (Exception e) {
            error = e;
            throw e;
        } finally {
            /* Audit */
            String errorMessage = null;
            if (error != null) {
                if (error instanceof SException) {
                    errorMessage = ((SException) error).getInfo().getText();
                } else {
                    errorMessage = error.getMessage();
                }
            }
             trans.stl().info(CommandUtils.currentTime() + ": Setting Audits Attributes");
            // Audit attributes are written whether sending succeeded or failed, into the
            // transaction's cached objects.
            setAuditAttributes(doc, msg, status, userId, error == null, errorMessage, trans.data().cachedObjects());

        }
    }
    @Override
    protected String getAuditKeyPrefix() {
        return AUDIT_KEY_PREFIX;
    }
    /**
     * Requires doc and data and throws IllegalArgumentException otherwise. PATIENT_ID, REF_PNT and
     * EVENT_OUTCOME_INDICATOR are written on every call. Every other key is written only when its
     * source value is present, so a key left over from earlier data is not cleared.
     */
    private static void setAuditAttributes(XdsDoc doc, Message msg, DocumentStatus status, String userId, boolean success, String errorMessage,
                                           Map<String, Object> data) throws SException, HL7Exception {
        if (doc == null || data == null) {
            throw new IllegalArgumentException("document and data should NOT be null!");
        } else {
            if (userId != null) {
                data.put(AUDIT_KEY_PREFIX + "USER_ID", userId);
            }
            XdsValueStringList institutions = (XdsValueStringList) XdsDoc.T_AuthorInstitution.read(doc, false);
            // Only the first author institution is audited.
            if (institutions != null && institutions.value() != null && ((List<String>)institutions.value()).size() > 0) {
                data.put(AUDIT_KEY_PREFIX + "AUTHOR_INSTITUTION", ((List<String>) institutions.value()).get(0));
            }
            // The stored patient id may carry XML escapes, for example "&amp;" for "&", so it is
            // unescaped before auditing.
            data.put(AUDIT_KEY_PREFIX + "PATIENT_ID", StringEscapeUtils.unescapeXml((String) XdsDoc.T_PatId.read(doc, true).value()));
            if (status != null) {
                data.put(AUDIT_KEY_PREFIX + "ACTION", status.code);
            }
            data.put(AUDIT_KEY_PREFIX + "REF_PNT", XdsDoc.T_UniqueID.read(doc, true).value());
            XdsValueClassification typeCode = (XdsValueClassification) XdsDoc.T_TypeCode.read(doc, false);
            if (typeCode != null && typeCode.getValue() != null) {
                data.put(AUDIT_KEY_PREFIX + "TYPE_CODE", typeCode.getValue());
            }
            if (msg != null) {
                SegmentFinder finder = new SegmentFinder(msg);
                Segment msh = finder.findSegment("MSH", 0);
                Segment pid = finder.findSegment("PID", 0);
                Segment pv1 = finder.findSegment("PV1", 0);

                // In HL7 v2 these are MSH-6 Receiving Facility, MSH-10 Message Control ID, PID-3
                // Patient Identifier List and PV1-5 Preadmit Number. Each is read as the first
                // repetition, component and subcomponent.
                data.put(AUDIT_KEY_PREFIX + "DEST_ID", Terser.get(msh, 6, 0, 1, 1));
                data.put(AUDIT_KEY_PREFIX + "MSG_ID", Terser.get(msh, 10, 0, 1, 1));
                data.put(AUDIT_KEY_PREFIX + "PAT_ID", Terser.get(pid, 3, 0, 1, 1));
                data.put(AUDIT_KEY_PREFIX + "ENCOUNTER_ID", Terser.get(pv1, 5, 0, 1, 1));
            }
            // "0" is recorded when the message was sent, "2" when it was not.
            data.put(AUDIT_KEY_PREFIX + "EVENT_OUTCOME_INDICATOR", success ? "0" : "2");
            if (errorMessage != null) {
                data.put(AUDIT_KEY_PREFIX + "ERROR_MSG", errorMessage);
            }
        }
    }
}
