/*
 * Holds only an empty constructor and an empty main method, so running it does nothing and throws
 * none of its declared exceptions.
 */
package com.lanbelor.ehr.base.plugin.patienttracegwtmodule.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class PatientTraceGwtModulePluginTest {

  public PatientTraceGwtModulePluginTest() {
  }

  public static void main(String[] args) throws InstantiationException,
      IllegalAccessException, ClassNotFoundException, EhrException, Exception {
  }
}
