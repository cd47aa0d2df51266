/*
 * Declares the fixed set of error descriptors for reference pointer notification failures. Every
 * constant is logged at error level and is marked as a server fault, externally returnable and
 * protocol specific. The constants differ from one another only in their text and their refn:
 * code.
 */
package com.lanbelor.mdr.handler.oru;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Defines the exception infos for reference pointer notification errors.
 */
public class SExceptionInfoReferenceNotification extends SExceptionInfo {
    /**
     * Each code string starts with "refn:", matching the REFN prefix that the constructor always
     * supplies.
     */
    public static final SExceptionInfoReferenceNotification REFN_INTERNALERROR =
            new SExceptionInfoReferenceNotification(STLLevel.ERROR,
                                                    "REFN internal error.", "refn:InternalError", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);

    public static final SExceptionInfoReferenceNotification REFN_UUID_QUERY_FAILED =
            new SExceptionInfoReferenceNotification(STLLevel.ERROR,
                    "Unable to query Document by UUID.", "refn:UUIDQueryFailed", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);

    public static final SExceptionInfoReferenceNotification REFN_UUID_NOT_FOUND =
            new SExceptionInfoReferenceNotification(STLLevel.ERROR,
                    "UUID Not Found in the Registry.", "refn:UUIDNotFound", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);

    public static final SExceptionInfoReferenceNotification REFN_UUID_NUMBER_MISMATCH =
            new SExceptionInfoReferenceNotification(STLLevel.ERROR,
                    "UUID Number Mismatch with the Registry.", "refn:UUIDNumberMismatch", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);

    public static final SExceptionInfoReferenceNotification REFN_UNABLE_TO_QUEUE_NOTIFICATION =
            new SExceptionInfoReferenceNotification(STLLevel.ERROR,
                    "Unable to queue Notification.", "refn:UnableToQueueNotification", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);

    public static final SExceptionInfoReferenceNotification REFN_UNABLE_TO_CREATE_AUDIT =
            new SExceptionInfoReferenceNotification(STLLevel.ERROR,
                    "Unable to create Audit.", "refn:UnableToCreateAudit", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);

    public static final SExceptionInfoReferenceNotification REFN_UNABLE_TO_SEND_NOTIFICATION =
            new SExceptionInfoReferenceNotification(STLLevel.ERROR,
                    "Unable to send Notification.", "refn:UnableToSendNotification", ClientServerFault.SERVER, ExternalReturnable.YES, ProtocolSpecificError.YES);

    /**
     * The constructor is protected, so instances come only from these constants or from
     * subclasses. The prefix is fixed to ExceptionPrefix.REFN, which is why callers pass none.
     */
    protected SExceptionInfoReferenceNotification(STLLevel level, String text, String code, ClientServerFault clientServer, ExternalReturnable externReturnable, ProtocolSpecificError protSpecific) {
        super(level, text,  ExceptionPrefix.REFN, code, clientServer, externReturnable, protSpecific);
    }

}
