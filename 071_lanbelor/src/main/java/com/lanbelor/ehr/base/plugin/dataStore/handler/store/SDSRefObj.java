/*
 * Links a file-backed entry and an optional in-memory entry under one creation time, group
 * behavior and cluster flag, and turns that link into a single text line and back. buildInfoString
 * writes the line, and getRefObjFromInfoStr rebuilds an object from that line plus the file, so
 * the two methods must agree on the layout. The line has a [creaTime,group] header, then a {…}
 * file section that the parser reads as six pipe-separated fields, then an optional {…} memory
 * section of four fields.
 */
package com.lanbelor.ehr.base.plugin.dataStore.handler.store;

import com.lanbelor.ehr.base.plugin.dataStore.data.store.GroupDistributionBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSFsBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSTimerClean;
import com.lanbelor.ehr.base.tool.EhrLogTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SDSRefObj
{

 /**
  * Set when the object is created; the parser overwrites it with the stored value, so a restored
  * entry keeps its first creation time.
  */
 private long       creaTime = System.currentTimeMillis();
 private SDSFsObj   fsObj    = null;
 private SDSMemObj  memObj   = null;
 private GroupDistributionBehavior groupBehavior = null;
 
 /**
  * Final and package-visible, so all code that locks this object uses the same lock instance.
  */
 final ReentrantReadWriteLock refLock = new ReentrantReadWriteLock();
 
 /**
  * These cluster roles are written as the last file field and read back with Integer.parseInt; new
  * objects start as NOclusterEntry.
  */
 public static final int ISclusterRef = 2;
 public static final int ISclusterEntry = 1;
 public static final int NOclusterEntry = 0;
 private int clusterEntry = NOclusterEntry;
 
 SDSRefObj(SDSFsObj fsObj, SDSMemObj memObj, int clusterEntry)
 {
   this.fsObj = fsObj;
   this.memObj = memObj;
   this.clusterEntry = clusterEntry;
 }
 
 public SDSFsObj getFsObj() {
  return fsObj;
}

public void setFsObj(SDSFsObj fsObj) {
  this.fsObj = fsObj;
}

public SDSMemObj getMemObj() {
  return memObj;
}

public void setMemObj(SDSMemObj memObj) {
  this.memObj = memObj;
}

public long getCreaTime() {
  return creaTime;
}

public void setCreaTime(long creaTime) {
  this.creaTime = creaTime;
}

  public int getClusterEntry() {
    return clusterEntry;
  }

  public void setClusterEntry(int clusterEntry) {
    this.clusterEntry = clusterEntry;
  }

  public GroupDistributionBehavior getGroupBehavior()
  {
    return groupBehavior;
  }

  public void setGroupBehavior(GroupDistributionBehavior groupBehavior)
  {
    this.groupBehavior = groupBehavior;
  }
  
  /**
   * Needs fsObj and its behavior to be non-null; memObj may be null. With creaTime 1000 and no
   * group, the output begins "[1000,null]{". Null session or app IDs print as "null", which the
   * parser turns back into null. IDs must not contain '|' or '}', because the parser splits on
   * those characters.
   */
  public String buildInfoString()
  {
    String infoStr = "["+creaTime+","+(groupBehavior!=null?groupBehavior.getUsedGroupBeavior():null)+"]{"+
                     this.getFsObj().getFsBehavior().getCleanUpHandlingAndTimerAsStr()+"|"+
                     this.getFsObj().getSessionID()+"|"+
                     this.getFsObj().getAppName()+"|"+
                     this.getFsObj().getFsBehavior().getObjSerializer()+"|"+
                     clusterEntry+
                     "}";
    
    if(this.getMemObj() != null)
    {
      infoStr += "{"+this.getMemObj().getMemBehavior().getCleanUpHandlingAndTimerAsStr()+"|"+
                 this.getMemObj().getSessionID()+"|"+
                 this.getMemObj().getAppName()+"}";
    }

    return infoStr;
  }
  
  @Override
  public String toString()
  {
    return "SDSRefObj -> creaTime:"+creaTime+",\n"+
           "fsObj :" +fsObj+", \n"+
           "memObj:"+memObj;
  }
  
  private static EhrLogTool log = EhrLogTool.getInstance();
  
  /**
   * Expects the layout written by buildInfoString. A missing bracket throws EhrException, a
   * malformed number throws NumberFormatException, and too few fields throw
   * ArrayIndexOutOfBoundsException.
   */
  public static SDSRefObj getRefObjFromInfoStr(String infoString, File fileRef) throws EhrException
  {
    if(!infoString.startsWith("["))throw new EhrException(EhrExceptionCode.DATA_STORE, "initStore -> startInfoRef not found '[' "+infoString);
    int endFsIndex = infoString.indexOf("]");
    if(endFsIndex == -1)throw new EhrException(EhrExceptionCode.DATA_STORE, "initStore -> endInfoRef not found ']' "+infoString);
    
    //Add group handling
    String creaAndGroupStr = infoString.substring(1, endFsIndex);
    // creaAndGroup[1] is "null" when no group was written; otherwise it must parse as an int.
    String[] creaAndGroup = creaAndGroupStr.split(",");
    long creaTime = Long.parseLong(creaAndGroup[0]);
    GroupDistributionBehavior group = null;
    if(!creaAndGroup[1].equals("null"))
    {
      group = new GroupDistributionBehavior(Integer.parseInt(creaAndGroup[1]));
    }
    
    int fsInfoStartIndex = infoString.indexOf("]{");
    if(fsInfoStartIndex == -1) throw new EhrException(EhrExceptionCode.DATA_STORE, "initStore -> startFsIndex not found ']{' "+infoString);
    
    // The first '}' ends the file section, so the memory section, if there is one, starts right
    // after it.
    endFsIndex = infoString.indexOf("}");
    if(endFsIndex == -1) throw new EhrException(EhrExceptionCode.DATA_STORE, "initStore -> endFsIndex not found '}' "+infoString);
    
    String fsInfo = infoString.substring(fsInfoStartIndex+2, endFsIndex);
    String[] sa = fsInfo.split("\\|");
    
    log.debug("SpiritDataStore", 
              "initStore", 
              "fsInfo -> cleanBeav :"+sa[0]+", timeClean :"+sa[1]+", sessionID :"+sa[2]+", appName :"+sa[3]+", objSerializer :"+sa[4]+", clusterEntry :"+sa[5]);
    
    // The fields map as 0 cleanup, 1 timer, 2 session, 3 app, 4 serializer and 5 cluster.
    int cluster = Integer.parseInt(sa[5]);
    SDSFsObj fsObj = new SDSFsObj(fileRef,
                                  new SDSFsBehavior(SDSMemBehavior.getCleanUpHandlingFromStr(sa[0]),Integer.parseInt(sa[4])),
                                  sa[2].equals("null")?null:sa[2], 
                                  sa[3].equals("null")?null:sa[3]);
    // An empty timer field means no timer was stored, so no SDSTimerClean is attached.
    if(sa[1] != null && sa[1].length()>0) fsObj.getFsBehavior().setStoreTimerBehavior(new SDSTimerClean(Integer.parseInt(sa[1])));
    
    String memInfo = null;
    int memIndexStart = infoString.indexOf("}{");
    SDSMemObj memObj = null;
    if (memIndexStart != -1)
    {
      if(!infoString.endsWith("}"))throw new EhrException(EhrExceptionCode.DATA_STORE, "initStore -> endMemIndex not found '}' "+infoString);
      // Takes everything between '}{' and the final '}', which the check above guarantees is the
      // last character.
      memInfo = infoString.substring(memIndexStart+2, infoString.length()-1);
      sa = memInfo.split("\\|");
      
      log.debug("SpiritDataStore", "initStore", "memInfo -> cleanBeav :"+sa[0]+", timeClean :"+sa[1]+", sessionID :"+sa[2]+", appName :"+sa[3]);
      
      // The memory value is not stored in the text, so it is rebuilt as an empty string.
      memObj = new SDSMemObj("", 
                             new SDSMemBehavior(SDSMemBehavior.getCleanUpHandlingFromStr(sa[0])),
                             sa[2].equals("null")?null:sa[2], 
                             sa[3].equals("null")?null:sa[3]);
      if(sa[1] != null && sa[1].length()>0) memObj.getMemBehavior().setStoreTimerBehavior(new SDSTimerClean(Integer.parseInt(sa[1])));
    }
   
    // The constructor stamps the current time, so the stored creaTime and group are set after it
    // runs.
    SDSRefObj refObj = new SDSRefObj(fsObj, memObj, cluster); 
    refObj.setCreaTime(creaTime);
    refObj.setGroupBehavior(group);
    return refObj;
  }

}
