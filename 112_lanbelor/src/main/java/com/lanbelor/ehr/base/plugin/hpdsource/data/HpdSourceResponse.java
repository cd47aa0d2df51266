/*
 * Answers an add or update of a resource with no fields of its own; toString shows only the base
 * response's text.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class HpdSourceResponse extends EhrResponseBase {

   private static final long serialVersionUID = 31707596910984L;

   public HpdSourceResponse () {
      super();
   }

   @Override
   public String toString () {
      StringBuilder stb = toStringBaseRsp(this.getClass());
      return stb.toString();
   }

}
