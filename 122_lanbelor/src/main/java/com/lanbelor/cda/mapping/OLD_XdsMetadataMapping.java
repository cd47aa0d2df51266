/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanbelor.cda.mapping;

public class OLD_XdsMetadataMapping {
}
