/*
 * Declares an entry point whose body is empty, so running it performs no work.
 */
package com.lanbelor.ehr.base.plugin.trsclient.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class TrsClientPluginTest {
  public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {
  }
}
