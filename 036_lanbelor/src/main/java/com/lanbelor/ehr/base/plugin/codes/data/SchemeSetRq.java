package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.Map;

/**
 * SheemeSetRq defines a request class for the getSchemeSet method.
 */

public class SchemeSetRq extends EhrRequestBase {

  /**
   * Keep this fixed. Changing it makes instances serialized with the old value fail to
   * deserialize.
   */
  private static final long serialVersionUID = 6265253713456619948L;
  private SchemeSetDefinition[] schemeSet;
  private java.lang.String[] schemeSetKeys;
  private CSDefinition csDefinition;
  /**
   * Optional fields start as null. The constructors below leave any argument they omit as null.
   */
  private java.util.Map<java.lang.String, java.lang.String> filter = null;
  private java.lang.String lang = null;
  private String organizationID = null;
  private String requiredAttribute = null;

  /**
   * Creates a empty SchemeSetRq
   */

  public SchemeSetRq() {
    super();
  }

  /**
   * Creates a full defined SchemeSetRq.
   */

  public SchemeSetRq(CSDefinition csDef, SchemeSetDefinition[] schemeSet) {
    // Each shorter constructor forwards to the next longer one with null for the extra argument,
    // ending in the seven-argument form.
    this(csDef, schemeSet, null);
  }

  /**
   * Creates a full defined SchemeSetRq.
   */

  public SchemeSetRq(CSDefinition csDef, SchemeSetDefinition[] schemeSet, String[] schemeSetKeys) {
    this(csDef, schemeSet, schemeSetKeys, null);
  }

  /**
   * Creates a full defined SchemeSetRq.
   */

  public SchemeSetRq(CSDefinition csDef, SchemeSetDefinition[] schemeSet, String[] schemeSetKeys, java.util.Map<java.lang.String, java.lang.String> filter) {
    this(csDef, schemeSet, schemeSetKeys, filter, null);
  }

  /**
   * Creates a full defined SchemeSetRq.
   */

  public SchemeSetRq(CSDefinition csDef, SchemeSetDefinition[] schemeSet, String[] schemeSetKeys, java.util.Map<java.lang.String, java.lang.String> filter, java.lang.String lang) {
    this(csDef, schemeSet, schemeSetKeys, filter, lang, null);
  }

  /**
   * Creates a full defined SchemeSetRq.
   */

  public SchemeSetRq(CSDefinition csDef, SchemeSetDefinition[] schemeSet, String[] schemeSetKeys, java.util.Map<java.lang.String, java.lang.String> filter, java.lang.String lang, String organizationID) {
    this(csDef, schemeSet, schemeSetKeys, filter, lang, organizationID, null);
  }

  /**
   * Creates a full defined SchemeSetRq.
   */

  public SchemeSetRq(CSDefinition csDef, SchemeSetDefinition[] schemeSet, String[] schemeSetKeys, java.util.Map<java.lang.String, java.lang.String> filter, java.lang.String lang, String organizationID, String requiredAttribute) {
    super();
    // The arrays and the map are stored by reference, so later changes made by the caller show up
    // in this request.
    this.schemeSet = schemeSet;
    this.schemeSetKeys = schemeSetKeys;
    csDefinition = csDef;
    this.filter = filter;
    this.lang = lang;
    this.organizationID = organizationID;
    this.requiredAttribute = requiredAttribute;
  }

  /*
   * List of schemeSetDefinitions
   */

  public SchemeSetDefinition[] getSchemeSet() {
    return schemeSet;
  }

  /*
   * set the schemeSetDefinitions
   */

  public void setSchemeSet(SchemeSetDefinition[] schemeSet) {
    this.schemeSet = schemeSet;
  }

  /*
   * List of schemeSetDefinition keys
   */

  public String[] getSchemeSetKeys() {
    return schemeSetKeys;
  }

  /*
   * set the schemeSetDefinition keys
   */

  public void setSchemeSetKey(String[] schemeSetKeys) {
    // This replaces the whole key array.
    this.schemeSetKeys = schemeSetKeys;
  }

  /**
   * Gets the code system definition
   */

  public CSDefinition getCSDefinition() {
    return csDefinition;
  }

  /**
   * Sets the code system definition
   */

  public void setCSDefinition(CSDefinition csDefVal) {
    csDefinition = csDefVal;
  }

  /**
   * Gets the Filter
   */

  public java.util.Map<java.lang.String, java.lang.String> getFilter() {
    return filter;
  }

  /**
   * Sets the Filter.
   */

  public void setFilter(java.util.Map<java.lang.String, java.lang.String> filter) {
    this.filter = filter;
  }

  /**
   * Returns current language (can be null)
   */

  public java.lang.String getLang() {
    return lang;
  }

  /**
   * Set current language.
   */

  public void setLang(java.lang.String lang) {
    this.lang = lang;
  }

  public String getOrganizationID() {
    return organizationID;
  }

  public void setOrganizationID(String organizationID) {
    this.organizationID = organizationID;
  }

  public String getRequiredAttribute() {
    return requiredAttribute;
  }

  public void setRequiredAttribute(String requiredAttribute) {
    this.requiredAttribute = requiredAttribute;
  }

  /**
   * Builds request String
   *
   * @return request as String
   */

  @Override
  public String toString() {
    // Only the definition, scheme set, keys and language are included. Filter, organization and
    // required attribute are left out.
    return "SchemeSetRq:\n CSDefinition: " + csDefinition + ", SchemeSetDefinition: " + schemeSet + ", SchemeSetKeys: " + schemeSetKeys + ", lang: " + lang;
  }

}
