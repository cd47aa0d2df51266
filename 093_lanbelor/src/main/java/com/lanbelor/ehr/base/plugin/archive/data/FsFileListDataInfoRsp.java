/*
 * Carries a file-system usage figure, its unit text and three DbInfoCnt objects as a response
 * built on EhrResponseBase. Values come in through the five-argument constructor or the setters,
 * and the getters read them back unchanged. toString adds them after the base response text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class FsFileListDataInfoRsp extends EhrResponseBase {
    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -1142785073908266737L;
    
    /**
     * Stays -1 when neither the five-argument constructor nor setFileSystemUsage sets it, so a
     * default-built response never reports 0 or more.
     */
    private float fileSystemUsage = -1;
    private DbInfoCnt dbInfoCntSty = null;
    private DbInfoCnt dbInfoCntSer = null;
    private DbInfoCnt dbInfoCntInst = null;
    private String usedUnit = null;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public FsFileListDataInfoRsp() {

    }

    /**
     * Stores every argument as given. Nothing checks the usage's range, and nothing checks the
     * counts or the unit for null.
     */
    public FsFileListDataInfoRsp(float fileSystemUsage, DbInfoCnt dbInfoCntSty, DbInfoCnt dbInfoCntSer, DbInfoCnt dbInfoCntInst, String usedUnit) {
        this.fileSystemUsage = fileSystemUsage;
        this.dbInfoCntSty = dbInfoCntSty;
        this.dbInfoCntSer = dbInfoCntSer;
        this.dbInfoCntInst = dbInfoCntInst;
        this.usedUnit = usedUnit;
    }
    
    /*****************************************************************************
     * Mutators/Accessors
     *****************************************************************************/
    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(getClass());
        // Joins usage and unit with a dot. A usage of 42.5 and a unit of "GB" print as
        // "fileSystemUsage :42.5.GB", and an unset unit prints as ".null".
        sb.append("fileSystemUsage :" + fileSystemUsage + "." + usedUnit + "\n");
        // Each count goes through string concatenation, so a null one prints as "null" instead of
        // throwing, and a set one prints with its own toString.
        sb.append(dbInfoCntSty + "\n");
        sb.append(dbInfoCntSer + "\n");
        sb.append(dbInfoCntInst + "\n");
        sb.append("\n");
        return sb.toString();
    }
   
    public float getFileSystemUsage() {
        return fileSystemUsage;
    }

    public DbInfoCnt getDbInfoCntSty() {
        return dbInfoCntSty;
    }

    public DbInfoCnt getDbInfoCntSer() {
        return dbInfoCntSer;
    }
    
    public DbInfoCnt getDbInfoCntInst() {
        return dbInfoCntInst;
    }
    public String getUsedUnit() {
        return usedUnit;
    }
    
    public void setFileSystemUsage(float fileSystemUsage) {
        this.fileSystemUsage = fileSystemUsage;
    }

    public void setDbInfoCntSty(DbInfoCnt dbInfoCntSty) {
        this.dbInfoCntSty = dbInfoCntSty;
    }

    public void setDbInfoCntSer(DbInfoCnt dbInfoCntSer) {
        this.dbInfoCntSer = dbInfoCntSer;
    }
    
    public void setDbInfoCntInst(DbInfoCnt dbInfoCntInst) {
        this.dbInfoCntInst = dbInfoCntInst;
    }

    public void setUsedUnit(String usedUnit) {
        this.usedUnit = usedUnit;
    }
    
}
