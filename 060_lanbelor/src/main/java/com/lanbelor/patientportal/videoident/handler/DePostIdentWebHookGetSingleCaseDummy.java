/*
 * Serves a stored JSON case as the HTTP response to a single-case request. execute takes the
 * version, client id and case id from the end of the request path and maps them to a file in the
 * service's dummy case store. A file that is missing or resolves outside the store fails with 404.
 * Otherwise the file is parsed, logged and written pretty-printed. stopFailedRequest only builds
 * the exception, and the caller throws it.
 */
package com.lanbelor.patientportal.videoident.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.File;
import java.io.IOException;

public class DePostIdentWebHookGetSingleCaseDummy extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
  @Override
  public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
    trans.stl().debug(handler().buildCfgHierarchyInfo() + " called..");

    String uri = trans.data().httpRqContent().getRequestURI();
    String[] args = uri.split("/");
    // token counts back from the end of the path, passing a blank last segment and a trailing
    // full. Example: /v1/c42/cases/k7/full splits into six parts, token ends at 2, so caseID is
    // k7, clientId c42 and version v1, and cases is skipped. With too few segments an index goes
    // negative and throws.
    int token = 1;
    if (args[args.length - token].trim().length() == 0)
      token++;
    if (args[args.length - token].equals("full"))
      token++;

    String caseID = args[args.length - token];
    String clientId = args[args.length - (token + 2)];
    String version = args[args.length - (token + 3)];

    File caseStore = trans.service()
        .dataFileCore("PostIdent" + File.separatorChar + "dummyCaseStore");
    File f = trans.service()
        .dataFileCore("PostIdent" + File.separatorChar + "dummyCaseStore" + File.separatorChar
            + version + "_" + clientId + "_" + caseID + ".json");

    // Because canonical paths are compared, a name that resolves outside the store through .. is
    // handled like a missing file.
    if (!isInsideFolder(caseStore, f) || !f.exists()) {
      trans.stl().error("file for case not found :" + f.getAbsolutePath());
      throw stopFailedRequest(trans, null, SExceptionInfoCDR.RequestedResourceNotFound,
          "the case could not be found :" + f.getName(), 404);
    }

    try {
      String jsonStr = (new JSONObject(new String(FileSystemUtil.readFromFile(f)))).toString(3);
      trans.stl().debug(new STLContentString(jsonStr, "DePostIdentDummyCaseRsp"));
      trans.data().httpRsp().getOutputStream().write(jsonStr.getBytes());
    }
    catch (Exception e) {
      throw stopFailedRequest(trans, null, SExceptionInfoCDR.UnableTOWriteJSONObjectToOutputStream,
          e.getMessage(), 500);
    }

    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Adds a trailing separator to the folder so that a sibling such as dummyCaseStore2 does not
   * match by prefix. A path that cannot be resolved counts as outside.
   */
  private static boolean isInsideFolder(File folder, File file) {
    try {
      String folderPath = folder.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * Logs txt and returns the exception. When a cause is given, its message replaces txt.
   */
  protected SException stopFailedRequest(SusiHttpTransactionInstance trans, Throwable e,
      SExceptionInfoBase info, String txt, int status) {
    trans.stl().error(txt);

    SException ee;
    if (e != null)
      ee = new SException(info, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
    else
      ee = new SException(info, txt, handler().buildCfgHierarchyInfo());

    return ee;
  }

}
