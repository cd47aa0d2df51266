package com.lanbelor.ehr.base.plugin.xdm.gwt.remoting.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentReq;
import com.lanbelor.ehr.base.plugin.xdm.data.XdmExportContentRsp;
import com.lanbelor.ehr.shared.exception.EhrException;

/**
 * Interface to Service to export patient information
 * in xds format to portable mediums. 
 */
@RemoteServiceRelativePath("EhrRS_XdmExport")
public interface EhrRS_XdmExport extends RemoteService {
	
  public XdmExportContentRsp exportPatientContent(XdmExportContentReq rq) throws EhrException;

  /**
   * Utility/Convenience class.
   * Use EhrRS_XdmExport.Util.getInstance() to access static instance of EhrRS_XdmExportAsync
   */
  public static class Util {
    private static EhrRS_XdmExportAsync instance;
    public static EhrRS_XdmExportAsync getInstance() {
      if (instance == null) {
        instance = (EhrRS_XdmExportAsync) GWT.create(EhrRS_XdmExport.class);
      }
      return instance;
    }
  }
}
