/*
 * Declares a public class with no fields or methods.
 */
package com.lanbelor.cdr.transformation.engines.convert;

public class STU2toSTU3Converter {

}
