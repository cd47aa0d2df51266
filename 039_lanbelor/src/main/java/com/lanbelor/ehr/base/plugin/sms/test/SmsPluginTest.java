/*
 * Provides a main entry point whose body is empty, so running it performs no work.
 */
package com.lanbelor.ehr.base.plugin.sms.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class SmsPluginTest
{

    public static void main(String[] args)
        throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, EhrException, Exception
    {
    }
}
