/*
 * Turns the values of an incoming HL7 v2 message and the adapter's configuration into XDS document
 * and submission-set metadata, then registers, updates or deprecates documents in an XDS registry
 * or repository. classLoaded binds one value resolver per metadata field. During a transaction,
 * each get method tries its resolver against the message data first and falls back to a configured
 * default item, and a few fall back further to another field or the current time. doXdsSubmit
 * calls these getters in a fixed order to fill a DocumentMetadata, builds the submission set
 * through createSSM, and sends both with the subclass's file. Every step opens a named part on the
 * transaction log and closes it in a finally block, so log nesting stays balanced when a step
 * throws.
 */
package com.lanbelor.hl7.v2.adapter.handler;

import ca.uhn.hl7v2.model.DataTypeException;
import ca.uhn.hl7v2.model.primitive.CommonTS;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.handler.tools.XdsDumpSubmitDocument;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Base for handlers that submit to XDS. A subclass supplies the document content through getFile
 * and drives doXdsSubmit, documentExists, doXdsUpdate or doXdsStorno; all other members are shared
 * lookups that read the resolver fields and the handler's configuration items.
 */
public abstract class V2XDSBaseHandler extends V2AdpBaseHandler {

  /**
   * Resolver for the submission set's source ID. This field and the next three are read only by
   * the submission-set getters (getSourceID, getSubmissionTime and the isSSM branches of
   * getDocumentName and getDescription).
   */
  private ValueResolverBase sourceID = null;

  private ValueResolverBase submissionTime = null;
  private ValueResolverBase ssmName = null;
  private ValueResolverBase ssmDescription = null;

  /**
   * Binds every resolver field to the configuration parameter with the matching key; a field left
   * null makes its getter skip message resolution and go straight to its defaults. Some keys
   * differ from the field names: "uniqueId" fills uid, "classCodeMapping" fills ccMappingResolver
   * and "parentDocumentUID" fills parentDocumnentUID.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void classLoaded() throws CodeSystemException {
    // The parent's loading step runs before any parameter is read through handler().
    super.classLoaded();
    this.authorInstitution = (ValueResolverBase) handler().getCP("authorInstitution");
    this.authorPerson = (ValueResolverBase) handler().getCP("authorPerson");
    this.authorSpeciality = (ValueResolverBase) handler().getCP("authorSpeciality");
    this.classCode = (ValueResolverBase) handler().getCP("classCode");
    this.ccMappingResolver = (ValueResolverBase) handler().getCP("classCodeMapping");
    this.confidentialityCode = (ValueResolverBase) handler().getCP("confidentialityCode");
    this.creationTime = (ValueResolverBase) handler().getCP("creationTime");
    this.description = (ValueResolverBase) handler().getCP("description");
    this.eventCode = (ValueResolverBase) handler().getCP("eventCode");
    this.formatCode = (ValueResolverBase) handler().getCP("formatCode");
    this.healthcareFacilityTypeCode = (ValueResolverBase) handler().getCP("healthcareFacilityTypeCode");
    this.locale = (ValueResolverBase) handler().getCP("locale");
    this.legalAuthenticator = (ValueResolverBase) handler().getCP("legalAuthenticator");
    this.mimeType = (ValueResolverBase) handler().getCP("mimeType");
    this.name = (ValueResolverBase) handler().getCP("name");
    this.parentDocumentRelationship = (ValueResolverBase) handler().getCP("parentDocumentRelationship");
    this.parentDocumnentUID = (ValueResolverBase) handler().getCP("parentDocumentUID");
    this.practiceSettingCode = (ValueResolverBase) handler().getCP("practiceSettingCode");
    this.serviceStartTime = (ValueResolverBase) handler().getCP("serviceStartTime");
    this.serviceStopTime = (ValueResolverBase) handler().getCP("serviceStopTime");
    this.typeCode = (ValueResolverBase) handler().getCP("typeCode");
    this.uid = (ValueResolverBase) handler().getCP("uniqueId");
    this.contentTypeCode = (ValueResolverBase) handler().getCP("contentTypeCode");
    this.recipient = (ValueResolverBase) handler().getCP("recipient");
    this.sourceID = (ValueResolverBase) handler().getCP("sourceID");
    this.submissionTime = (ValueResolverBase) handler().getCP("submissionTime");
    this.ssmName = (ValueResolverBase) handler().getCP("ssmName");
    this.ssmDescription = (ValueResolverBase) handler().getCP("ssmDescription");
  }

  /**
   * Resolvers for the document-level metadata, filled by classLoaded; each getter below checks its
   * resolver for null before using it.
   */
  private ValueResolverBase authorInstitution = null;
  private ValueResolverBase authorPerson = null;
  private ValueResolverBase authorSpeciality = null;
  private ValueResolverBase classCode = null;
  private ValueResolverBase ccMappingResolver = null;
  private ValueResolverBase confidentialityCode = null;
  private ValueResolverBase creationTime = null;
  private ValueResolverBase description = null;
  private ValueResolverBase eventCode = null;
  private ValueResolverBase formatCode = null;
  private ValueResolverBase healthcareFacilityTypeCode = null;
  private ValueResolverBase locale = null;
  private ValueResolverBase legalAuthenticator = null;
  private ValueResolverBase mimeType = null;
  private ValueResolverBase name = null;
  private ValueResolverBase parentDocumentRelationship = null;
  private ValueResolverBase parentDocumnentUID = null;
  private ValueResolverBase practiceSettingCode = null;
  private ValueResolverBase serviceStartTime = null;
  private ValueResolverBase serviceStopTime = null;
  private ValueResolverBase typeCode = null;
  private ValueResolverBase uid = null;
  private ValueResolverBase contentTypeCode = null;
  private ValueResolverBase recipient = null;

  @Override
  protected void clearValues(V2AdpTransactionInstance trans) throws SException {
    // Resets the cached patient identifiers so the next message does not reuse values from this
    // transaction.
    getPatientIdContainer(trans).clearValues();
  }

  /**
   * Builds the single author for document or submission-set metadata. The institution list must
   * resolve to at least one entry and the person must be non-null, otherwise
   * UnableToCreateAuthorMetadata is thrown. The speciality is optional and stays an empty list
   * when neither the message nor configuration supplies one. Resolver failures are wrapped in
   * UnableToResolveValue with the field's name in the message.
   */
  protected AuthorMetadata getAuthor(V2AdpTransactionInstance trans, boolean isSSM)
      throws SException {
    trans.stl().startPart(this.getClass(), "getAuthor");
    try {
      List<String> authorInstitution = null;
      String authorPerson = null;
      List<String> authorSpeciality = new ArrayList<String>();

      try {
        // AuthorInstitution is mandatory
        authorInstitution = this.authorInstitution.resolveValueList(trans.data(), null, trans.stl());
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
          "Unable to resolve value 'AuthorInstitution'", trans.actHandlerExecuted()
              .buildCfgHierarchyInfo(), e);
      }
      // Person comes from the message first; when it is null or blank and defAuthorPerson exists,
      // the configured value is used instead. When no authorPerson resolver is configured, the
      // person stays null and the check below rejects the author.
      try {
        if (this.authorPerson != null) {
          authorPerson = this.authorPerson.resolveValue(trans.data(), null, trans.stl());
          if ((authorPerson == null || authorPerson.trim().length() == 0)
              && handler().ciExists("defAuthorPerson")) {
            // The default passes through correctHL7String, so a default made only of carets, such
            // as "^^^", turns into null and also ends in the missing-metadata exception.
            authorPerson =
 correctHL7String(trans.stl(), handler().getCINotNull("defAuthorPerson")
                        .getValue());
          }
        }
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
          "Unable to resolve value 'AuthorPerson'", trans.actHandlerExecuted()
              .buildCfgHierarchyInfo(), e);
      }
      try {
        if (this.authorSpeciality != null) {
          // A resolved list that is null or empty triggers the configured default; a non-empty
          // list is used as it stands, without caret correction.
          authorSpeciality = this.authorSpeciality.resolveValueList(trans.data(), null, trans.stl());
          if ((authorSpeciality == null || authorSpeciality.size() == 0)
              && handler().ciExists("defAuthorSpeciality")) {
            // The single configured value becomes a one-element list; if it is only carets the
            // filter drops it and the speciality ends up empty.
            authorSpeciality =
                correctHL7Strings(
                  trans.stl(),
                  Arrays.asList(handler().getCINotNull("defAuthorSpeciality").getValue()));
          }
        }
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
          "Unable to resolve value 'AuthorSpeciality'", trans.actHandlerExecuted()
              .buildCfgHierarchyInfo(), e);
      }
      // The exception message reports the person and the institution count, where a null list
      // counts as 0.
      if (authorPerson == null || authorInstitution == null || authorInstitution.size() == 0) {
        throw new SException(SExceptionInfoHl7V2Adapters.UnableToCreateAuthorMetadata,
          "Necessary AuthorMetadata is missing! AuthorPerson =" + authorPerson
              + " : AuthorInstitiution.size =" + (authorInstitution != null ? authorInstitution.size() : 0), trans.actHandlerExecuted()
              .buildCfgHierarchyInfo());
      }
      AuthorMetadata author = new AuthorMetadata(authorInstitution, authorPerson, null);
      author.setAuthorSpeciality(authorSpeciality);
      trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(author, "Author"));
      return author;
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Corrects every {@link AuthorMetadata} of the list with
   * {@link #correctAuthor(STL, AuthorMetadata)} and drops the authors that end up empty.
   * 
   * @param stl
   * @param authors
   * @return List of corrected {@link AuthorMetadata}, or null if authors is null
   */
  public List<AuthorMetadata> correctAuthors(STL stl, List<AuthorMetadata> authors) {
    // Returns a new list, but its elements are the same objects as in the input, since
    // correctAuthor edits each author in place. An empty input gives an empty list.
    stl.startPart(this.getClass(), "correctAuthors");
    try {
      if (authors == null) {
        return null;
      }
      List<AuthorMetadata> correctedAuthors = new ArrayList<AuthorMetadata>();
      for (AuthorMetadata author : authors) {
        // A null result means the author had nothing left after correction; it is logged and left
        // out rather than failing the whole list.
        AuthorMetadata correctAuthor = correctAuthor(stl, author);
        if (correctAuthor != null) {
          correctedAuthors.add(correctAuthor);
        } else {
          stl.info("removed Author from list");
        }
      }
      return correctedAuthors;
    } finally {
      stl.stopActPart();
    }
  }

  /**
   * Drops the institution, person and telecommunication values of an {@link AuthorMetadata}
   * that consist only of "^" and checks whether any of them is left.
   * 
   * @param stl
   * @param author
   * @return the corrected {@link AuthorMetadata}, or null if it contains no values
   */
  public AuthorMetadata correctAuthor(STL stl, AuthorMetadata author) {
    stl.startPart(this.getClass(), "correctAuthor");
    try {
      if (author == null) {
        return null;
      }

      // The setters write back into the given author, so the caller's object is changed even when
      // this method later returns null for it.
      author.setAuthorInstitution(correctHL7Strings(stl, author.getAuthorInstitution()));
      author.setAuthorPerson(correctHL7String(stl, author.getAuthorPerson()));
      author
          .setAuthorTelecommunication(correctHL7Strings(stl, author.getAuthorTelecommunication()));

      // The author is dropped only if institution, person and telecommunication are all empty
      if ((author.getAuthorInstitution() == null || author.getAuthorInstitution().size() == 0)
          && (author.getAuthorPerson() == null || author.getAuthorPerson().length() == 0)
          && (author.getAuthorTelecommunication() == null || author.getAuthorTelecommunication()
              .size() == 0)) {
        stl.info("Author contains no Instution, Person or Telecommunication");
        return null;
      }

      return author;
    } finally {
      stl.stopActPart();
    }
  }

  /**
   * Removes all entries from a list of Strings that consist only of "^".
   * 
   * @param stl
   * @param hl7Values
   * @return the remaining values, or null if hl7Values is null
   */
  public List<String> correctHL7Strings(STL stl, List<String> hl7Values) {
    // Elements that correctHL7String turns into null are logged and skipped, so the output may be
    // shorter than the input; order is kept.
    stl.startPart(this.getClass(), "correctHL7Strings");
    try {
      if (hl7Values == null) {
        return null;
      }
      List<String> correctedList = new ArrayList<String>();
      for (String hl7Value : hl7Values) {
        String value = correctHL7String(stl, hl7Value);
        if (value != null) {
          correctedList.add(value);
        } else {
          stl.info("correctHL7String '" + hl7Value + "' remove from list");
        }
      }
      return correctedList;
    } finally {
      stl.stopActPart();
    }
  }

  /**
   * Deletes a value that consists only of "^" (and whitespace).
   * 
   * @param stl
   * @param hl7Value
   * @return the unchanged value, or null if it contains nothing but "^"
   */
  public String correctHL7String(STL stl, String hl7Value) {
    stl.startPart(this.getClass(), "correctHL7String");
    try {
      // A value without any caret is returned unchanged, even when it is empty or only whitespace.
      if (hl7Value == null || !hl7Value.contains("^")) {
        return hl7Value;
      }
      // Carets are stripped only for the emptiness test; for example "^ ^" becomes " ", trims to
      // empty and gives null, while "Doe^John" leaves "DoeJohn" and the original "Doe^John" is
      // returned.
      String plainValue = hl7Value.replaceAll("\\^", "");
      if (plainValue.trim().length() == 0) {
        stl.info("correctHL7String '" + hl7Value + "' delete value");
        return null;
      }
      return hl7Value;
    } finally {
      stl.stopActPart();
    }
  }

  /**
   * Class code lookup runs in a fixed order: the classCode resolver, then the classCodeMapping
   * resolver, then the defClassCode item, and finally the full getTypeCode chain. The first
   * non-blank value found is looked up in the ClassCodes scheme set.
   */
  protected Code getClassCode(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    trans.stl().startPart(this.getClass(), "getClassCode");
    try {
      if (classCode != null) {
        String cc = classCode.resolveValue(trans.data(), null, trans.stl());
        if (cc != null && cc.trim().length() > 0) {
          return getCodeItemFromSchemeSet(SchemeSetDefinition.ClassCodes, languageCode, cc,
            trans.stl(), true);
        }
      }
      if (ccMappingResolver != null) {
        String cc = ccMappingResolver.resolveValue(trans.data(), null, trans.stl());
        if (cc != null && cc.trim().length() > 0) {
          return getCodeItemFromSchemeSet(SchemeSetDefinition.ClassCodes, languageCode, cc,
            trans.stl(), true);
        }
      }
      // The default lookup uses the four-argument variant, whose result may be null; a null code
      // does not fail here but falls through to the type code.
      Code code = null;
      if (handler().ciExists("defClassCode")) {
        code =
            getCodeItemFromSchemeSet(SchemeSetDefinition.ClassCodes, languageCode,
                handler().getCINotNull("defClassCode").getValue(), trans.stl());
      }
      if (code != null) {
        return code;
      }
      return getTypeCode(trans, languageCode);
    } catch (SException e) {
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'ClassCode'", trans.actHandlerExecuted().buildCfgHierarchyInfo(),
        e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * A non-blank value from the message wins; otherwise the defConfidentialityCode item is looked
   * up, so that item is needed whenever the message carries no value.
   */
  protected Code getConfidentialityCode(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    trans.stl().startPart(this.getClass(), "getConfidentialityCode");
    try {
      if (confidentialityCode != null) {
        String cc = confidentialityCode.resolveValue(trans.data(), null, trans.stl());
        if (cc != null && cc.trim().length() > 0) {
          return getCodeItemFromSchemeSet(SchemeSetDefinition.ConfidentialityCode, languageCode, cc,
            trans.stl(), true);
        }
      }
      return getCodeItemFromSchemeSet(SchemeSetDefinition.ConfidentialityCode, languageCode,
        handler().getCINotNull("defConfidentialityCode").getValue(), trans.stl(), true);
    } catch (SException e) {
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'ConfidentialityCode'",
        trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * A non-blank message value is parsed with getDate; when the resolver is missing or yields
   * blank, the current time is used. A parse failure becomes UnableToResolveValue.
   */
  protected Calendar getCreationTime(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getCreationTime");
    try {
      if (creationTime != null) {
        String creationTime = this.creationTime.resolveValue(trans.data(), null, trans.stl());
        if (creationTime != null && creationTime.trim().length() > 0) {
          return getDate(creationTime);
        }
      }
      return Calendar.getInstance();
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'CreationTime'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Returns the first non-blank value from a chain whose start depends on isSSM. For a submission
   * set: ssmDescription resolver, defSsmDescription, defDescription, then the document's own name.
   * For a document: description resolver, defDescription, then the document name.
   */
  protected String getDescription(V2AdpTransactionInstance trans, boolean isSSM)
      throws SException {
    trans.stl().startPart(this.getClass(), "getDescription");
    try {
      if (isSSM) {
        if (ssmDescription != null) {
          String desc = ssmDescription.resolveValue(trans.data(), null, trans.stl());
          if (desc != null && desc.trim().length() > 0) {
            return desc;
          }
        }
        // The last fallback asks getDocumentName for the document name (isSSM false), not the
        // submission set's name, so both descriptions can end up equal to the document name.
        return
            getDefaultCI("defSsmDescription") != null ? getDefaultCI("defSsmDescription")
                : getDefaultCI("defDescription") != null ? getDefaultCI("defDescription")
                    : getDocumentName(trans, false);
      } else {
        if (description != null) {
          String desc = description.resolveValue(trans.data(), null, trans.stl());
          if (desc != null && desc.trim().length() > 0) {
            return desc;
          }
        }
        return getDefaultCI("defDescription") != null ? getDefaultCI("defDescription")
            : getDocumentName(trans, false);
      }
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'Description'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Builds the event code list from a comma-separated string, then appends the service events
   * produced by createServiceEventList. Any failure, including an SException from a lookup, is
   * wrapped as UnableToResolveValue.
   */
  protected List<IHEClassification> getEventCodeList(V2AdpTransactionInstance trans,
       String languageCode) throws SException {
    trans.stl().startPart(this.getClass(), "getEventCodeList");
    try {
      try {
        ArrayList<IHEClassification> eventCList = new ArrayList<IHEClassification>();
        String eventC = null;
        // A configured eventCode resolver takes precedence even when it resolves to null;
        // defEventCode is read only when no resolver is configured at all.
        if (eventCode != null) {
          eventC = eventCode.resolveValue(trans.data(), null, trans.stl());
        } else if (handler().ciExists("defEventCode")) {
          eventC = handler().getCINotNull("defEventCode").getValue();
        }
        if (eventC != null) {
          // Each comma-separated entry is read separately, for example "A^B^1.2.3,C" gives two
          // entries.
          for (String evCEntry : eventC.split(",")) {
            // An entry with exactly three non-empty caret-separated parts is used directly as a
            // classification. The third part gets the "urn:oid:" prefix unless it already starts
            // with "urn:oid", so "A^B^1.2.3" yields a scheme of "urn:oid:1.2.3".
            String[] evC = evCEntry.split("\\^");
            if (evC.length == 3 && evC[0] != null && evC[0].length() > 0 && evC[1] != null
                 && evC[1].length() > 0 && evC[2] != null && evC[2].length() > 0) {

              eventCList.add(new IHEClassification(evC[0], evC[1],
                      evC[2].startsWith("urn:oid") ? evC[2] : "urn:oid:" + evC[2]));
            } else if (evC[0] != null && evC[0].length() > 0) {
              eventCList.add(createClassification(SchemeSetDefinition.EventCodes, languageCode,
                  evC[0], trans.stl()));
            }
          }
        }
        List<IHEClassification> serviceEventList = createServiceEventList(trans, languageCode);
        if (serviceEventList != null) {
          eventCList.addAll(serviceEventList);
        }
        return eventCList;
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
            "Unable to resolve value 'EventCode'",
            trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
      }
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * A message value is looked up in FormatCodes, and then its code, display name and coding scheme
   * are each passed through the resolver's mapValue. The defFormatCode fallback is returned as
   * looked up, without mapping.
   */
  protected Code getFormatCode(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    trans.stl().startPart(this.getClass(), "getFormatCode");
    try {
      if (formatCode != null) {
        String fc = formatCode.resolveValue(trans.data(), null, trans.stl());
        if (fc != null && fc.trim().length() > 0) {
          Code code = getCodeItemFromSchemeSet(SchemeSetDefinition.FormatCodes, languageCode, fc, trans.stl(), true);
          // mapValue gets each part separately, so a mapping can change, for example, the code
          // without touching the display name.
          code.setCode(formatCode.mapValue(code.getCode(), trans.stl()));
          code.setDisplay(formatCode.mapValue(code.getDisplay(), trans.stl()));
          code.setCodingScheme(formatCode.mapValue(code.getCodingScheme(), trans.stl()));

          return code;
        }
      }

      return getCodeItemFromSchemeSet(SchemeSetDefinition.FormatCodes, languageCode, handler().getCINotNull("defFormatCode").getValue(), trans.stl(), true);
    } catch (SException e) {
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'FormatCode'", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Same flow as getFormatCode: a message value is looked up and then mapped part by part through
   * the resolver, while the defHealthcareFacilityTypeCode fallback is returned unmapped.
   */
  protected Code getHealthcareFacilityTypeCode(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    trans.stl().startPart(this.getClass(), "getHealthcareFacilityTypeCode");
    try {
      if (healthcareFacilityTypeCode != null) {
        String fc = healthcareFacilityTypeCode.resolveValue(trans.data(), null, trans.stl());
        if (fc != null && fc.trim().length() > 0) {
          Code code = getCodeItemFromSchemeSet(SchemeSetDefinition.HealthcareFacilityTypeCode, languageCode, fc, trans.stl(), true);
          code.setCode(healthcareFacilityTypeCode.mapValue(code.getCode(), trans.stl()));
          code.setDisplay(healthcareFacilityTypeCode.mapValue(code.getDisplay(), trans.stl()));
          code.setCodingScheme(healthcareFacilityTypeCode.mapValue(code.getCodingScheme(), trans.stl()));
          return code;
        }
      }

      return getCodeItemFromSchemeSet(SchemeSetDefinition.HealthcareFacilityTypeCode, languageCode, handler().getCINotNull("defHealthcareFacilityTypeCode").getValue(), trans.stl(), true);
    } catch (SException e) {
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'HealthcareFacilityTypeCode'", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Produces a "language-COUNTRY" string with the language in lower case and the country in upper
   * case. The defLocale item is validated first and is needed even when the message supplies a
   * locale, because it fills any missing half.
   */
  protected String getLocale(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getLocale");
    try {
      // defLocale must split on "-" into exactly two non-blank parts; "de-AT" passes, while "de"
      // or "de-AT-x" reaches the exception below and becomes UnableToResolveValue.
      String[] defLocale = handler().getCINotNull("defLocale").getValue().split("-");
      if (defLocale != null && defLocale.length == 2 && defLocale[0] != null && defLocale[0].trim().length() > 0 && defLocale[1] != null && defLocale[1].trim().length() > 0) {
        try {
          if (locale != null) {
            String resLocale = locale.resolveValue(trans.data(), null, trans.stl());
            if (resLocale != null && resLocale.trim().length() > 0) {
              trans.stl().debug("Checking resolved languageCode format : " + resLocale);
              String[] lang = resLocale.split("-");
              // Only a two-part message value is merged with the default, and either half may be
              // blank. With default "de-AT", "EN-gb" gives "en-GB" and "-GB" gives "de-GB". A
              // value such as "en-" splits into one part, because split drops the trailing empty
              // string, so the default "de-AT" is returned.
              if (lang != null && lang.length == 2) {
                String languageCode = defLocale[0].toLowerCase();
                String countryCode = defLocale[1].toUpperCase();
                if (lang[0] != null && lang[0].trim().length() > 0) {
                  languageCode = lang[0].toLowerCase();
                }
                if (lang[1] != null && lang[1].trim().length() > 0) {
                  countryCode = lang[1].toUpperCase();
                }
                return languageCode + "-" + countryCode;
              }
              trans.stl().debug("Incomplete Locale, trying to return default Value.");

            }
          }
        } catch (IllegalArgumentException e) {
          trans.stl().debug("Unable to resolve locale from Message, using default : " + e.getMessage());
        }
        return defLocale[0].toLowerCase() + "-" + defLocale[1].toUpperCase();
      }
      throw new Exception("Malformed defLocale! Should be f.e. 'de-AT' but found : '" + Arrays.toString(defLocale) + "'");
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'Locale'",
        trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * The message value wins when non-blank, then the optional defLegalAuthenticator item; null is
   * returned when neither exists.
   */
  protected String getLegalAuthenticator(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getLegalAuthenticator");
    try {
      if (legalAuthenticator != null) {
        String legal = legalAuthenticator.resolveValue(trans.data(), null, trans.stl());
        if (legal != null && legal.trim().length() > 0) {
          return legal;
        }
      }
     return handler().ciExists("defLegalAuthenticator") ? handler()
         .getCINotNull("defLegalAuthenticator").getValue() : null;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'LegalAuthenticator'", trans.actHandlerExecuted()
          .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * A missing or blank message value, or one the four-argument lookup cannot find, falls back to
   * defMimeType. When that also yields null, the CodeSystemException is wrapped as
   * UnableToResolveValue like any other failure.
   */
  protected MimeType getMimeType(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    trans.stl().startPart(this.getClass(), "getMimeType");
    try {
      Code code = null;
      if (mimeType != null) {
        String mt = mimeType.resolveValue(trans.data(), null, trans.stl());
        if (mt != null && mt.trim().length() > 0) {
          code =
              getCodeItemFromSchemeSet(SchemeSetDefinition.MimeTypes, languageCode, mt, trans.stl());
        }
      }
      if (code == null) {
        code =
            getCodeItemFromSchemeSet(SchemeSetDefinition.MimeTypes, languageCode, handler()
                .getCINotNull("defMimeType").getValue(), trans.stl());
      }
      if (code == null) {
        throw new CodeSystemException("Unable to load MimeType from configuration");
      }
      return new MimeType(code.getCode(), code.getDisplay());
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
          "Unable to resolve value 'MimeType'", trans.actHandlerExecuted().buildCfgHierarchyInfo(),
          e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * For a submission set the chain is ssmName resolver, defSsmName, then defName. For a document
   * it is the name resolver, then defName. Either chain can return null when nothing is
   * configured.
   */
  protected String getDocumentName(V2AdpTransactionInstance trans, boolean isSSM)
      throws SException {
    trans.stl().startPart(this.getClass(), "getDocumentName");
    try {
      if (isSSM){
        if (ssmName != null) {
          String desc = ssmName.resolveValue(trans.data(), null, trans.stl());
          if (desc != null && desc.trim().length() > 0) {
            return desc;
          }
        }
        return getDefaultCI("defSsmName") != null ? getDefaultCI("defSsmName") : getDefaultCI(
            "defName") != null ? getDefaultCI("defName") : null;
      }

      if (name != null) {
        String docName = name.resolveValue(trans.data(), null, trans.stl());
        if (docName != null && docName.trim().length() > 0) {
          return docName;
        }
      }
      return getDefaultCI("defName") != null ? getDefaultCI("defName") : null;

    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'Name'",
        trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * True when the name resolver is absent or resolves to null or an empty string; unlike the
   * getters, a whitespace-only name counts as present because no trim is applied. Resolver
   * exceptions are not wrapped here.
   */
  protected boolean isDefaultName(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "isDefaultName");
    try {
      String docName = (name != null) ? name.resolveValue(trans.data(), null, trans.stl()) : null;
      return (docName == null || docName.length() <= 0) ? true : false;
    } finally {
      trans.stl().stopActPart();
    }

  }

  /**
   * The message value wins when non-blank, then the optional defParentDocumentRelationship item,
   * else null.
   */
  protected String getParentDocumentRelationship(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getParentDocumentRelationship");
    try {
      if (parentDocumentRelationship != null) {
        String parentDocRel = this.parentDocumentRelationship.resolveValue(trans.data(), null, trans.stl());
        if (parentDocRel != null && parentDocRel.trim().length() > 0) {
          return parentDocRel;
        }
      }
      return handler().ciExists("defParentDocumentRelationship") ? handler()
          .getCINotNull("defParentDocumentRelationship").getValue() : null;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
         "Unable to resolve value 'ParentDocumentRelationship'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * When the resolved UID and referenceIdIdentifier's value are both non-null, that value is
   * appended, so "1.2.3" and "X" give "1.2.3X". A blank result, a missing resolver or any
   * exception leads to the fallback after the try block.
   */
  protected String getParentDocumnentUID(V2AdpTransactionInstance trans, boolean doParentDocFallback) throws SException {
    trans.stl().startPart(this.getClass(), "getParentDocumnentUID");
    try {
      if (parentDocumnentUID != null) {
        String parentDocUid = parentDocumnentUID.resolveValue(trans.data(), null, trans.stl());
        if (parentDocUid != null && referenceIdIdentifier != null && referenceIdIdentifier.getValue() != null) {
          parentDocUid += referenceIdIdentifier.getValue();
        }
        if (parentDocUid != null && parentDocUid.trim().length() > 0) {
          trans.stl().debug("getParentDocumnentUID: parentDocUid [" + parentDocUid + "]");
          return parentDocUid;
        }
      }
    } catch (Exception e) {
	  trans.stl().debug("Unable to resolve value 'ParentDocumnentUID'. Execute ParentDocumentFallback using DocUniqueID="+doParentDocFallback);
    } finally {
      // The log part is closed before the fallback, so getUniqueId opens its own part at the outer
      // level.
      trans.stl().stopActPart();
    }

    // Without a parent document UID the unique ID is used, if the fallback is requested
    if (doParentDocFallback){
      return getUniqueId(trans);
    }else{
      return null;
    }
  }

  /**
   * A non-blank message value is looked up in PracticeSettingCode; otherwise the
   * defPracticeSettingCode item is looked up. Both raw values are written to the debug log.
   */
  protected Code getPracticeSettingCode(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    trans.stl().startPart(this.getClass(), "getPracticeSettingCode");
    try {
      if (practiceSettingCode != null) {
        String psc = practiceSettingCode.resolveValue(trans.data(), null, trans.stl());
        trans.stl().debug("getPracticeSettingCode:"+psc);
        if (psc != null && psc.trim().length() > 0) {
          return getCodeItemFromSchemeSet(SchemeSetDefinition.PracticeSettingCode, languageCode,
            psc, trans.stl(), true);
        }
      }
      String defPracticeSettingCode = handler().getCINotNull("defPracticeSettingCode").getValue();
      trans.stl().debug("get CFG defPracticeSettingCode:"+defPracticeSettingCode);
      return getCodeItemFromSchemeSet(SchemeSetDefinition.PracticeSettingCode, languageCode,
        defPracticeSettingCode, trans.stl(), true);
    } catch (SException e) {
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'PracticeSettingCode'",
        trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Same rule as the creation time: the parsed message value, else the current time.
   */
  protected Calendar getServiceStartTime(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getServiceStartTime");
    try {
      if (serviceStartTime != null) {
        String serviceStart = this.serviceStartTime.resolveValue(trans.data(), null, trans.stl());
        if (serviceStart != null && serviceStart.trim().length() > 0) {
          return getDate(serviceStart);
        }
      }
      return Calendar.getInstance();
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'ServiceStartTime'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Same rule as the start time; the start and stop are resolved independently, so nothing here
   * checks that the stop comes after the start.
   */
  protected Calendar getServiceStopTime(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getServiceStopTime");
    try {
      if (serviceStopTime != null) {
        String serviceStop = this.serviceStopTime.resolveValue(trans.data(), null, trans.stl());
        if (serviceStop != null && serviceStop.trim().length() > 0) {
          return getDate(serviceStop);
        }
      }
      return Calendar.getInstance();
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'ServiceStopTime'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * A non-blank message value is looked up in TypeCodes, else defTypeCode. This chain is also the
   * last step of getClassCode.
   */
  protected Code getTypeCode(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    trans.stl().startPart(this.getClass(), "getTypeCode");
    try {
      if (typeCode != null) {
        String tc = typeCode.resolveValue(trans.data(), null, trans.stl());
        if (tc != null && tc.trim().length() > 0) {
          return getCodeItemFromSchemeSet(SchemeSetDefinition.TypeCodes, languageCode, tc,
              trans.stl(), true);
        }
      }
      return getCodeItemFromSchemeSet(SchemeSetDefinition.TypeCodes, languageCode, handler()
          .getCINotNull("defTypeCode").getValue(), trans.stl(), true);
    } catch (SException e) {
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'TypeCode'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * The message value wins when non-blank. Otherwise, when defOID exists, an Identifier is built
   * from that OID and the current time in milliseconds. With neither, null is returned and
   * doXdsSubmit leaves the unique ID unset.
   */
  protected String getUniqueId(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getUniqueId");
    try {
      String uniqueID = null;
      try {
        if (uid != null) {
          // nimm uid vom feld
          uniqueID = this.uid.resolveValue(trans.data(), null, trans.stl());
          if (uniqueID != null && uniqueID.trim().length() > 0) {
            return uniqueID;
          }
        }
        // nimm uid von cfg
        if (handler().ciExists("defOID")) {
          String strDocumentOID = handler().getCINotNull("defOID").getValue();
          // The millisecond timestamp is the only part that changes between calls, so two
          // documents generated in the same millisecond with the same OID get the same ID.
          Identifier idn = new Identifier(strDocumentOID, System.currentTimeMillis() + "");
          uniqueID = idn.getIdentifier();
        }
        return uniqueID;

      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
          "Unable to resolve value 'UniqueID'", trans.actHandlerExecuted()
              .buildCfgHierarchyInfo(), e);
      }
    } finally {
      trans.stl().stopActPart();
    }
  }

  // ////////////////SubmissionSet////////////////

  protected Code getContentTypeCode(V2AdpTransactionInstance trans, String languageCode)
      throws SException {
    // A non-blank message value is looked up in ContentTypeCodes, else the defContentTypeCode
    // item. The raw values and the resulting code are logged at debug level.
    trans.stl().startPart(this.getClass(), "getContentTypeCode");
    try {
      if (contentTypeCode != null) {
        String ctc = contentTypeCode.resolveValue(trans.data(), null, trans.stl());
        trans.stl().debug("getContentTypeCode:"+ctc);
        if (ctc != null && ctc.trim().length() > 0) {
          return getCodeItemFromSchemeSet(SchemeSetDefinition.ContentTypeCodes, languageCode, ctc,
             trans.stl(), true);
        }
      }
      String defCode = handler().getCINotNull("defContentTypeCode").getValue();
      trans.stl().debug("get CFG defContentTypeCode:"+defCode);
      
      Code code=getCodeItemFromSchemeSet(SchemeSetDefinition.ContentTypeCodes, languageCode,
          defCode, trans.stl(), true);
      trans.stl().debug("get Code with defaultCode:"+code);
      return code;
    } catch (SException e) {
      throw e;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'ContentTypeCode'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * A non-empty resolved list gives one IntendedRecipient per entry. An empty or null list falls
   * back to a single defRecipient entry. With no recipient resolver configured, the result is null
   * even if defRecipient exists, and createSSM then sets no recipients.
   */
  protected List<IntendedRecipient> getRecipient(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getRecipient");
    try {
      String rec = null;
      if (this.recipient != null) {
        List<String> recList = this.recipient.resolveValueList(trans.data(), null, trans.stl());
        if (recList != null && recList.size() != 0) {
          List<IntendedRecipient> recipientList = new ArrayList<IntendedRecipient>();
          for (String recipient : recList) {
            recipientList.add(new IntendedRecipient(recipient));
          }
          return recipientList;
        } else if (handler().ciExists("defRecipient")) {
          rec = handler().getCINotNull("defRecipient").getValue();
        } else {
          rec = null;
        }
      }
      // A blank default counts as absent, so null is returned rather than a list holding one blank
      // recipient.
      return (rec != null && rec.trim().length() > 0) ? Arrays
          .asList(new IntendedRecipient[] { new IntendedRecipient(rec) }) : null;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'Recipient'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * The message value wins when non-blank, then the optional defSourceID item, else null.
   */
  protected String getSourceID(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getSourceID");
    try {
      if (sourceID != null) {
        String sID = this.sourceID.resolveValue(trans.data(), null, trans.stl());
        if (sID != null && sID.trim().length() > 0) {
          return sID;
        }
      }
      return handler().ciExists("defSourceID") ? handler()
          .getCINotNull("defSourceID").getValue() : null;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'SourceID'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * The parsed message value, else the current time at the moment the submission set is built.
   */
  protected Calendar getSubmissionTime(V2AdpTransactionInstance trans) throws SException {
    trans.stl().startPart(this.getClass(), "getSubmissionTime");
    try {
      if (submissionTime != null) {
        String subTime = this.submissionTime.resolveValue(trans.data(), null, trans.stl());
        if (subTime != null && subTime.trim().length() > 0) {
          return getDate(subTime);
        }
      }
      return Calendar.getInstance();
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        "Unable to resolve value 'SubmissionTime'", trans.actHandlerExecuted()
            .buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Parses an HL7 timestamp with HAPI's CommonTS into a calendar in the JVM's default time zone.
   * Any offset and fractional seconds in the timestamp are not carried over. A null, blank or
   * one-character input gives the current time, and unparsable input throws DataTypeException.
   */
  public Calendar getDate(String date) throws DataTypeException {
    if (date != null && date.trim().length() > 1) {
      CommonTS ts = new CommonTS(date);
      // CommonTS months run from 1 to 12 while Calendar months start at 0, so TS month 3 becomes
      // Calendar month index 2.
      GregorianCalendar gc =
          new GregorianCalendar(ts.getYear(), ts.getMonth() - 1, ts.getDay(), ts.getHour(), ts
              .getMinute(), ts.getSecond());
      return gc;
    }
    return Calendar.getInstance();
  }

  /**
   * Returns the configured item's value when the item exists, else null; the getDescription and
   * getDocumentName chains are built on it.
   */
  private String getDefaultCI(String defaultCI) throws CodeSystemException {
    if (handler().ciExists(defaultCI)) {
      return handler().getCINotNull(defaultCI).getValue();
    } else {
      return null;
    }
  }

  /**
   * Runs a registry query for the given unique ID. The result is null when nothing matches and the
   * single item when exactly one matches. More than one match throws NoDistinctValueFound, so
   * callers can rely on a unique document.
   */
  protected DocumentItem documentExists(V2AdpTransactionInstance trans, String documentId)
      throws SException {
    List<DocumentItem> docItems =
        new XdsQualifiedQuery(new XdsB12Endpoint(getXdsRegistry(trans),
            SusiSoapSecurityTransaction.assertionElements4WSE(getXdsRegistry(trans), trans)),
            (STLSoap) trans.stl()).getDocuments(new XdsAuditParameter("HL7V2Adapters", null, null,
            null), null, new String[] { documentId }, null);
    // Both a null and an empty result count as "not found".
    if (docItems == null || docItems.size() == 0) {
      return null;
    }
    if (docItems.size() == 1) {
      DocumentItem doc = docItems.get(0);
      return doc;
    } else {
      throw new SException(SExceptionInfoHl7V2Adapters.NoDistinctValueFound,
          "Multiple document found with the the docId='" + documentId + "'",
          trans.actHandlerExecuted().buildCfgHierarchyInfo());
    }
  }

  /**
   * Submits without a parent document, since the parent UUID and relationship are passed as null.
   */
  protected void doXdsSubmit(V2AdpTransactionInstance trans, boolean doParentDocFallback) throws
      SException {
	  doXdsSubmit(trans,doParentDocFallback,null,null);
  }
  
  /**
   * Submits with a parent document whose relationship comes from getParentDocumentRelationship.
   */
  protected void doXdsSubmit(V2AdpTransactionInstance trans, boolean doParentDocFallback, String parentDocUUID) throws
      SException {
    doXdsSubmit(trans,doParentDocFallback,parentDocUUID,null);
  }
  
  /**
   * Assembles one DocumentMetadata from the getters and sends it with the subclass's file and a
   * fresh submission set. An explicit parentDocRel overrides the configured relationship, and
   * parent data is set only when parentDocUUID is non-null.
   */
  protected void doXdsSubmit(V2AdpTransactionInstance trans, boolean doParentDocFallback, String parentDocUUID, String parentDocRel) throws
    SException {
    trans.stl().startPart(this.getClass(), "doXdsSubmit");
    DocumentMetadata dm = null;
    try {
      try {
        PatientIdContainer patientIdContainer = getPatientIdContainer(trans);
        dm = new DocumentMetadata();
  
        // The locale is resolved first because its language half, for example "de" from "de-AT",
        // is passed to every code lookup that follows.
        String locale = getLocale(trans);
        String languageCode = locale.split("-")[0];
        // The metadata holds a one-element author list, built with isSSM false.
        List<AuthorMetadata> authorList = Arrays.asList(new AuthorMetadata[] { getAuthor(trans, false) });
        dm.setAuthor(authorList);
        dm.setClassCode(createClassificationWithCode(getClassCode(trans, languageCode)));
        dm.setConfidentialityCode(Arrays
            .asList(new IHEClassification[] { createClassificationWithCode(getConfidentialityCode(trans, languageCode)) }));
        dm.setCreationTime(getCreationTime(trans));
        HashMap<String, List<String>> customMap = getCustomSlot(trans);
        if (customMap != null) {
          dm.setCustomSlotMap(customMap);
        }
        dm.setDescription(getDescription(trans, false));
        dm.setEventCode(getEventCodeList(trans, languageCode));
        dm.setFormatCode(createClassificationWithCode(getFormatCode(trans, languageCode)));
        dm.setHealthcareFacilityCode(createClassificationWithCode(getHealthcareFacilityTypeCode(trans, languageCode)));
        dm.setLanguageCode(locale);
        dm.setLegalAuthenticator(getLegalAuthenticator(trans));
        dm.setMimeType(getMimeType(trans, languageCode));
        dm.setName(getDocumentName(trans, false));
        // Without a parent UUID, neither the parent ID nor the relationship is set, even when a
        // relationship was passed in.
        if (parentDocUUID != null) {
          dm.setParentDocumentID(parentDocUUID);
          dm.setParentDocumentRelationship(parentDocRel!=null?parentDocRel:getParentDocumentRelationship(trans));
        }
        dm.setPatientID(patientIdContainer.getPatientId().getXdsCX());
        dm.setPracticeSettingCode(createClassificationWithCode(getPracticeSettingCode(trans, languageCode)));
  
        List<String> refIdList = getReferenceIdList(trans);
        if (refIdList != null) {
          dm.setReferenceIdList(refIdList);
        }
        dm.setServiceStartTime(getServiceStartTime(trans));
        dm.setServiceStopTime(getServiceStopTime(trans));
        dm.setSourceRecordTargetID(patientIdContainer.getSourceRecordTarget().getXdsCX());
        dm.setSourceRecordTargetInfo(getSourceRecordTargetInfo(trans));
        dm.setTypeCode(createClassificationWithCode(getTypeCode(trans, languageCode)));
        // The unique ID is set only when non-null; a null ID leaves it to whatever
        // DocumentMetadata does by default.
        String uniqueId = getUniqueId(trans);
        if (uniqueId != null) {
          dm.setUniqueID(uniqueId);
        }
        // Each submission gets a new random entry UUID with the "urn:uuid:" prefix, so
        // resubmitting the same message creates a new registry entry.
        dm.setUUID(new IDGeneratorRandomUUID("urn:uuid:").generate());
  
      } catch (SException se) {
        // SExceptions from the getters pass through with their specific error info; only other
        // exceptions are wrapped as UnableToResolveValue.
        throw se;
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
            trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
      }
  
      SourceDocumentItem[] sdi = null;
      // Without a source file only the metadata is submitted
      SourceDocument source = getFile(trans);
      // The metadata is attached to the source document only when a file exists; for metadata-only
      // submission, dm still travels in the metadata array below.
      if (source != null) {
        source.setMetadata(dm);
        sdi = new SourceDocumentItem[] { source };
      } else {
        sdi = new SourceDocumentItem[0];
      }
  
      trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(dm, "DocumentMetaData"));
      // createSSM runs after the document metadata, so a failure there happens only after all
      // document fields have resolved.
      doXdsSubmit(sdi, new DocumentMetadata[] { dm }, createSSM(trans), trans);
    } finally {
      trans.stl().stopActPart();
    }
  }

  protected abstract SourceDocument getFile(V2AdpTransactionInstance trans) throws SException;

  // /////////////////// SubmissionSetMetadata

  private SubmissionSetMetadata createSSM(V2AdpTransactionInstance trans) throws SException {
    // Builds the submission set through the isSSM variants of the author, description and name
    // getters, with the same patient ID as the document. Any exception, including an SException
    // from a getter, is wrapped again as UnableToResolveValue.
    trans.stl().startPart(this.getClass(), "createSSM");
    try {
      SubmissionSetMetadata ssm = new SubmissionSetMetadata();
  
      String languageCode = getLocale(trans).split("-")[0];
      List<AuthorMetadata> authorList = Arrays.asList(new AuthorMetadata[] { getAuthor(trans, true) });
      ssm.setAuthor(authorList);
      ssm.setContentTypeCode(createClassificationWithCode(getContentTypeCode(trans, languageCode)));
      ssm.setDescription(getDescription(trans, true));
      // Recipients are optional and set only when getRecipient returns a list.
      List<IntendedRecipient> ir = getRecipient(trans);
      if (ir != null) {
        ssm.setIntendedRecipients(ir);
      }
      ssm.setName(getDocumentName(trans, true));
      ssm.setPatientID(getPatientIdContainer(trans).getPatientId().getXdsCX());
      ssm.setSourceID(getSourceID(trans));
      ssm.setSubmissionTime(getSubmissionTime(trans));
      trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(ssm, "SubmissionSetMetaData"));
      return ssm;
    } catch (Exception e) {
      throw new SException(SExceptionInfoHl7V2Adapters.UnableToResolveValue,
        trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
    } finally {
      trans.stl().stopActPart();
    }
  }

  // /////////////////////XDS Registration//////////////
  protected void doXdsSubmit(SourceDocumentItem[] sdi, DocumentMetadata[] dm,
      SubmissionSetMetadata ssm, V2AdpTransactionInstance trans) throws SException {
    // Dumps the parent document and the SOAP action, builds the XML metadata, checks that it
    // serializes, and sends a provide-and-register request to the repository endpoint with
    // security assertion elements for that endpoint.
    trans.stl().startPart(this.getClass(), "doXdsSubmit");
    try {
      XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
      dumper.dumpFirstParentDocument(trans.data(), trans.stl(), ssm, dm);
      dumper.dumpSoapAction(trans, sdi);
      Document xmlMetadata = new MetadataCreator(dm, ssm, null).create();
      try {
        // The serialized bytes are thrown away; this run only detects characters the serializer
        // rejects, so the request fails as UnableToSerializeXML before anything is sent.
        new XmlSerializer().serialize(xmlMetadata, new ByteArrayOutputStream());
      } catch (Exception e) {
        throw new SException(
            SExceptionInfoHl7V2Adapters.UnableToSerializeXML,
            "Document Metadata could not be serialized because it contains not serializable characters!",
            trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
  
      }
      try {
        SOAPMessage msg = new XdsSourceRequest().request(xmlMetadata, sdi,
                new XdsB12Endpoint(getXdsRepository(trans),
                        SusiSoapSecurityTransaction.assertionElements4WSE(getXdsRepository(trans), trans)),
                (STLSoap)trans.stl());
        trans.stl().debug(
            "Document Submit completed SOAPMessage response =" + (msg != null ? msg.toString() : null));
      } catch (Exception e) {
        e.printStackTrace();
        // SExceptions from the request keep their error info; all other failures become
        // ProvideAndRegisterException carrying the original message.
        if (e instanceof SException) {
          throw (SException) e;
        }
        throw new SException(SExceptionInfoXDS.ProvideAndRegisterException, e.getMessage(),
          trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
      }
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Sends a registry update that marks the given document as a previous version, together with a
   * new submission set. A thrown error and a null response both become DocumentStornoFailed.
   */
  protected void doXdsUpdate(V2AdpTransactionInstance trans, DocumentItem docItem)
      throws SException {
    trans.stl().startPart(this.getClass(), "doXdsUpdate");
    try {
      XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
      dumper.dumpRelatedDocument(trans, docItem,
          XdsDumpSubmitDocument.XdsDumpRelationTypEnum.UpdateAvailabilityStatus);
      dumper.dumpUpdateDocumentSetSoapAction(trans);
  
      SOAPMessage result = null;
      try {
        // createSSM runs inside this try, so a failure while building the submission set is also
        // reported as DocumentStornoFailed.
        result =
            new XdsUpdateRequest().updateDocumentSet(
                new MetadataUpdateCreator().createUpdatePreviousVersion(docItem, createSSM(trans)),
                new XdsB12Endpoint(getXdsRegistry(trans),
                        SusiSoapSecurityTransaction.assertionElements4WSE(getXdsRegistry(trans), trans))
                        ,(STLSoap) trans.stl());
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.DocumentStornoFailed,
          trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
      }
      // A null SOAP response counts as failure, because no exception alone shows that the registry
      // accepted the update.
      if (result == null) {
        throw new SException(SExceptionInfoHl7V2Adapters.DocumentStornoFailed,
          trans.actHandlerExecuted().buildCfgHierarchyInfo());
      }
    } finally {
      trans.stl().stopActPart();
    }
  }

  /**
   * Deprecates the given document in the registry by its entry UUID, together with a new
   * submission set. As in doXdsUpdate, a thrown error or a null response both end in
   * DocumentStornoFailed.
   */
  protected void doXdsStorno(V2AdpTransactionInstance trans, DocumentItem docItem)
      throws SException {
    trans.stl().startPart(this.getClass(), "doXdsStorno");
    try {
      XdsDumpSubmitDocument dumper = new XdsDumpSubmitDocument();
      dumper.dumpRelatedDocument(trans, docItem,
          XdsDumpSubmitDocument.XdsDumpRelationTypEnum.UpdateAvailabilityStatus);
      dumper.dumpUpdateDocumentSetSoapAction(trans);
 
      SOAPMessage result = null;
      try {
        // Only the entry UUID from the DocumentItem is sent, so the item should come from
        // documentExists or another registry query that fills it.
        result =
            new XdsUpdateRequest().updateDocumentSet(
                new MetadataUpdateCreator().createDeprecateDocuments(
                    new String[] { docItem.getUUID() }, createSSM(trans)),
                new XdsB12Endpoint(getXdsRegistry(trans),
                        SusiSoapSecurityTransaction.assertionElements4WSE(getXdsRegistry(trans), trans)
                        )                       ,(STLSoap) trans.stl());
      } catch (Exception e) {
        throw new SException(SExceptionInfoHl7V2Adapters.DocumentStornoFailed,
          trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
      }
      if (result == null) {
        throw new SException(SExceptionInfoHl7V2Adapters.DocumentStornoFailed,
          trans.actHandlerExecuted().buildCfgHierarchyInfo());
      }
    } finally {
      trans.stl().stopActPart();
    }
  }
}
