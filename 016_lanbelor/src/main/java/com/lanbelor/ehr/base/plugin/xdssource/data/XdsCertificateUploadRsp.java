/*
 * Response returning a directory ID, set through either the one-argument constructor or the
 * setter. toString returns an empty string, so the ID never appears in its text.
 */
package com.lanbelor.ehr.base.plugin.xdssource.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class XdsCertificateUploadRsp extends EhrResponseBase
{
  private static final long serialVersionUID = 2134163768866463809L;
  private String            directoryID      = null;

  public XdsCertificateUploadRsp()
  {
    super();
  }

  public XdsCertificateUploadRsp(String directoryID)
  {
    super();
    setDirectoryID(directoryID);
  }
  
  public void setDirectoryID(String directoryID)
  {
    this.directoryID = directoryID;
  }

  public String getDirectoryID()
  {
    return directoryID;
  }

  public String toString()
  {
    return "";
  }
}
