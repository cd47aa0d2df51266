/*
 * Response pairing an FsDataInfoRsp with a DbDataInfoRsp. The two-argument constructor or the
 * setters fill both parts, and the getters read them back. toString prints both after the base
 * response text.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class StoreInfoRsp extends EhrResponseBase {
    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -1142785073908266737L;

    /**
     * Two getters, getDbDataInfoRsp and getdBDataInfoRsp, both return this same reference.
     */
    private DbDataInfoRsp dBDataInfoRsp = null;
    private FsDataInfoRsp fsDataInfoRsp = null;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public StoreInfoRsp() {
    }

    /**
     * Takes the file-system part first and the DB part second, the reverse of the field
     * declaration order.
     */
    public StoreInfoRsp(FsDataInfoRsp fsDataInfoRsp, DbDataInfoRsp dBDataInfoRsp) {
        this.fsDataInfoRsp = fsDataInfoRsp;
        this.dBDataInfoRsp = dBDataInfoRsp;
    }

    /*****************************************************************************
     * Mutators/Accessors
     *****************************************************************************/
    @Override
    public String toString() {
        StringBuilder sb = toStringBaseRsp(getClass());
        // Prints the file-system part first. A null part prints as "null".
        sb.append(fsDataInfoRsp + "\n");
        sb.append(dBDataInfoRsp);
        sb.append("\n");
        return sb.toString();
    }

    public DbDataInfoRsp getDbDataInfoRsp() {
        return dBDataInfoRsp;
    }

    public FsDataInfoRsp getFsDataInfoRsp() {
        return fsDataInfoRsp;
    }

    public DbDataInfoRsp getdBDataInfoRsp() {
        return dBDataInfoRsp;
    }

    public void setdBDataInfoRsp(DbDataInfoRsp dBDataInfoRsp) {
        this.dBDataInfoRsp = dBDataInfoRsp;
    }

    public void setFsDataInfoRsp(FsDataInfoRsp fsDataInfoRsp) {
        this.fsDataInfoRsp = fsDataInfoRsp;
    }
}
