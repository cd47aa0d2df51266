/*
 * Answers an ArchiveLink info request by looking up the document's metadata in the XDS registry
 * and returning it as ArchiveLink headers plus a single-part multipart body that carries no
 * document content. By the time processRequest runs, the base class has checked docId and contRep,
 * resolved the repository details and cached an assertion on the transaction. The same creation
 * date, time and status values are written both as response headers and as component header lines
 * inside the multipart part.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletResponse;

public class ArchiveLinkDocumentInfoHandler extends ArchiveLinkDocumentHandler {

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }
    
    @Override
    protected HandlerTerminationCondition processRequest(SusiHttpTransactionInstance trans, String docId,
        ContentRepositoryDetails contentRep, STLSoap stl) throws Exception {
        stl.info(CommandUtils.currentTime() + ": Fetching Document from XDS"); //$NON-NLS-1$

        // The lookup goes to the registry endpoint, not the repository, and passes assertion
        // elements built for that endpoint from the transaction, on which the base class cached
        // the assertion container before calling this method.
        DocumentItem doc = new DocumentConsumer(contentRep.getRegistryEndpoint()).queryForUniqueId(docId,
            stl, SusiSoapSecurityTransaction.assertionElements4WSE(contentRep.getRegistryEndpoint(), trans));

        stl.info(CommandUtils.currentTime() + ": Creating HTTP Response"); //$NON-NLS-1$
        HttpServletResponse response = trans.data().httpRsp();
        Calendar creationTimeCalendar = doc.getCreationTimeCalendar();
        // Going through the Instant and the calendar's own zone keeps the wall-clock time of the
        // calendar's time zone instead of the server's default zone.
        LocalDateTime creationTime = LocalDateTime.ofInstant(creationTimeCalendar.toInstant(),
            creationTimeCalendar.getTimeZone().toZoneId());
        String creationDateValue = creationTime.format(DATE_FORMATTER);
        // Truncating drops the fraction, so ISO_LOCAL_TIME prints only hours, minutes and seconds;
        // for example 10:15:30.250 becomes 10:15:30.
        String creationTimeValue = creationTime.truncatedTo(ChronoUnit.SECONDS).format(TIME_FORMATTER);
        // for the time being we use creation date/time also as last update date/time
        String lastUpdateDate = creationDateValue;
        String lastUpdateTime = creationTimeValue;

        // A null or unmapped XDS status comes back as "offline".
        String documentStatus = mapDocumentStatus(doc.getDocumentStatus());
        response.addHeader("X-dateC", creationDateValue); //$NON-NLS-1$ 
        response.addHeader("X-timeC", creationTimeValue); //$NON-NLS-1$ 
        response.addHeader("X-dateM", lastUpdateDate); //$NON-NLS-1$
        response.addHeader("X-timeM", lastUpdateTime); //$NON-NLS-1$
        // The count is fixed at one because exactly one part is written to the body below.
        response.addHeader("X-numberComps", "1"); //$NON-NLS-1$  //$NON-NLS-2$

        // The boundary only has to separate parts, so the millisecond clock value is appended to
        // make it unlikely to occur inside the part's header lines.
        String boundary = "Boundary-" + System.currentTimeMillis(); //$NON-NLS-1$
        response.setContentType("multipart/form-data; boundary=" + boundary); //$NON-NLS-1$

        response.addHeader("X-docId", docId); //$NON-NLS-1$
        response.addHeader("X-docStatus", documentStatus); //$NON-NLS-1$
        response.addHeader("X-pVersion", contentRep.getVersion()); //$NON-NLS-1$

        Map<String, String> contentValues = new LinkedHashMap<>();
        contentValues.put("Content-Type", doc.getMimeType().getMimeType()); //$NON-NLS-1$ 
        // The part has no body, so its length is 0; the document's real size goes into
        // X-Content-Length, taken from the registry entry.
        contentValues.put("Content-Length", "0"); //$NON-NLS-1$  //$NON-NLS-2$
        contentValues.put("X-compId", doc.getName()); //$NON-NLS-1$
        contentValues.put("X-Content-Length", doc.getSize().toString()); //$NON-NLS-1$
        contentValues.put("X-compDateC", creationDateValue); //$NON-NLS-1$
        contentValues.put("X-compTimeC", creationTimeValue); //$NON-NLS-1$
        contentValues.put("X-compDateM", lastUpdateDate); //$NON-NLS-1$
        contentValues.put("X-compTimeM", lastUpdateTime); //$NON-NLS-1$
        contentValues.put("X-compStatus", documentStatus); //$NON-NLS-1$
        contentValues.put("X-pVersion", contentRep.getVersion()); //$NON-NLS-1$

        // A LinkedHashMap keeps the header lines in insertion order. Lines are joined with
        // CRLF, matching println on the servlet stream, which ends each call with CRLF.
        String content = contentValues.entrySet().stream().map(x -> x.getKey() + ": " + x.getValue()) //$NON-NLS-1$
            .collect(Collectors.joining("\r\n")); //$NON-NLS-1$

        ServletOutputStream outputStream = response.getOutputStream();
        // The body is the opening boundary, the header lines, one empty line that ends the part
        // headers with an empty body, and the closing boundary with its trailing "--".
        outputStream.println("--" + boundary); //$NON-NLS-1$
        outputStream.println(content);
        outputStream.println();
        outputStream.println("--" + boundary + "--"); //$NON-NLS-1$ //$NON-NLS-2$
        outputStream.flush();

        return HandlerTerminationCondition.CONTINUE;
    }

    @Override
    protected RequestMethod getSupportedMethod() {
        // Binds this handler to the info method; the base class rejects requests naming any other
        // method.
        return RequestMethod.INFO;
    }

    @Override
    protected SusiHttpClient.HttpMethod getSupportedVerb() {
        // Used by the base class as the default allowed verb when no supportedVerbs attribute is
        // configured.
        return SusiHttpClient.HttpMethod.GET;
    }

}
