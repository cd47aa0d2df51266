/*
 * Form identified by ConstFormID.ID_CCD with two TextSections: reason for visit with true, then
 * social history with false.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.ReasonForVisitSection;
import com.lanbelor.cda.base.data.section.level2.SocialHistorySection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class CCDForm extends FormBase {

  public CCDForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    // This flag is true here, whereas C32Form passes false for the same section.
    TextSection objReasonForVisitSection = new TextSection("section.visit.reason", true,
                                                           new ReasonForVisitSection());
    addSection(objReasonForVisitSection);
    
    TextSection objSocialHistorySection = new TextSection("section.social.history", false,
        new SocialHistorySection());
    addSection(objSocialHistorySection);
  }

  @Override
  public String getFormID() {
    return ConstFormID.ID_CCD;
  }
}
