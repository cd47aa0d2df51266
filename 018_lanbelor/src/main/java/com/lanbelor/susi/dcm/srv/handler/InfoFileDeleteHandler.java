/*
 * Periodic daemon handler that cleans up study info files: on each run it walks the success and
 * failed subdirectories under studyInfoStoreDir and deletes files whose last-modified time is
 * older than the age configured for that directory. An age of "-1" turns cleanup off for that
 * directory, which is the default for failed files, while success files default to PT3H. A file
 * that cannot be deleted is logged and skipped, so one bad file does not stop the run, and the
 * handler returns CONTINUE whenever no exception escapes.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.dcm.srv.util.InfoFileUtil;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

public class InfoFileDeleteHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance>
{
  private String studyInfoStoreDir;
  private String successAge;
  private String failedAge;
  private File successDir;
  private File failedDir;
  
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    studyInfoStoreDir = handler().getAttrVal("studyInfoStoreDir", "StudyInfo");
    successAge = handler().getAttrVal("successAge", "PT3H");
    failedAge = handler().getAttrVal("failedAge", "-1");
    // Runs before the subdirectory File objects are built; both paths are resolved relative to
    // studyInfoStoreDir.
    InfoFileUtil.initDirs(studyInfoStoreDir);
    successDir = new File(studyInfoStoreDir, "success");
    failedDir = new File(studyInfoStoreDir, "failed");
  }
  
  @Override
  public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException
  {
    STL stl = trans.stl();
    try
    {
      if(!successAge.equals("-1"))
        process("successFile", successAge, successDir, stl);
      else
        stl.debug("successAge == '-1' --> successFiles processing disabled");
      if(!failedAge.equals("-1"))
        process("failedFile", failedAge, failedDir, stl);
      else
        stl.debug("failedAge == '-1' --> failedFiles processing disabled");
    }
    catch(Exception e)
    {
      // Non-SException failures are wrapped as INFOFILE_DEL_HNL_ERROR, so callers only ever see
      // SException.
      if(! (e instanceof SException))
        e = new SException(SExceptionInfoDCM.INFOFILE_DEL_HNL_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
      throw (SException)e;
    }
    return HandlerTerminationCondition.CONTINUE;
  }

  private void process(String logPrefix, String age, File dir, STL stl) throws Exception
  {
    // Oldest-first order does not change which files go, since every file is checked against the
    // same age.
    File[] failedFiles = InfoFileUtil.oldestFirst(dir.getAbsolutePath());
    for(File file : failedFiles)
    {
      boolean aged = InfoFileUtil.durationExceeded(file.lastModified(), age, stl);
      String logStrg = logPrefix + ": " + file.getName() + ", modified: " + new Date(file.lastModified()) + ", older then '" + age + "': " + aged;
      stl.debug(logStrg);
      if(aged)
      {
        stl.info(logStrg + " --> delete now");
        try
        {
          Files.delete(Paths.get(file.getAbsolutePath()));
        }
        catch(IOException e)
        {
          // The error is logged and the loop moves on to the next file instead of aborting.
          stl.error("Could not delete infoFile: '" + file.getAbsolutePath() + "': " + e.getMessage(), e);
        }
      }
    }
  }
}
