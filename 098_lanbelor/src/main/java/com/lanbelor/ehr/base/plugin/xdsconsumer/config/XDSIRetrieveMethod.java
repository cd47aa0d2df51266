/*
 * Names the two retrieval methods that can be configured: wado or xdsi.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

public enum XDSIRetrieveMethod {

    wado,

    xdsi

}
