/*
 * Offers one static helper, parseSourcePatientId; as written it returns null for any input, so
 * callers must handle null.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter;

import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

public class Util
{
    public static EhrPIDClientDto parseSourcePatientId(String sourcePatientId)
    {
        return null;
    }
}
