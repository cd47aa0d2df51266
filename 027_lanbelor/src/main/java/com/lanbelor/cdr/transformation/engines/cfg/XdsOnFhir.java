/*
 * Reads the settings for the XDS to FHIR transformation from a code-system configuration resource,
 * using built-in defaults where attributes are absent. These settings cover the bundle transaction
 * flag, the MIME type sets, the HTTP success codes per operation and the private slot names. It
 * also searches the children of the "SearchParamMapper" entry for query parameter mappings. It
 * matches error codes or texts against the active `OperationOutcomeError` children of the
 * "ErrorList" entry. `init()` chains to `OperationOutcomeError.init()`, so both static blocks run.
 */
package com.lanbelor.cdr.transformation.engines.cfg;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XdsOnFhir extends SusiResourceImpl {
  private static final long serialVersionUID = 1L;

  static {
    COBClassModel.instance().addClassDef(XdsOnFhir.class.getSimpleName(),
                                         XdsOnFhir.class,
                                         "XdsFHIRDocs to FHIR resources");

  }

  /**
   * Triggers loading of both this class and `OperationOutcomeError`, so each registers its class
   * definition.
   */
  public static void init() {
    OperationOutcomeError.init();
  }

  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
  }

  /**
   * Gathers the active `OperationOutcomeError` children of the "ErrorList" entry. It returns null
   * when that entry is missing and wraps any failure in an `SException` tagged as a configuration
   * access error.
   */
  private List<OperationOutcomeError> _getXDSErrorCodeObject() throws SException {
    try {

      CodeItem cl = getCI("ErrorList");
      if (cl == null)
        return null;

      List<OperationOutcomeError> list = new IteratorCOBImpl(cl.getChilds(),
          new COBIteratorFilter[] {new COBIteratorFilterClass(OperationOutcomeError.class),
        new COBIteratorFilterActive()}).getList();

      return list;

    } catch (Exception e) {
      throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e.getMessage(), "_getXDSErrorCodeObject", e);
    }

  }

  public boolean supportTransactions() {
    // The attribute defaults to true when it is not configured.
    Boolean stat = getAttrValBool("useFhirBundleTransaction", true);
    return stat;
  }

  /**
   * Builds the key as "resource.name", so "Patient" and "family" look up "Patient.family". It
   * falls back to `defaultName` when no active mapping exists or the mapped value is empty.
   */
  public String getFhirParamForQueryKey(String resource, String name, String defaultName, STL log) {
    String key = resource + "." + name;
    String newname = getFhirParamForQueryKey(key);
    log.debug("getFhirParamForQueryKey :" + key + ": -> " + newname);

    if (newname == null || newname.length() == 0)
      return defaultName;

    return newname;
  }

  /**
   * Runs the same lookup as `getFhirParamForQueryKey(String)` but returns the matched child's
   * integer "type" attribute. It yields -1 for a null key, a missing mapper entry, no match, or an
   * exception.
   */
  public int getFhirParamTypeForQueryKey(String key, STL log) {
    if (key == null)
      return -1;

    // A leading "$" is stripped, so "$family" and "family" resolve to the same mapping.
    if (key.startsWith("$"))
      key = key.substring(1);

    try {
      CodeItem cl = getCI("SearchParamMapper");
      if (cl == null)
        return -1;

      // Keeps only active `CodeItem` children whose "key" attribute equals the key; only the first
      // match is used.
      List<CodeItem> list = new IteratorCOBImpl(cl.getChilds(),
          new COBIteratorFilter[] {new COBIteratorFilterClass(CodeItem.class),
        new COBIteratorFilterAttribute("key", key, false),
        new COBIteratorFilterActive()}).getList();

      if (list != null && list.size() > 0)
        return list.get(0).getAttrValInt("type", -1);

    } catch (Exception e) {
      // Exceptions are printed and fall through to the -1 result.
      e.printStackTrace();
    }

    return -1;
  }

  /**
   * Returns the value of the first active mapper child whose "key" attribute matches, or null when
   * none does or the lookup fails.
   */
  public String getFhirParamForQueryKey(String key) {
    if (key == null)
      return null;

    if (key.startsWith("$"))
      key = key.substring(1);

    try {
      CodeItem cl = getCI("SearchParamMapper");
      if (cl == null)
        return null;

      List<CodeItem> list = new IteratorCOBImpl(cl.getChilds(),
          new COBIteratorFilter[] {new COBIteratorFilterClass(CodeItem.class),
        new COBIteratorFilterAttribute("key", key, false),
        new COBIteratorFilterActive()}).getList();

      if (list != null && list.size() > 0)
        return list.get(0).getValue();

    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public Set<String> getMimeTypesForStringConversion() {
    // The default is written as one comma-separated string, and the resulting set drops duplicate
    // entries.
    List<String> l = getAttrValStrgList("mimeTypesForStringConversion", "text/plain,text/xml");
    HashSet<String> rspCodesH = new HashSet<String>();
    rspCodesH.addAll(l);
    return rspCodesH;
  }

  public Set<String> getMimeTypesForTikaConversion() {
    List<String> l = getAttrValStrgList("mimeTypesForTikaConversion", "application/msword");
    HashSet<String> rspCodesH = new HashSet<String>();
    rspCodesH.addAll(l);
    return rspCodesH;
  }

  public Set<String> getSuccessDeleteHttpRspCodes(STL log) {
    // By default a delete counts 404 and 410 as success. The modify default below leaves out 404,
    // and the select default includes both.
    List<String> l = getAttrValStrgList("successDeleteHttpRspCodes", "200,201,204,410,404");
    HashSet<String> rspCodesH = new HashSet<String>();
    rspCodesH.addAll(l);
    log.debug("getSuccessDeleteHttpRspCodes:" + rspCodesH);
    return rspCodesH;
  }

  public Set<String> getSuccessModifyHttpRspCodes(STL log) {
    List<String> l = getAttrValStrgList("successModifyHttpRspCodes", "200,201,204,410");
    HashSet<String> rspCodesH = new HashSet<String>();
    rspCodesH.addAll(l);
    log.debug("getSuccessModifyHttpRspCodes:" + rspCodesH);
    return rspCodesH;
  }

  public Set<String> getSuccessSelectHttpRspCodes(STL log) {
    List<String> l = getAttrValStrgList("successSelectHttpRspCodes", "200,201,204,404,410");
    HashSet<String> rspCodesH = new HashSet<String>();
    rspCodesH.addAll(l);
    log.debug("getSuccessSelectHttpRspCodes:" + rspCodesH);
    return rspCodesH;
  }

  /**
   * Supplies the names that `PrivateSlotHandler` turns into slot tags.
   */
  public String[] getPrivateSlotNames() {
    return getAttrValStrgA("privateSlotNames");
  }
  public String[] getPrivateQuerySlotNames() {
    return getAttrValStrgA("privateQuerySlotNames");
  }

  /**
   * The mode depends on which inputs are non-empty. With both, an entry must match the text and
   * the code. With only text, a substring match is enough, and with only code, an exact code match
   * is enough. With neither, nothing matches. For example, code "E1" with empty text returns true
   * on the first entry whose "containsCode" equals "E1". The method also returns false when
   * "ErrorList" is missing.
   */
  public boolean containsCodeOrText(String code, String text, STL log) throws SException {
    List<OperationOutcomeError> list = _getXDSErrorCodeObject();
    if (list == null)
      return false;

    for (OperationOutcomeError operationOutcomeError : list) {
      if (text != null && text.length() > 0 && code != null && code.length() > 0) {
        if (operationOutcomeError.containsText(text, log) && operationOutcomeError.containsCode(code, log)) {
          return true;
        }
      } else if (text != null && text.length() > 0 && (code == null || code.length() == 0)) {
        if (operationOutcomeError.containsText(text, log))
          return true;
      } else if (!(text != null && text.length() != 0) && code != null && code.length() > 0)
        if (operationOutcomeError.containsCode(code, log))
          return true;
    }
    return false;
  }

}
