/*
 * Daemon handler that converts code-system directories to FHIR. classLoaded reads the csDirs list
 * and a WSE setting from the handler configuration into fields. Each execute then runs
 * ToFHIRValueSet once per directory with the transaction's logger. execute depends on classLoaded
 * having run first, since csDirs starts null.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;

public class ToFHIRCSVSDaemonHandler extends SusiHandlerExecutionCallBack<DaemonTransactionInstance>
{
    private static final COBCfg<WSE> cdrWSECfg = new COBCfg<>(
        new COBIteratorFilterIndexed("cdrWSE"),
        SusiHandlerImpl.class,
        COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS,
        WSE.class, null, true, "cdr wse for the ToFHIRCSVSDaemonHandler");

    private String[] csDirs = null;
    private WSE cdrWSE = null;

    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();

        this.csDirs = this.handler().getAttrValStrgANotNull("csDirs");
        this.cdrWSE = (WSE) ToFHIRCSVSDaemonHandler.cdrWSECfg.value(this.handler());
    }

    @Override
    public HandlerTerminationCondition execute( DaemonTransactionInstance trans ) throws SException
    {
        trans.stl().info("Start to convert spirit CodeSystems and ValueSets to FHIR - count CS dirs :" + csDirs.length);

        // Each directory is handled on its own. An SException is logged, and the loop moves on to
        // the next directory.
        for ( String cs : csDirs ) {
            try {
                new ToFHIRValueSet(trans.stl(), cs, this.cdrWSE);
            } catch (SException e) {
                trans.stl().error(e);
            }
        }

        // The handler reports CONTINUE even when some directories failed.
        return HandlerTerminationCondition.CONTINUE;
    }
}
