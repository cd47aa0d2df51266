package com.lanbelor.acs.facade;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;

/**
 * Top level service of the Spirit Access Control System facade: the root service instance whose
 * child services make up the facade; they start with it (in their order) and stop with it.
 */
public class ACSFacade extends SusiBaseServiceImpl
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void serviceStart(STL stl) throws Throwable
    {
        for (COB c : getChilds())
        {
            if (c instanceof SusiBaseServiceImpl)
                ((SusiBaseServiceImpl) c).startService(stl);
        }
    }

    @Override
    protected void serviceStop(STL stl) throws Throwable
    {
        for (COB c : getChilds())
        {
            if (c instanceof SusiBaseServiceImpl)
                ((SusiBaseServiceImpl) c).stopService(stl);
        }
    }
}
