/*
 * Form identified by ConstFormID.ID_BMI with two free-text sections, BMI and then age. Each is a
 * TextSection over its own CDA data object, built with true.
 */
package com.lanbelor.gwt.ehr.gui.client.view.cda.form;

import com.lanbelor.cda.base.data.section.level2.AgeSection;
import com.lanbelor.cda.base.data.section.level2.BMISection;
import com.lanbelor.gwt.ehr.gui.client.constant.ConstFormID;
import com.lanbelor.gwt.ehr.gui.client.view.cda.section.TextSection;

public class BMIForm extends FormBase {

  public BMIForm() throws Exception {
    super();
  }

  @Override
  protected void initSections() throws Exception {
    TextSection objBMISection = new TextSection("section.bmi", true, new BMISection());
    addSection(objBMISection);
    
    TextSection objAgeSection = new TextSection("section.age", true, new AgeSection());
    addSection(objAgeSection);
  }

  @Override
  public String getFormID() {
    return ConstFormID.ID_BMI;
  }
  
}
