/*
 * Loads two lookup tables from XML files in a contentMapping folder under the configured cda
 * directory, and can also write such tables back out as XML. application.xml maps identifier
 * strings to Device objects, and organisation.xml maps identifier strings to organisation DTOs.
 * The first getInstance call builds the single instance, and its constructor reads both files.
 * reloadContentMapper re-reads the files and swaps in the new maps, which getApplication and
 * getOrganization then read. The to…Xml writers emit the same entry/identifier element layout that
 * the from…Xml readers parse, using the element and attribute helpers of the base class.
 */
package com.lanbelor.hl7.v2.adapter.handler.cda.mapping;

import com.lanbelor.cda.base.CdaBaseContent;
import com.lanbelor.cda.base.data.Addr;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentMapper extends CdaBaseContent {

  /**
   * Resolved once per instance: the directory the system configuration returns for these
   * arguments, plus a contentMapping subfolder that holds both mapping files.
   */
  protected File ConfigDirectory = new File(SSysCfgImpl.instance().getCfgDirFor("cda_CfgDir", "cda").getAbsolutePath() + File.separatorChar + "contentMapping");

  /**
   * Each map is fully built before it is assigned and is not changed afterwards. A reload replaces
   * the whole reference, so volatile lets lookups on other threads see either the old map or the
   * new one.
   */
  private volatile HashMap<String, Device> objApplicationMap;

  private volatile HashMap<String, SpiritOrganisationClientDto> objOrganizationMap;

  private static ContentMapper objContentMapperInstance = null;

  /**
   * If the constructor throws, the exception is printed and null is returned. The field stays
   * null, so the next call tries to build the instance again; callers must therefore cope with a
   * null result.
   */
  public static synchronized ContentMapper getInstance() {
    try { if (objContentMapperInstance == null) {
        objContentMapperInstance = new ContentMapper();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return objContentMapperInstance;
  }

  /**
   * The folder is created when missing, and an absent mapping file yields an empty map, so the
   * instance works with no configuration present; lookups then return null.
   */
  private ContentMapper() throws Exception {
    if (!this.ConfigDirectory.exists()) {
      this.ConfigDirectory.mkdirs();
    }
    this.objApplicationMap = fromApplicationMapXml(this.ConfigDirectory.getAbsolutePath() + File.separator + "application.xml");
    this.objOrganizationMap = fromOrganizationMapXml(this.ConfigDirectory.getAbsolutePath() + File.separator + "organisation.xml");
  }

  /**
   * Returns null and appends nothing for a null device. The nested organisation is written inside
   * the application element, which is where fromApplicationXml looks for it.
   */
  private Element toApplicationXml(Device objDevice, Element elemParent) throws Exception {
    Element elemDevice = null;
    if (objDevice != null) {
      Addr objAddr = objDevice.getAddr();
      elemDevice = (Element)appendElement(elemParent, "application");
      addAttribute(elemDevice, "classCode", objDevice.getClassCode());
      addAttribute(elemDevice, "typeCode", objDevice.getTypeCode());
      createIdentifier(elemDevice, "id", objDevice.getIdentifier());
      appendElement(elemDevice, "manufacturerModelName", objDevice.getManufacturerModelName());
      appendElement(elemDevice, "softwareName", objDevice.getSoftwareName());
      appendElement(elemDevice, "country", objAddr.getCountry());
      appendElement(elemDevice, "state", objAddr.getState());
      appendElement(elemDevice, "city", objAddr.getCity());
      appendElement(elemDevice, "postalCode", objAddr.getPostalCode());
      appendElement(elemDevice, "streetAddressLine", objAddr.getStreetAddress());
      appendElement(elemDevice, "telephoneNumber", objDevice.getTelephoneNumber());
      appendElement(elemDevice, "email", objDevice.getMailAddress());
      createConceptDescriptor(elemDevice, "code", objDevice.getCode());
      createConceptDescriptor(elemDevice, "functionCode", objDevice.getFunctionCode());
      toOrganizationXml(objDevice.getOrganization(), elemDevice);
    }
    return elemDevice;
  }

  /**
   * The DTO holds most fields as arrays, but only the first element is written; a null or empty
   * array becomes "". For example, telephone numbers {"123","456"} produce telephoneNumber "123".
   */
  private Element toOrganizationXml(IOrganization objOrg, Element elemParent) throws Exception {
    Element elemOrganization = null;
    if (objOrg != null) {
      // Locality is written under the state element and state under city; fromOrganizationXml
      // reads them back the same way, so a round trip keeps each value in its own field.
      String strState = (objOrg.getLocality() != null && (objOrg.getLocality()).length > 0) ? (objOrg.getLocality())[0] : "";
      String strCity = (objOrg.getState() != null && (objOrg.getState()).length > 0) ? (objOrg.getState())[0] : "";
      String strCountry = "";
      String strPostalCode = (objOrg.getPostalCode() != null && (objOrg.getPostalCode()).length > 0) ? (objOrg.getPostalCode())[0] : "";
      String strStreetAddress = (objOrg.getStreet() != null && (objOrg.getStreet()).length > 0) ? (objOrg.getStreet())[0] : "";
      String strTelephoneNumber = (objOrg.getTelephoneNumber() != null && (objOrg.getTelephoneNumber()).length > 0) ? (objOrg.getTelephoneNumber())[0] : "";
      String strFax = (objOrg.getFacsimileTelephoneNumber() != null && (objOrg.getFacsimileTelephoneNumber()).length > 0) ? (objOrg.getFacsimileTelephoneNumber())[0] : "";
      String strHomepage = (objOrg.getUrl() != null) ? objOrg.getUrl() : "";
      elemOrganization = (Element)appendElement(elemParent, "organisation");
      // The oid element is emitted only when the identifier built from oid and oidExt has a value,
      // via toIdentifierXml.
      toIdentifierXml(elemOrganization, "oid", new Identifier(objOrg.getOid(), objOrg.getOidExt()));
      appendElement(elemOrganization, "organisationName", objOrg.getOrganisationName());
      appendElement(elemOrganization, "state", strState);
      appendElement(elemOrganization, "city", strCity);
      appendElement(elemOrganization, "country", strCountry);
      appendElement(elemOrganization, "postalCode", strPostalCode);
      appendElement(elemOrganization, "streetAddressLine", strStreetAddress);
      appendElement(elemOrganization, "telephoneNumber", strTelephoneNumber);
      appendElement(elemOrganization, "email", objOrg.getEmail());
      appendElement(elemOrganization, "fax", strFax);
      appendElement(elemOrganization, "homepage", strHomepage);
    }
    return elemOrganization;
  }

  /**
   * Skipping identifiers without a value means no empty id element is written, and setOID never
   * has to read one.
   */
  private void toIdentifierXml(Element elemParent, String strNodeName, Identifier objId) throws Exception {
    if (objId != null && objId.hasValue()) {
      createIdentifier(elemParent, strNodeName, objId);
    }
  }

  /**
   * Produces one entry per map pair, each holding an identifier and an application element. Entry
   * order follows HashMap iteration and is therefore unspecified. A null Device gives an entry
   * with only an identifier, which fromApplicationMapXml skips on reading.
   */
  public Document toApplicationMapXml(HashMap<String, Device> objApplicationMap) throws Exception {
    Document xmlApplications = createDocument("applications");

    Set<Map.Entry<String, Device>> objEntrySet = objApplicationMap.entrySet();
    Iterator<Map.Entry<String, Device>> objIterator = objEntrySet.iterator();
    while (objIterator.hasNext()) {
      Map.Entry<String, Device> objMapEntry = objIterator.next();
      Element elemEntry = (Element)appendElement(xmlApplications.getDocumentElement(), "entry");
      appendElement(elemEntry, "identifier", objMapEntry.getKey());
      toApplicationXml(objMapEntry.getValue(), elemEntry);
    }
    return xmlApplications;
  }

  /**
   * Writes each key as its own entry. Several keys that share one DTO are therefore written as
   * separate entries, each with a copy of the organisation. The reader would also accept them
   * grouped under one entry.
   */
  public Document toOrganizationMapXml(HashMap<String, SpiritOrganisationClientDto> objOrganizationMap) throws Exception {
    Document xmlOrganisations = createDocument("organisations");

    Set<Map.Entry<String, SpiritOrganisationClientDto>> objEntrySet = objOrganizationMap.entrySet();
    Iterator<Map.Entry<String, SpiritOrganisationClientDto>> objIterator = objEntrySet.iterator();
    while (objIterator.hasNext()) {
      Map.Entry<String, SpiritOrganisationClientDto> objMapEntry = objIterator.next();
      Element elemEntry = (Element)appendElement(xmlOrganisations.getDocumentElement(), "entry");
      appendElement(elemEntry, "identifier", objMapEntry.getKey());
      toOrganizationXml(objMapEntry.getValue(), elemEntry);
    }
    return xmlOrganisations;
  }

  /**
   * Returns null for a null element. The assigningAuthorityName attribute fills the assigning
   * authority.
   */
  public Identifier fromIdentifierXml(Element elemId) throws Exception {
    Identifier objIdentifier = null;
    if (elemId != null) {
      objIdentifier = new Identifier();
      objIdentifier.setRoot(XmlInspector.getAttributeValue(elemId, "root"));
      objIdentifier.setExtension(XmlInspector.getAttributeValue(elemId, "extension"));
      objIdentifier.setAssigningAuthority(XmlInspector.getAttributeValue(elemId, "assigningAuthorityName"));
    }
    return objIdentifier;
  }

  /**
   * Returns null for a null element. The displayName attribute fills the display value.
   */
  public ConceptDescriptor fromConceptDescriptorXml(Element elemCode) throws Exception {
    ConceptDescriptor objConceptDescriptor = null;
    if (elemCode != null) {
      objConceptDescriptor = new ConceptDescriptor();
      objConceptDescriptor.setCode(XmlInspector.getAttributeValue(elemCode, "code"));
      objConceptDescriptor.setDisplay(XmlInspector.getAttributeValue(elemCode, "displayName"));
      objConceptDescriptor.setCodeSystem(XmlInspector.getAttributeValue(elemCode, "codeSystem"));
      objConceptDescriptor.setCodeSystemName(XmlInspector.getAttributeValue(elemCode, "codeSystemName"));
      objConceptDescriptor.setCodeSystemVersion(XmlInspector.getAttributeValue(elemCode, "codeSystemVersion"));
    }
    return objConceptDescriptor;
  }

  /**
   * Optional child elements (id, code, functionCode, organisation) are converted only when
   * present, so the Device keeps its defaults for any that are missing.
   */
  private Device fromApplicationXml(Element elemDevice) throws Exception {
    Device objDevice = null;
    if (elemDevice != null) {
      objDevice = new Device();
      // The address object is taken from the Device and filled in place; no separate Addr is set.
      Addr objAddr = objDevice.getAddr();
      String strTypeCode = XmlInspector.getAttributeValue(elemDevice, "typeCode");
      objDevice.setTypeCode(strTypeCode);
      String strClassCode = XmlInspector.getAttributeValue(elemDevice, "classCode");
      objDevice.setClassCode(strClassCode);
      Element elemIdentifier = XmlInspector.getSpecificElementByName(elemDevice, "id");
      if (elemIdentifier != null) {
        objDevice.setIdentifier(fromIdentifierXml(elemIdentifier));
      }
      objDevice.setManufacturerModelName(XmlInspector.getContentByElementName(elemDevice, "manufacturerModelName"));
      objDevice.setSoftwareName(XmlInspector.getContentByElementName(elemDevice, "softwareName"));
      objAddr.setCountry(XmlInspector.getContentByElementName(elemDevice, "country"));
      objAddr.setState(XmlInspector.getContentByElementName(elemDevice, "state"));
      objAddr.setCity(XmlInspector.getContentByElementName(elemDevice, "city"));
      objAddr.setPostalCode(XmlInspector.getContentByElementName(elemDevice, "postalCode"));
      objAddr.setStreetAddress(XmlInspector.getContentByElementName(elemDevice, "streetAddressLine"));
      objDevice.setTelephoneNumber(XmlInspector.getContentByElementName(elemDevice, "telephoneNumber"));
      objDevice.setMailAddress(XmlInspector.getContentByElementName(elemDevice, "email"));
      // A freshly created Device with no date is stamped with the time of loading. All devices
      // from one load therefore carry roughly the same timestamp, not one stored in the file.
      if (objDevice.getDateTime() == null) {
        objDevice.setDateTime(new Date());
      }
      Element elemCode = XmlInspector.getSpecificElementByName(elemDevice, "code");
      if (elemCode != null) {
        objDevice.setCode(fromConceptDescriptorXml(elemCode));
      }
      Element elemFunctionCode = XmlInspector.getSpecificElementByName(elemDevice, "functionCode");
      if (elemFunctionCode != null) {
        objDevice.setFunctionCode(fromConceptDescriptorXml(elemFunctionCode));
      }
      Node objOrgNode = XmlInspector.getSpecificElementByName(elemDevice, "organisation");
      if (objOrgNode != null) {
        objDevice.setOrganization(fromOrganizationXml((Element)objOrgNode));
      }
    }
    return objDevice;
  }

  /**
   * Text values are turned into one-element arrays to match the array fields of the DTO.
   */
  private SpiritOrganisationClientDto fromOrganizationXml(Element elemOrg) throws Exception {
    SpiritOrganisationClientDto objOrg = null;
    if (elemOrg != null) {
      String strLocality = XmlInspector.getContentByElementName(elemOrg, "state");
      String strState = XmlInspector.getContentByElementName(elemOrg, "city");
      XmlInspector.getContentByElementName(elemOrg, "country");
      String strPostalCode = XmlInspector.getContentByElementName(elemOrg, "postalCode");
      String strStreet = XmlInspector.getContentByElementName(elemOrg, "streetAddressLine");
      String strTelephoneNumber = XmlInspector.getContentByElementName(elemOrg, "telephoneNumber");
      String strFax = XmlInspector.getContentByElementName(elemOrg, "fax");
      String strHomepage = XmlInspector.getContentByElementName(elemOrg, "homepage");
      objOrg = new SpiritOrganisationClientDto();
      setOID(XmlInspector.getSpecificElementByName(elemOrg, "oid"), objOrg);
      objOrg.setOrganisationName(XmlInspector.getContentByElementName(elemOrg, "organisationName"));
      // Empty or missing text becomes null, not {""}. So a value that toOrganizationXml wrote as
      // "" reads back as null.
      objOrg.setLocality((strLocality != null && !strLocality.equals("")) ? new String[] { strLocality } : null);
      objOrg.setState((strState != null && !strState.equals("")) ? new String[] { strState } : null);
      objOrg.setPostalCode((strPostalCode != null && !strPostalCode.equals("")) ? new String[] { strPostalCode } : null);
      objOrg.setStreet((strStreet != null && !strStreet.equals("")) ? new String[] { strStreet } : null);
      objOrg.setTelephoneNumber((strTelephoneNumber != null && !strTelephoneNumber.equals("")) ? new String[] { strTelephoneNumber } : null);
      objOrg.setEmail(XmlInspector.getContentByElementName(elemOrg, "email"));
      objOrg.setFacsimileTelephoneNumber((strFax != null && !strFax.equals("")) ? new String[] { strFax } : null);
      // Email and homepage are stored as read, without the empty-to-null conversion applied to the
      // array fields.
      objOrg.setUrl(strHomepage);
    }
    return objOrg;
  }

  /**
   * Attribute form takes precedence. For example, an oid element with root "1.2" and extension "7"
   * sets oid and oidExt, while an oid element holding only the text "1.2" sets oid alone. If the
   * element is absent, nothing is changed.
   */
  private void setOID(Element elemOID, SpiritOrganisationClientDto objOrg) throws Exception {
    if (elemOID != null) {
      Identifier objId = fromIdentifierXml(elemOID);
      if (objId != null && objId.hasValue()) {
        objOrg.setOid(objId.getRoot());
        objOrg.setOidExt(objId.getExtension());
      } else {
        // no root/extension attributes: the OID is given as element text
        String strTextContent = elemOID.getTextContent();
        strTextContent = (strTextContent != null) ? strTextContent.trim() : "";
        objOrg.setOid(strTextContent);
      }
    }
  }

  /**
   * A missing file gives an empty map instead of an error; exceptions raised while reading an
   * existing file propagate to the caller.
   */
  private HashMap<String, Device> fromApplicationMapXml(String strApplicationsPath) throws Exception {
    File objFile = new File(strApplicationsPath);
    if (objFile.exists()) {
      XmlReader objXmlReader = new XmlReader();
      Document xmlApplications = objXmlReader.read(objFile);
      return fromApplicationMapXml(xmlApplications);
    }
    return new HashMap<String, Device>();
  }

  /**
   * An entry is kept only if it has a non-empty identifier and an application element. Duplicate
   * identifiers overwrite one another, so the last entry in document order wins.
   */
  private HashMap<String, Device> fromApplicationMapXml(Document xmlApplications) throws Exception {
    HashMap<String, Device> objApplicationMap = new HashMap<String, Device>();
    ArrayList<Node> objEntryList = new ArrayList<Node>();
    XmlInspector.getSpecificElementsByName(objEntryList, xmlApplications.getDocumentElement(), "entry");
    for (int i = 0; i < objEntryList.size(); i++) {
      Element elemEntry = (Element)objEntryList.get(i);
      Device objDevice = null;
      Node objDeviceNode = XmlInspector.getSpecificElementByName(elemEntry, "application");
      // The identifier text is used as the key exactly as read, so surrounding whitespace becomes
      // part of the key and must match at lookup.
      String strKey = XmlInspector.getContentByElementName(elemEntry, "identifier");
      if (objDeviceNode != null) {
        objDevice = fromApplicationXml((Element)objDeviceNode);
      }
      if (strKey != null && !strKey.equals("") && objDevice != null) {
        objApplicationMap.put(strKey, objDevice);
      }
    }
    return objApplicationMap;
  }

  /**
   * Same contract as the application loader: a missing file gives an empty map.
   */
  private HashMap<String, SpiritOrganisationClientDto> fromOrganizationMapXml(String strOrganisationsPath) throws Exception {
    File objFile = new File(strOrganisationsPath);
    if (objFile.exists()) {
      XmlReader objXmlReader = new XmlReader();
      Document xmlOrganisations = objXmlReader.read(objFile);
      return fromOrganizationMapXml(xmlOrganisations);
    }
    return new HashMap<String, SpiritOrganisationClientDto>();
  }

  /**
   * Unlike applications, an entry may carry several identifier elements, and each becomes a key
   * for one shared DTO instance. Across entries, a repeated key takes the organisation of the last
   * entry.
   */
  private HashMap<String, SpiritOrganisationClientDto> fromOrganizationMapXml(Document xmlOrganisations) throws Exception {
    HashMap<String, SpiritOrganisationClientDto> objOrganizationMap = new HashMap<String, SpiritOrganisationClientDto>();
    ArrayList<Node> objEntryList = new ArrayList<Node>();
    XmlInspector.getSpecificElementsByName(objEntryList, xmlOrganisations.getDocumentElement(), "entry");
    for (int i = 0; i < objEntryList.size(); i++) {
      Element elemEntry = (Element)objEntryList.get(i);
      SpiritOrganisationClientDto objOrg = null;
      Node objOrgNode = XmlInspector.getSpecificElementByName(elemEntry, "organisation");
      ArrayList<Node> objIdentifierList = new ArrayList<Node>();
      XmlInspector.getSpecificElementsByName(objIdentifierList, elemEntry, "identifier");
      if (objOrgNode != null) {
        objOrg = fromOrganizationXml((Element)objOrgNode);
      }
      // every identifier of an entry maps to the same organisation
      for (Node objIdentifier : objIdentifierList) {
        // Text content is not trimmed, so the key must match the identifier text exactly,
        // including any whitespace.
        String strKey = objIdentifier.getTextContent();
        if (strKey != null && !strKey.equals("") && objOrg != null) {
          objOrganizationMap.put(strKey, objOrg);
        }
      }
    }
    return objOrganizationMap;
  }

  /**
   * Both maps are fully built before each assignment. If reading application.xml fails, neither
   * map changes. If organisation.xml fails, the application map has already been replaced. The
   * method is not synchronized with getInstance or with itself.
   */
  public void reloadContentMapper() throws Exception {
    this.objApplicationMap = fromApplicationMapXml(this.ConfigDirectory.getAbsolutePath() + File.separator + "application.xml");
    this.objOrganizationMap = fromOrganizationMapXml(this.ConfigDirectory.getAbsolutePath() + File.separator + "organisation.xml");
  }

  /**
   * Returns null for an unknown identifier. A null identifier also gives null, because keys are
   * only stored when they are non-empty.
   */
  public Device getApplication(String strIdentifier) {
    Device objDevice = null;
    if (this.objApplicationMap != null) {
      objDevice = this.objApplicationMap.get(strIdentifier);
    }
    return objDevice;
  }

  /**
   * Several identifiers can return the same DTO instance, so a change made through one result is
   * visible through the others.
   */
  public SpiritOrganisationClientDto getOrganization(String strIdentifier) {
    SpiritOrganisationClientDto objOrg = null;
    if (this.objOrganizationMap != null) {
      objOrg = this.objOrganizationMap.get(strIdentifier);
    }
    return objOrg;
  }
}
