package com.lanbelor.cdd.audit;

import com.lanbelor.config.interfaces.WSE;

import java.util.List;

/**
 * Holds the values for one CDD audit. Each constructor fills a different set of fields, and any
 * field not set stays null.
 */
public class AuditParameter
{
   private WSE destination = null;
   private String patientId = null;
   private String subSetId = null;
   private String documentId = null;
   private String transactionId = null;
   private String messageId = null;
   private String gdaOID = null;
   private String homeCommunityId = null;
   /**
    * A non-null error marks the audited transaction as failed; its message is written into the
    * audit instead of the success text.
    */
   private Exception error = null;  // catched exception
   private String sourceId = null;
   private String sourceTypeDisplay = null;
   
   /**
    * These lists are read only when the matching single id (documentId or subSetId) is null;
    * associationUniqueIDs is always added when it is non-null.
    */
   private List<String> documentUniqueIDs = null;
   private List<String> submissionSetUniqueIDs = null;
   private List<String> associationUniqueIDs = null;
   
   /**
    * Sets only the source fields. Call setDestination before sending, because CDDAudit
    * dereferences the destination and would throw a NullPointerException without it.
    */
   public AuditParameter(String sourceId, String sourceTypeDisplay)
   {
      this.sourceId = sourceId;
      this.sourceTypeDisplay = sourceTypeDisplay;
   }
   
   /**
    * sourceId and sourceTypeDisplay stay null here and have no setters, so an audit built from
    * this constructor sends null source id and source display values.
    */
   public AuditParameter(WSE destination, String patientId, String subSetId, String documentId,
                         String transactionId, String messageId, String gdaOID, String homeCommunityId,
                         Exception error)
   {
      this.destination   = destination;
      this.patientId     = patientId;
      this.subSetId      = subSetId;
      this.documentId    = documentId;
      this.transactionId = transactionId;
      this.messageId     = messageId;
      this.gdaOID        = gdaOID;
      this.homeCommunityId = homeCommunityId;
      this.error         = error;
   }
   
   /**
    * @return the destination
    */
   public WSE getDestination()
   {
      return destination;
   }
   /**
    * @param destination the destination to set
    */
   public void setDestination(WSE destination)
   {
      this.destination = destination;
   }
   /**
    * @return the patientId
    */
   public String getPatientId()
   {
      return patientId;
   }
   /**
    * @param patientId the patientId to set
    */
   public void setPatientId(String patientId)
   {
      this.patientId = patientId;
   }
   /**
    * @return the subSetId
    */
   public String getSubSetId()
   {
      return subSetId;
   }
   /**
    * @param subSetId the subSetId to set
    */
   public void setSubSetId(String subSetId)
   {
      this.subSetId = subSetId;
   }
   /**
    * @return the error
    */
   public Exception getError()
   {
      return error;
   }
   /**
    * @param error the error to set
    */
   public void setError(Exception error)
   {
      this.error = error;
   }
   /**
    * @return the docId
    */
   public String getDocumentId()
   {
      return documentId;
   }
   /**
    * @param docId the docId to set
    */
   public void setDocumentId(String docId)
   {
      this.documentId = docId;
   }
   /**
    * @return the gdaOID
    */
   public String getGdaOID()
   {
      return gdaOID;
   }
   /**
    * @param gdaOID the gdaOID to set
    */
   public void setGdaOID(String gdaOID)
   {
      this.gdaOID = gdaOID;
   }
   /**
    * @return the transactionId
    */
   public String getTransactionId()
   {
      return transactionId;
   }
   /**
    * @param transactionId the transactionId to set
    */
   public void setTransactionId(String transactionId)
   {
      this.transactionId = transactionId;
   }
   /**
    * @return the messageId
    */
   public String getMessageId()
   {
      return messageId;
   }
   /**
    * @param messageId the messageId to set
    */
   public void setMessageId(String messageId)
   {
      this.messageId = messageId;
   }
   
   public String getHomeCommunityId()
   {
      return homeCommunityId;
   }
   
   public void setHomeCommunityId(String homeCommunityId)
   {
      this.homeCommunityId = homeCommunityId;
   }

   /**
    * @return the sourceId
    */
   public String getSourceId()
   {
      return sourceId;
   }

   /**
    * @return the sourceTypeDisplay
    */
   public String getSourceTypeDisplay()
   {
      return sourceTypeDisplay;
   }

   /**
    * @return the documentUniqueIDs
    */
   public List<String> getDocumentUniqueIDs()
   {
      return documentUniqueIDs;
   }

   /**
    * @param documentUniqueIDs the documentUniqueIDs to set
    */
   public void setDocumentUniqueIDs(List<String> documentUniqueIDs)
   {
      // Stores the caller's list reference as given, so later changes to that list show up in the
      // audit.
      this.documentUniqueIDs = documentUniqueIDs;
   }

   /**
    * @return the submissionSetUniqueIDs
    */
   public List<String> getSubmissionSetUniqueIDs()
   {
      return submissionSetUniqueIDs;
   }

   /**
    * @param submissionSetUniqueIDs the submissionSetUniqueIDs to set
    */
   public void setSubmissionSetUniqueIDs(List<String> submissionSetUniqueIDs)
   {
      this.submissionSetUniqueIDs = submissionSetUniqueIDs;
   }

   /**
    * @return the associationUniqueIDs
    */
   public List<String> getAssociationUniqueIDs()
   {
      return associationUniqueIDs;
   }

   /**
    * @param associationUniqueIDs the associationUniqueIDs to set
    */
   public void setAssociationUniqueIDs(List<String> associationUniqueIDs)
   {
      this.associationUniqueIDs = associationUniqueIDs;
   }
   
}
