/*
 * Adds no fields or behavior to XdsQArgsFolderByUid; only the type differs.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

public class XdsQArgsFolderByDocument extends XdsQArgsFolderByUid {
   private static final long serialVersionUID = -5765297154801587916L;

}
