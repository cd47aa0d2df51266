/*
 * Answers a delete with no fields of its own; toString prints only what the base response class
 * supplies.
 */
package com.lanbelor.ehr.base.plugin.hpdsource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class HpdDeleteResponse extends EhrResponseBase {

   private static final long serialVersionUID = 31799301361616L;

   public HpdDeleteResponse () {
      super();
   }

   @Override
   public String toString () {
      StringBuilder stb = toStringBaseRsp(this.getClass());
      return stb.toString();
   }

}
