/*
 * Holds one queue group's processing settings, resolved once during configuration initialization.
 * Each setting comes from the group's own attribute, else from the same attribute on its parent,
 * else from a fixed default, so a parent can set values shared by its groups. The parent also
 * supplies the list of transactions the group may use. Getters only return the stored values,
 * which keep their field initializers until afterInitCS has run.
 */
package com.lanbelor.queue.impl;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.queue.SpiritQueue;
import com.lanbelor.susi.core.SusiObjectImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;

import java.util.List;

public class GroupCfg extends SusiObjectImpl
  {

    private static final long                                  serialVersionUID = 1L;

    private boolean                                            updateStarted    = false;
    private boolean                                            updateStopped    = false;
    private boolean                                            reRunGroup       = true;
    private int                                                fetchCount       = 0;
    private int                                                maxCount         = 0;
    private boolean                                            useLocalHostFilter = false;
    private SpiritQueue.SUCCESS_DB_HANDLING                    successDBUpdate  = null;
    private int                                                maxRetry         = 0;
    private String[]                                           retryTimeLine    = null;
    private QueueErrorStatusDef.QueueErrorDef                  queueErrorHandling = null;

    /**
     * Filled in afterInitCS and null before that.
     */
    private List<SusiTransaction>                              queueTransactions = null;

    @Override
    public void afterInitCS() throws CodeSystemException
      {
        // Resolution example: with no fetchCount on the group and 50 on the parent, fetchCount
        // becomes 50; with neither set, it becomes 100.
        super.afterInitCS();
        fetchCount = getAttrValInt( "fetchCount", getParent().getAttrValInt( "fetchCount", 100 ) );
        maxCount = getAttrValInt( "maxCount", getParent().getAttrValInt( "maxCount", 10000 ) );
        useLocalHostFilter = getAttrValBool("useLocalHostFilter", getParent().getAttrValBool("useLocalHostFilter",false));
        updateStarted = getAttrValBool( "updateStarted", getParent().getAttrValBool( "updateStarted", true ) );
        updateStopped = getAttrValBool( "updateStopped", getParent().getAttrValBool( "updateStopped", true ) );
        reRunGroup = getAttrValBool( "reRunGroup", getParent().getAttrValBool( "reRunGroup", true ) );
        // Enum names must match exactly, because Enum.valueOf throws IllegalArgumentException for
        // an unknown name, so a misspelled successDBUpdate or queueErrorHandling aborts
        // initialization.
        successDBUpdate = SpiritQueue.SUCCESS_DB_HANDLING.valueOf( getAttrVal( "successDBUpdate", getParent().getAttrVal( "successDBUpdate", "passivate" ) ) );
        maxRetry = getAttrValInt( "maxRetry", getParent().getAttrValInt( "maxRetry", 10 ) );
        // The group's value is read as a string array, while the parent fallback is a single
        // string. ErrorGroupInfo parses each entry with Integer.parseInt, so entries must be whole
        // numbers of seconds.
        retryTimeLine = getAttrValStrgA( "retryTimeLine", getParent().getAttrVal( "retryTimeLine", "10,30,60,120" ) );
        queueErrorHandling = QueueErrorStatusDef.QueueErrorDef.valueOf( getAttrVal( "queueErrorHandling", getParent().getAttrVal( "queueErrorHandling", "ERROR_BLOCKING" ) ) );

        // Takes the children of the parent's queueTransactions entry and keeps only those that are
        // active and are SusiTransaction instances, combining both filters in one group filter.
        queueTransactions = new IteratorCOBFilter(new COBIteratorFilterGroup(new COBIteratorFilter[]{ new COBIteratorFilterActive(),new COBIteratorFilterClass(SusiTransaction.class)}), getParent().getCINotNull("queueTransactions").getChilds()).getList();
      }

    public int getMaxCount()
      {
        return maxCount;
      }

    public int getFetchCount()
      {
        return fetchCount;
      }

    public boolean isUseLocalHostFilter()
      {
        return useLocalHostFilter;
      }

    public boolean isUpdateStarted()
      {
        return updateStarted;
      }

    public boolean isUpdateStopped()
      {
        return updateStopped;
      }

    public boolean isReRunGroup()
      {
        return reRunGroup;
      }

    public SpiritQueue.SUCCESS_DB_HANDLING getSuccessDBUpdate()
      {
        return successDBUpdate;
      }

    public int getMaxRetry()
      {
        return maxRetry;
      }

    /**
     * Returns the array itself, so a caller that changes an entry changes this group's timeline.
     */
    public String[] getRetryTimeLine()
      {
        return retryTimeLine;
      }

    public QueueErrorStatusDef.QueueErrorDef getQueueErrorHandling()
      {
        return queueErrorHandling;
      }

    public List<SusiTransaction> getQueueTransactions()
      {
        return queueTransactions;
      }

  }
