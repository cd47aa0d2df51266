package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.shared.sessionprop.SessionProperty;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;

/**
 * SessionPropRq defines the request class of the session property methods: the properties to set or
 * add, or whose keys to remove (not read when listing).
 */
public class SessionPropRq extends EhrRequestBase {

  private static final long serialVersionUID = 1L;
  private ArrayList<SessionProperty> listPropsDefinedAddSet = new ArrayList<SessionProperty>();

  public SessionPropRq() {
    super();
  }

  /**
   * The properties of the request (the list the caller fills).
   */
  public ArrayList<SessionProperty> getListPropsDefinedAddSet() {
    return listPropsDefinedAddSet;
  }

  public void setListPropsDefinedAddSet(ArrayList<SessionProperty> listPropsDefinedAddSet) {
    this.listPropsDefinedAddSet = listPropsDefinedAddSet;
  }

  @Override
  public String toString() {
    return "SessionPropRq: " + listPropsDefinedAddSet;
  }
}
