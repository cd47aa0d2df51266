/*
 * Provides a program entry point whose main method runs no statements, so launching it exits at
 * once.
 */
package com.lanbelor.ehr.base.plugin.filetemplating.test;

import com.lanbelor.ehr.shared.exception.EhrException;

public class FileTemplatingPluginTest {
    /**
     * The empty body throws none of the listed checked exceptions.
     */
    public static void main(String[] args) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException, EhrException, Exception {
    }
}
