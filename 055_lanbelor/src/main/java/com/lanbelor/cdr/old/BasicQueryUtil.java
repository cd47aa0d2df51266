/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbelor.cdr.old;

public class BasicQueryUtil {

}
