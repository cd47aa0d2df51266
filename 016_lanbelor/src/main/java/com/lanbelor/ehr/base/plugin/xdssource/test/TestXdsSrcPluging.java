/*
 * Holds a main method with an empty body that declares two checked exceptions.
 */
package com.lanbelor.ehr.base.plugin.xdssource.test;

import com.lanbelor.ehr.shared.exception.EhrException;

import java.io.FileNotFoundException;

public class TestXdsSrcPluging {

	public static void main(String[] args) throws EhrException, FileNotFoundException {
	}
}
