/*
 * Declares an empty class with no fields or methods, so it adds no behaviour.
 */
package com.lanbelor.ehr.base.plugin.cdatransform.gwt.remoting.client;

public class EhrRS_CdaTransform {

}
