package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * The archive link exception info extension, expanded by the http status code
 * that is needed for archive link requests
 */
public class SExceptionInfoArchiveLink extends SExceptionInfo {
  /** The ArchiveLink Internal Error. */
  public static final SExceptionInfoArchiveLink ARLI_INTERNALERROR = new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink internal error.", "arli-1",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  /** The unsupported request error. */
  public static final SExceptionInfoArchiveLink ARLI_UNSUPPORTED_REQUEST = new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink unsupported Request", "arli-2",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 501);
  /** The Error, no document Id provided. */
  public static final SExceptionInfoArchiveLink ARLI_MISSING_DOCID = new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink missing DocId", "arli-3",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  /** The missing contRep. */
  public static final SExceptionInfoArchiveLink ARLI_MISSING_CONTENTREP = new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink missing contRep", "arli-4",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  /** The no mapping found for content rep. */
  public static final SExceptionInfoArchiveLink ARLI_NO_MAPPING_FOR_CONTENTREP = new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink No Mapping for contRep", "arli-5",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  /** The no document found for docId. */
  public static final SExceptionInfoArchiveLink ARLI_NO_DOCUMENT_FOUND = new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink No Document Found", "arli-6",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 404);
  /** The no XDS-ID found. */
  public static final SExceptionInfoArchiveLink ARLI_NO_XDS_ID_FOUND = new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink No XDS-ID Document Found", "arli-7",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  /** The unable to create XDS document submission error. */
  public static final SExceptionInfoArchiveLink ARLI_UNABLE_TO_CREATE_XDS_SUBMISSION = new SExceptionInfoArchiveLink(STLLevel.ERROR, "Unable to create XDS Submission", "arli-8",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  /** The unable to send document error. */
  public static final SExceptionInfoArchiveLink ARLI_UNABLE_TO_SUBMIT_DOCUMENT = new SExceptionInfoArchiveLink(STLLevel.ERROR, "Unable to send XDS Submission", "arli-9",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  /** The unable to find patient. */
  public static final SExceptionInfoArchiveLink ARLI_UNABLE_TO_FIND_PATIENT = new SExceptionInfoArchiveLink(STLLevel.ERROR, "Unable to find Patient", "arli-10",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 500);
  
  /** The unsupported result format. Occurs when a format is requested, that does not exist. */
  public static final SExceptionInfoArchiveLink ARLI_UNSUPPORTED_RESULT_FORMAT = new SExceptionInfoArchiveLink(STLLevel.ERROR, "Unsuppored Result Format", "arli-11",
      ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 400);
  
  /** The Error, more than one Document was found, this is not supported by Archive Link */
  public static final SExceptionInfoArchiveLink ARLI_MORE_THAN_ONE_DOCUMENT_FOUND =   new SExceptionInfoArchiveLink(STLLevel.ERROR, "ArchiveLink MORE Than ONE Document Found", "arli-12",
          ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 409);
  /** The Error, provided document exists */
  public static final SExceptionInfoArchiveLink ARLI_PROVIDED_DOCUMENT_EXISTS =  new SExceptionInfoArchiveLink(STLLevel.ERROR, "One Document with the same Identifier exists!", "arli-13",
          ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES, 409);
  
  
  
  /** The http status code. */
  private int httpStatusCode = 500;

  /**
   * Instantiates a new constructor.
   *
   * @param stlLevel
   *          the log level
   * @param message
   *          the exception message to handle
   * @param code
   *          the error code
   * @param fault
   *          if its a client or a server fault
   * @param returnable
   *          if the exception is externally returnable
   * @param protocolSpecific
   *          if the error is specific for this protocol
   * @param httpStatusCode
   *          the http status code
   */
  protected SExceptionInfoArchiveLink(STLLevel stlLevel, String message, String code, ClientServerFault fault, ExternalReturnable returnable,
      ProtocolSpecificError protocolSpecific, int httpStatusCode) {
    // Every instance shares the ArchiveLink prefix. The constants above use codes arli-1 to
    // arli-13, and each code is paired with the message and status code passed in alongside it.
    super(stlLevel, message, ExceptionPrefix.ArchiveLink, code, fault, returnable, protocolSpecific);
    // The constructor always overwrites the field's initial value of 500, so an instance carries
    // exactly the status code passed in.
    this.httpStatusCode = httpStatusCode;
  }

  /**
   * Gets the http status code.
   *
   * @return the http status code
   */
  public int getHttpStatusCode() {
    // Status codes set above: 404 for no document found, 409 for more than one document or an
    // existing identifier, 400 for an unsupported result format, 501 for an unsupported request,
    // and 500 for every other constant.
    return this.httpStatusCode;
  }
}
