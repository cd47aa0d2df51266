package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.impl.CodeSystemImpl;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.interfaces.SchemeSet;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

/**
 * SchemeSetRsp defines the response class of the getSchemeSet method: the scheme sets asked for, in
 * the order of the request, and the code system of their codes.
 */
public class SchemeSetRsp extends EhrResponseBase {

  private static final long serialVersionUID = 1L;
  private ArrayList<SchemeSet> schemeSet = new ArrayList<SchemeSet>();
  private CodeSystem codeSystem = null;

  public SchemeSetRsp() {
    super();
  }

  /**
   * The scheme sets (the list the handler fills; in XML as the value set model's scheme sets).
   */
  @XmlElement(type = SchemeSetImpl.class)
  public ArrayList<SchemeSet> getSchemeSet() {
    return schemeSet;
  }

  public void setSchemeSet(ArrayList<SchemeSet> schemeSet) {
    this.schemeSet = schemeSet;
  }

  /**
   * The code system of the codes (can be null; in XML as the value set model's code system).
   */
  @XmlElement(type = CodeSystemImpl.class)
  public CodeSystem getCodeSystem() {
    return codeSystem;
  }

  public void setCodeSystem(CodeSystem codeSystem) {
    this.codeSystem = codeSystem;
  }

  @Override
  public String toString() {
    return toStringBaseRsp(getClass()).append("SchemeSet: " + schemeSet + ", CodeSystem: " + codeSystem).toString();
  }
}
