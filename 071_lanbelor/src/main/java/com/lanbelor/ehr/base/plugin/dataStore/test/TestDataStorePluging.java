/*
 * Provides an empty entry point for the data store plugin; main declares checked exceptions but
 * runs no code.
 */
package com.lanbelor.ehr.base.plugin.dataStore.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class TestDataStorePluging 
{

  public static void main(String[] args) throws InstantiationException, IllegalAccessException, ClassNotFoundException, EhrException, Exception 
  {
  }

}
