/*
 * Daemon handler step that asks the queue database for groups and hands them to the queue service
 * for execution. If the service is stopped, the run ends the transaction with an error finalize;
 * otherwise it registers the selected groups against the current transaction and lets the daemon
 * continue.
 */
package com.lanbelor.queue.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.queue.QueueTransactionInstance;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.daemon.SusiDaemonHandler;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;

public class FQSelectWorkerThreads extends SusiDaemonHandler<QueueTransactionInstance>
  {

    @Override
    public void classLoaded() throws CodeSystemException
      {
        super.classLoaded();
      }

    @Override
    public HandlerTerminationCondition execute(QueueTransactionInstance trans) throws SException
      {
        trans.stl().trace("QueueWorkerHandler-run :" + handler().buildCfgHierarchyInfo());
        if (trans.serviceFq().isStopped())
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;

        trans.serviceFq().addGroupsToExecute(trans.serviceFq().dbAccess(trans.stl()).selectGroups(), trans);

        // Runs after addGroupsToExecute, so it sees the groups added in this round.
        trans.serviceFq().selectedGroups();

        return HandlerTerminationCondition.CONTINUE;
      }

    @Override
    public void daemonStopped(SusiDaemon daemon, STL stl)
      {
      }

  }
