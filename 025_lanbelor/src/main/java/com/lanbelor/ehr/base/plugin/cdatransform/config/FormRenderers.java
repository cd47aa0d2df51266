/*
 * Collects the FormRenderer children of this item into a list once, during afterInitCS(), and
 * hands that list out. The static block registers the class and calls FormRenderer.init() so the
 * child type is registered too.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.List;

public class FormRenderers extends CI {

  private static final long serialVersionUID = 8181501859261060548L;

  public static void init() {}

  static {
    COBClassModel.instance().addClassDef(
        "FormRenderers",
        FormRenderers.class,
        "The list of stylesheets");
    FormRenderer.init();
  }

  private List<FormRenderer> formRenderers = null;

  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
    formRenderers = new IteratorCOBImpl(
        this.getChilds(),
        new COBIteratorFilter[] {
            new COBIteratorFilterClass(FormRenderer.class)
        }).getList();

  }

  /**
   * gets the list of FormRenderers
   * @return the configured FormRenderers
   */
  public List<FormRenderer> getFormRenderers() {
    // Returns the list built in afterInitCS(), or null if that step has not run yet; every call
    // gives back the same list object.
    return formRenderers;
  }
}
