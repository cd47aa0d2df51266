/*
 * Sends audit events for one finished mass-scan order: it first writes reporting attributes onto
 * the transaction data through the inherited setReportingAttributes, then walks the configured
 * audit handlers in list order. Each handler is filtered by its onError flag and by its
 * contentType list against the kind of order (metafile when there is no order, otherwise DICOM or
 * XDS). A handler that passes both filters stores an outcome code in the transaction cache and
 * then runs on the shared transaction. Both the attribute step and each handler call go through
 * MassScanUtils.executeConsumer with their own error info.
 */
package com.lanbelor.mdr.handler.massscan;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.mdr.handler.massscan.configuration.SubmissionType;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.handler.SusiAuditHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 *  Sends possibly needed Audits
 */

public class AuditSender extends ReportingCommand {

  /**
   * Handlers whose singleton execution class is cast to SusiAuditHandler; when null, sendAudits
   * does nothing.
   */
  private List<SusiHandler> auditHandlers;

  /**
   * Fallback audit values passed on to setReportingAttributes.
   */
  private Hashtable<String, String> defaultAuditValues;

  public AuditSender(String metafilePath, List<SusiHandler> auditHandlers, Hashtable<String, String> defaultAuditValues, String[] csvHeader) {
    // The superclass takes the CSV header first and the metafile path second, the reverse of this
    // constructor's order.
    super(csvHeader, metafilePath);
    this.auditHandlers = auditHandlers;
    this.defaultAuditValues = defaultAuditValues;
  }

  /**
   * @param transaction the transaction
   * @param order the Mass Scan order
   * @param success the success of the transaction
   * @param errorMsg the error message
   * @param stl the STL instance
   * @throws Exception any exception stopping the process.
   */
  public void sendAudits(SusiTransactionInstance transaction, MassScanOrder order, boolean success, String errorMsg, STL stl) throws Exception {
    // With no handler list or no transaction nothing is logged or sent, so callers get no error in
    // that case.
    if (this.auditHandlers != null && transaction != null) {
      stl.info(CommandUtils.currentTime() + ": Creating and Sending Audits, " + this.auditHandlers.size() + " Audit Creators found!");
      stl.info(CommandUtils.currentTime() + ": Setting the Audit attributes");
      MassScanUtils.executeConsumer(item -> {
        MassScanOrder currentOrder = (MassScanOrder) item;
        this.setReportingAttributes(transaction.data(), currentOrder, this.defaultAuditValues, success, errorMsg);
      }, order, SExceptionInfoMassScan.MSC_UNABLE_TO_CREATE_AUDIT, "The audit could not be created.");
      stl.info(CommandUtils.currentTime() + ": The Audit attributes set successfully");
      stl.info(CommandUtils.currentTime() + ": Calling the Audit creators");
      for (SusiHandler instance : this.auditHandlers) {
        // On a failed order every handler runs; on success, handlers flagged onError=true are
        // skipped.
        if (success && instance.getAttrValBool("onError", false)) {
          stl.info(CommandUtils.currentTime() + ": " + instance.getKey() + " is configured to be send only on error, do nothing!");
          continue;
        }
        // The default contentType is "DICOM,XDS", giving {DICOM, XDS}; each comma-separated part
        // must match a SubmissionType name exactly, because valueOf rejects any other text,
        // including names with spaces around them.
        Set<SubmissionType> types = Stream.of(instance.getAttrVal("contentType", SubmissionType.DICOM.name() + "," + SubmissionType.XDS.name())
            .split(",")).map(SubmissionType::valueOf).collect(Collectors.toSet());
        stl.info(CommandUtils.currentTime() + ": Audit Handler have the following Types: " + types);
        // Example: with the default {DICOM, XDS} and a null order the handler is skipped, since
        // only METAFILE covers a missing order; a non-DICOM order needs XDS.
        boolean processable = order == null && types.contains(SubmissionType.METAFILE)
            || (order != null) && order.isDicom() && types.contains(SubmissionType.DICOM)
            || (order != null) && !order.isDicom() && types.contains(SubmissionType.XDS);
        if (!processable) {
          stl.info(CommandUtils.currentTime() + ": The Audit handler," + instance.getKey() + ", can NOT be used with Order: " + order);
          continue;
        }
        MassScanUtils.executeConsumer(item -> {
          SusiHandler handler = (SusiHandler) item;
          stl.info(CommandUtils.currentTime() + ": Audit Handler defined, sending Audits...");
          SusiAuditHandler callBack = (SusiAuditHandler) handler.getSingletonExecutionClass();
          stl.info(CommandUtils.currentTime() + ": Audit Sender created");
          stl.info(CommandUtils.currentTime() + ": Setting the Event Outcome");
          // The outcome code is cached before execute so the handler can read it while building
          // its audit; success uses the handler's success code, any failure uses its minor-failure
          // code.
          transaction.data().storeCachedObject("ADM_MASS_SCAN_EVENT_OUTCOME_INDICATOR",
              success ? callBack.successOutcome().code() : callBack.minorFailureOutcome().code());
          stl.info(CommandUtils.currentTime() + ": Sending Audits...");
          callBack.execute(transaction);
          stl.info(CommandUtils.currentTime() + ": Audits sent successfully");
        }, instance, SExceptionInfoMassScan.MSC_UNABLE_TO_SEND_AUDIT, "The audit could not be sent.");
      }
      stl.info(CommandUtils.currentTime() + ": All creators have been called!");
    }
  }

}
