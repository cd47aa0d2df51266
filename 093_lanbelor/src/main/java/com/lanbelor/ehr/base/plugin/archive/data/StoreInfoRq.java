/*
 * Request that bundles an optional FsDataInfoRq and an optional DbDataInfoRq. The constructors
 * fill one part, the other or both, and leave the rest null. The setters can change either part
 * later.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class StoreInfoRq extends EhrRequestBase {

    /*****************************************************************************
     * Class fields
     *****************************************************************************/
    private static final long serialVersionUID = -7111383123826231818L;

    /**
     * Stays null unless a constructor or setter sets it, so readers must allow for null when only
     * the DB part was given.
     */
    private FsDataInfoRq fsDataInfoRq = null;
    private DbDataInfoRq dbDataInfoRq = null;

    /*****************************************************************************
     * Constructors
     *****************************************************************************/
    public StoreInfoRq() {
    }

    public StoreInfoRq(FsDataInfoRq fsDataInfoRq) {
        this.fsDataInfoRq = fsDataInfoRq;
    }

    public StoreInfoRq(DbDataInfoRq dbDataInfoRq) {
        this.dbDataInfoRq = dbDataInfoRq;
    }

    /**
     * Either argument may be null. Nothing checks that at least one part is present.
     */
    public StoreInfoRq(FsDataInfoRq fsDataInfoRq, DbDataInfoRq dbDataInfoRq) {
        this.fsDataInfoRq = fsDataInfoRq;
        this.dbDataInfoRq = dbDataInfoRq;
    }

    /*****************************************************************************
     * Mutators/Accessors
     *****************************************************************************/
    @Override
    public String toString() {
        StringBuffer sb = toStringBaseRequest(getClass());
        // Appends the two parts with no separator, so two null parts print as "FsDataInfoRq
        // :nullDbDataInfoRq :null" followed by a newline.
        sb.append("FsDataInfoRq :" + fsDataInfoRq);
        sb.append("DbDataInfoRq :" + dbDataInfoRq);
        sb.append("\n");
        return sb.toString();
    }

    public FsDataInfoRq getFsDataInfoRq() {
        return fsDataInfoRq;
    }

    public void setFsDataInfoRq(FsDataInfoRq fsDataInfoRq) {
        this.fsDataInfoRq = fsDataInfoRq;
    }

    public DbDataInfoRq getDbDataInfoRq() {
        return dbDataInfoRq;
    }

    public void setDbDataInfoRq(DbDataInfoRq dbDataInfoRq) {
        this.dbDataInfoRq = dbDataInfoRq;
    }
}
