/*
 * An entry point whose body is empty, so running it does nothing and returns at once.
 */
package com.lanbelor.ehr.base.plugin.clearingmanager.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class ClearingManagerPluginTest {


  public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception {

  }

}
