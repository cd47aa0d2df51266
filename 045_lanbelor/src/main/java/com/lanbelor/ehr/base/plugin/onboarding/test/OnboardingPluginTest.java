/*
 * Declares an entry point whose body does nothing, so running it only loads the class and then
 * exits.
 */
package com.lanbelor.ehr.base.plugin.onboarding.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class OnboardingPluginTest{
    
    public static void main(
                 String[] args)
          throws InstantiationException,
                 IllegalAccessException,
                 ClassNotFoundException,
                 EhrException,
                 Exception {
    }
}
