/*
 * Base for CAdES classes, holding a logger and an ESUtil instance that are fixed at construction,
 * plus a signer-count check that subclasses run before working on a CMS.
 */
package com.lanbelor.ets.etsi.cades.cades;

import com.lanbelor.ets.etsi.util.ESUtil;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

public abstract class cades {

    protected final ESUtil util;
    protected final STL log;

    /**
     * Constructor.
     */
    protected cades(STL log) throws SException {
        this.log = log;
        this.util = new ESUtil();
    }

    // checks the number of signer infos
    protected SignerInformation _checkSignerInformationCnt(CMSSignedData cms)
            throws SException {
        return util.checkSignerInformationCnt(cms);
    }
}
