package com.lanbelor.ehr.base.plugin.userprofile.test;

import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * The Class UserProfilePluginTest.
 */
public class UserProfilePluginTest {

    /**
     * The main method.
     * 
     * @param args the arguments
     * 
     * @exception EhrException the EHR exception
     * @exception Exception the exception
     */
    public static void main(String[] args) throws InstantiationException, IllegalAccessException,
                                          ClassNotFoundException, EhrException, Exception {
    }
}
