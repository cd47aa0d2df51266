/*
 * Carries a session's properties back from the session property calls, each built from the
 * holder's properties after the change.
 */
package com.lanbelor.ehr.base.plugin.codes.data;

import com.lanbelor.ehr.shared.sessionprop.SessionProperty;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * SessionPropRsp defines the response class of the session property methods: the properties of the
 * session after the call.
 */
public class SessionPropRsp extends EhrResponseBase {

  private static final long serialVersionUID = 1L;
  /**
   * Starts empty, so the no-argument instance answers with an empty list.
   */
  private ArrayList<SessionProperty> listProps = new ArrayList<SessionProperty>();

  public SessionPropRsp() {
    super();
  }

  public SessionPropRsp(List<SessionProperty> props) {
    super();
    // addAll copies the entries into this response's own list, so later changes to the given list
    // do not show here.
    listProps.addAll(props);
  }

  public ArrayList<SessionProperty> getListProps() {
    return listProps;
  }

  public void setListProps(ArrayList<SessionProperty> listProps) {
    // Unlike the constructor, keeps the given list itself.
    this.listProps = listProps;
  }

  @Override
  public String toString() {
    return toStringBaseRsp(getClass()).append("SessionProperties: " + listProps).toString();
  }
}
