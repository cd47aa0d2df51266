/*
 * Form identified by ConstFormID.ID_APL whose initSections adds no sections.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;

public class APLForm extends FormBase {

  public APLForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
  }

  @Override
  public String getFormID() {
    return ConstFormID.ID_APL;
  }
}
