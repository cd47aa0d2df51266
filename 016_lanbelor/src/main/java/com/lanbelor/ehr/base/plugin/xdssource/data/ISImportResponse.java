/*
 * Response with no fields of its own; toString prints only the base response text.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class ISImportResponse extends EhrResponseBase
{
  /** serialVersionUID */
  private static final long          serialVersionUID = 4175128927261111304L;

  public ISImportResponse()
  {
    super();
  }

  @Override
  public String toString()
  {
    @SuppressWarnings("unchecked")
    StringBuilder sb = toStringBaseRsp(this.getClass());
    return sb.toString();

  }

}
