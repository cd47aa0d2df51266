/*
 * Daemon handler step that submits the groups recorded on the transaction to the queue service's
 * thread pool, one GroupThread task per group. If the service is stopped, it ends the transaction
 * with an error finalize. If no group is recorded, it only tags the log action so that idle runs
 * can be told apart.
 */
package com.lanbelor.queue.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.queue.QueueTransactionInstance;
import com.lanbelor.queue.impl.GroupThread;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.daemon.SusiDaemonHandler;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;

import java.util.Iterator;
import java.util.Map;

public class GroupRunnableHandler extends SusiDaemonHandler<QueueTransactionInstance>
  {

    @Override
    public void classLoaded() throws CodeSystemException
      {
        super.classLoaded();
      }

    @Override
    public HandlerTerminationCondition execute(QueueTransactionInstance trans) throws SException
      {
        if (trans.serviceFq().isStopped())
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;

        Map<String, GroupThread> selectedGroups = trans.getActualSelectedGroups();
        trans.stl().debug("group count to execute :" + selectedGroups.size());
        // Each group thread is handed to the pool and not awaited, so this step returns while
        // groups may still be running.
        if (selectedGroups.size() > 0)
          {
            Iterator<String> groupsIt = selectedGroups.keySet().iterator();
            while (groupsIt.hasNext())
              {
                String groupName = groupsIt.next();
                GroupThread groupThread = selectedGroups.get(groupName);
                trans.stl().debug("execute group '" + groupName + "' with groupMap :" + groupThread.getGroupMap());
                trans.serviceFq().threadPool().getPool().execute(groupThread);
              }
          }
        else
          {
            try
              {
                // Builds a new log action from the current action value plus the .noGrSelected
                // suffix and passes null for every other reInit argument.
                trans.stl().reInit(null, null, null, null, new STLAction((String) trans.stl().getAction().value(), ".noGrSelected"), null);
              }
            catch (Exception e)
              {
                // A failed log reInit only produces a warning, so the handler still returns
                // CONTINUE.
                trans.stl().warn("unable to reInit log :" + e.getMessage());
                trans.stl().warn(e);
              }
          }
        return HandlerTerminationCondition.CONTINUE;
      }

    @Override
    public void daemonStopped(SusiDaemon daemon, STL stl)
      {
      }
  }
