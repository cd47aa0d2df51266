package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.Map;

/**
 * CodeSetRq defines the request class of the getCodeSet method: the codes of one scheme set that
 * hold a search text (in the attributes named by the keys) and match an attribute filter, at most
 * maxResults of them.
 */
public class CodeSetRq extends EhrRequestBase {

  private static final long serialVersionUID = 1L;
  private CSDefinition csDefinition;
  private SchemeSetDefinition[] schemeSet;
  private String regex;
  private int maxResults;
  private Map<String, String> attributeFilter;
  private String lang;
  private String[] keys;
  private String organizationID = null;
  private String requiredAttribute = null;

  /**
   * Creates an empty CodeSetRq (serialization).
   */
  public CodeSetRq() {
    super();
  }

  /**
   * Creates a CodeSetRq for one scheme set of the code system.
   */
  public CodeSetRq(CSDefinition csDef, SchemeSetDefinition schemeSet, String regex, int maxResults, Map<String, String> attributeFilter, String lang, String[] keys) {
    super();
    csDefinition = csDef;
    this.schemeSet = new SchemeSetDefinition[] {schemeSet};
    this.regex = regex;
    this.maxResults = maxResults;
    this.attributeFilter = attributeFilter;
    this.lang = lang;
    this.keys = keys;
  }

  public CSDefinition getCSDefinition() {
    return csDefinition;
  }

  public SchemeSetDefinition[] getSchemeSet() {
    return schemeSet;
  }

  public String getRegex() {
    return regex;
  }

  public int getMaxResults() {
    return maxResults;
  }

  public Map<String, String> getAttributeFilter() {
    return attributeFilter;
  }

  public String getLang() {
    return lang;
  }

  /**
   * The names of the attributes the search text is looked for in.
   */
  public String[] getKeys() {
    return keys;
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

  @Override
  public String toString() {
    return "CodeSetRq:\n CSDefinition: " + csDefinition + ", SchemeSetDefinition: " + (schemeSet == null ? null : schemeSet[0]) + ", regex: " + regex + ", maxResults: " + maxResults + ", lang: " + lang;
  }
}
