/*
 * Turns one archive search result element into a DocumentMetadata by reading its document,
 * keyword, patient, visit and organizational-unit children through XMLUtils. The two public
 * extractors both call the private extractDocumentMetadata for the shared fields. They then add
 * file details: the id, name and media type of a generic file, or the instance UID of a DICOM
 * study. Any exception raised during extraction is caught and returned inside a fresh
 * DocumentMetadata that holds only the file id and the exception, so callers must check for a
 * stored exception. convertDate formats a Calendar as a compact UTC timestamp.
 */
package com.lanbelor.archive.client.extractor;

import com.lanbelor.archive.client.DocumentMetadata;
import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.generalpurpose.utils.hl7.datetime.DataTypeException;

import java.text.ParseException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;

public class DocumentExtractor
{
   /**
    * These three names are compared exactly, including case, against each keyword's fieldTypeName.
    */
   private static final String DOCUMENT_TYPE_KEYWORD = "DokumentTyp";
   private static final String DOCUMENT_SECTOR_KEYWORD = "DokumentBereich";
   private static final String DOCUMENT_TITLE_KEYWORD = "DokumentBetreff";
   
   /**
    * Always prints in UTC whatever the calendar's zone. For example, 14:30:05 at offset +01:00
    * gives a time part of 133005.
    */
   private static final DateTimeFormatter XDS_DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.of("UTC"));

   public static DocumentMetadata extractGenericDocumentMetadata(Element result, Element genericFile) throws ParseException, DataTypeException
   {
      DocumentMetadata ret = null;

      // A null result gives null rather than empty metadata.
      if (result != null)
      {
         try
         {
            ret = DocumentExtractor.extractDocumentMetadata(result);

            if (genericFile != null)
            {

               String extension = XMLUtils.extractElementContent(genericFile, "extension");
               if (extension != null)
               {
                  // The leading dot is removed, so ".pdf" and "pdf" both give "pdf".
                  if (extension.startsWith("."))
                  {
                     extension = extension.substring(1);
                  }
                  String mimeType = XMLUtils.extractElementContent(genericFile, "mimeType");
                  String fileName = XMLUtils.extractElementContent(genericFile, "fileName");
                  // The media type is built as mimeType + "/" + extension. For example,
                  // "application" and "pdf" give "application/pdf".
                  ret.setMimeType(mimeType + "/" + extension);
                  // "report" with "pdf" gives "report.pdf". The media type and the path are set
                  // only when an extension element was found.
                  ret.setFilePath(fileName + "." + extension);
               }

               // The file id is set whether or not an extension was present.
               ret.setFileId(XMLUtils.extractElementContent(genericFile, "id"));
            }
         }
         catch (Exception e)
         {
            // On any failure, including an unparsable date, all fields read so far are dropped.
            // The new metadata keeps only the re-read file id and the exception.
            ret = new DocumentMetadata();
            if (genericFile != null)
            {
               ret.setFileId(XMLUtils.extractElementContent(genericFile, "id"));
            }

            ret.setException(e);
         }
      }

      return ret;
   }

   public static DocumentMetadata extractStudyDocumentMetadata(Element result) throws ParseException, DataTypeException
   {
      DocumentMetadata ret = null;

      if (result != null)
      {
         // The study is looked up before the try so that the catch block can still recover its
         // UID.
         Element study = XMLUtils.getFirstChildElement(result, "dicomStudy");
         try
         {
            ret = DocumentExtractor.extractDocumentMetadata(result);

            if (study != null)
            {

               // When a study is present, the DICOM media type is used and the study instance UID
               // serves as both file id and file path.
               ret.setMimeType("application/dicom");
               ret.setFileId(XMLUtils.extractElementContent(study, "studyInstanceUid"));
               ret.setFilePath(ret.getFileId());
            }
         }
         catch (Exception e)
         {
            ret = new DocumentMetadata();
            if (study != null)
            {
               ret.setFileId(XMLUtils.extractElementContent(study, "studyInstanceUid"));
            }

            ret.setException(e);
         }
      }

      return ret;
   }

   private static DocumentMetadata extractDocumentMetadata(Element result) throws ParseException
   {
      DocumentMetadata ret = null;

      if (result != null)
      {
         // Missing sections are skipped, and their fields stay unset.
         ret = new DocumentMetadata();

         // extract document
         Element document = XMLUtils.getFirstChildElement(result, "document");
         if (document != null)
         {
            ret.setDocumentDescription(XMLUtils.extractElementContent(document, "description"));
            // A date that fails to parse throws out of this method into the catch block of the
            // public caller.
            ret.setDocumentCreationDate(ConversionUtils.parseDate(XMLUtils.extractElementContent(document, "documentCreatedWhen")));
            ret.setDocumentInsertionDate(ConversionUtils.parseDate(XMLUtils.extractElementContent(document, "insertionDate")));
            ret.setReferencePointer(XMLUtils.extractElementContent(document, "referencePointer"));
         }

         // extract keywords
         List<Element> keywords = XMLUtils.getChildElements(result, "keywordInformations");
         if (keywords != null)
         {
            for (Element keyword : keywords)
            {
               String field = XMLUtils.extractElementContent(keyword, "fieldTypeName");
               String value = XMLUtils.extractElementContent(keyword, "keywordPath");

               // Only entries that have both a field name and a value count. Unknown field names
               // are ignored, and a repeated field overwrites the earlier one, so the last
               // occurrence wins.
               if ((field != null) && (value != null))
               {
                  if (DOCUMENT_TYPE_KEYWORD.equals(field))
                  {
                     ret.setDocumentType(value);
                     continue;
                  }

                  if (DOCUMENT_SECTOR_KEYWORD.equals(field))
                  {
                     ret.setDocumentSector(value);
                     continue;
                  }

                  if (DOCUMENT_TITLE_KEYWORD.equals(field))
                  {
                     ret.setDocumentTitle(value);
                     continue;
                  }
               }
            }
         }

         // extract patient
         Element patient = XMLUtils.getFirstChildElement(result, "patient");
         if (patient != null)
         {
            ret.setPatientId(XMLUtils.extractElementContent(patient, "patientId"));
            // The alternatePatientId content is stored through setSvnr.
            ret.setSvnr(XMLUtils.extractElementContent(patient, "alternatePatientId"));
            ret.setPatientBirthTime(ConversionUtils.parseDate(XMLUtils.extractElementContent(patient, "birthDate")));
            ret.setPatientFamilyName(XMLUtils.extractElementContent(patient, "lastName"));
            ret.setPatientGivenName(XMLUtils.extractElementContent(patient, "firstName"));
            ret.setPatientBirthName(XMLUtils.extractElementContent(patient, "mothersMaidenName"));
            ret.setPatientGender(XMLUtils.extractElementContent(patient, "sex"));
         }

         // extract visit
         Element visit = XMLUtils.getFirstChildElement(result, "visit");
         if (visit != null)
         {
            ret.setVisitId(XMLUtils.extractElementContent(visit, "visitId"));
            ret.setPatientClass(XMLUtils.extractElementContent(visit, "patientClass"));

         }
         
         // extract organization
         Element organization = XMLUtils.getFirstChildElement(result, "organizationalUnit");
         if (organization != null)
         {
            // The organization is taken from the parentOrganizationalUnit child.
            ret.setOrganization(XMLUtils.extractElementContent(organization, "parentOrganizationalUnit"));
         }         
         
      }
      return ret;
   }
   
   public static String convertDate(Calendar date)
   {
      String ret = null;
      
      if (date != null)
      {
         // Converting through the instant means the calendar's zone only decides which instant is
         // meant; the text is always in UTC.
         ret = XDS_DATE_TIME_FORMATTER.format(date.toInstant());                  
      }
      
      return (ret);
   }
   
}
