/*
 * Runs one queue group on its own thread: it repeatedly fetches a batch of forward orders for the
 * group from the database, executes each order through its matching transaction, and writes the
 * outcome back (delete, passivate, or update with error status and retry count). When an order
 * fails, isBlockingError classifies the error against the configured QueueError entries, and
 * handleError turns that class into status, retry and delete decisions. A blocking error records
 * an error group and clears the run flag. The run flag is also cleared when the daemon stops,
 * through a handler registered at start and removed at the end. Cleanup releases the group from
 * execution and may start a new task when re-run is configured.
 */
package com.lanbelor.queue.impl;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoQueue;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.queue.QueueTransaction;
import com.lanbelor.queue.QueueTransactionData;
import com.lanbelor.queue.QueueTransactionInstance;
import com.lanbelor.queue.SpiritQueue;
import com.lanbelor.queue.SpiritQueueApp;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.susi.core.service.daemon.SusiDaemonHandler;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.stack.ReceivingSimpleHandlerStack;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.base.Utilities;
import com.melvitro.dto.forward.ForwardDto;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class GroupThread implements Runnable
{
	/**
	 * Owning queue transaction instance; it supplies the queue service, its per-group
	 * configuration lookups, the logging context and the set of selected groups.
	 */
	private          QueueTransactionInstance trans      = null;
	private          String                   groupName  = null;
	private          STL                      stlGr      = null;
	/**
	 * Database access, opened lazily by the first searchNextOrders call and reused for later
	 * batches and order writes; closed in run's finally block.
	 */
	private          FQDBAccess               dbA        = null;
	private          Map<String,Object>       groupMap	= null;
	/**
	 * Loop flag. It is volatile because stopExecution clears it from the daemon's thread;
	 * handleError also clears it in this thread on a blocking error.
	 */
	private volatile boolean                  run = true;
	/**
	 * Counts orders this thread has started across all batches, failed ones included; a value
	 * above zero is required for a re-run.
	 */
	private          long                     orderCnt = 0;
	private          GroupCfg                 grCfg = null;
	
	
	/**
	 * creates a Trhead for  a gropu
	 * 
	 * @param groupName
	 * @param groupMap
	 * @param grCfg
	 * @param trans
	 */
	public GroupThread(String groupName,Map<String,Object> groupMap,GroupCfg grCfg,QueueTransactionInstance trans)
	{
		this.groupName    = groupName;
		this.grCfg        = grCfg;
		this.groupMap	  = groupMap;
		// replaceFirst takes a regex and removes the first "FqGr_" occurrence, so "FqGr_orders"
		// becomes "orders"; endExecuteGroup adds the prefix back when releasing the group.
		this.groupName = this.groupName.replaceFirst("FqGr_", "");
		this.trans   = trans;
		// The constructor parameter shadows the field here, so the log context keeps the
		// unstripped name, such as "FqGr_orders".
		this.stlGr = trans.stl().stlForThread("QueueThread",groupName);		
	}


	/**
	 * Each pass fetches up to the fetch count and executes the orders in sequence; once run is
	 * false, the rest of the current batch is only marked STOPPED. Any SException leaving
	 * executeGroupOrder ends the whole thread, and the finally block still releases the group.
	 */
	public void run() 
	{
		startToExecuteGroup();
		boolean reRun = false;
		try
		{
			List<ForwardDto> nextOrders = null;
			int packageCnt = 0;
			while(run)
			{
				packageCnt ++;
				 nextOrders = searchNextOrders(trans.serviceFq());
				 stlGr.info("start to handle nextOrders '" + nextOrders.size() + "' for group :" + groupName +" - executed :" + orderCnt +", packageCnt :" + packageCnt); 
				 int packageOrder = 0;
				 for (ForwardDto order : nextOrders)
				 {
					// Checked before each order, so a stop request takes effect inside a batch and
					// not only between batches.
					if(run)
					{
						packageOrder++;
						 executeGroupOrder(order,packageOrder,nextOrders.size());
					}
					else
					{
						stlGr.debug("thread STOPPED for :" + groupName + " - do not execute order :" + order.getPk());
						// A stopped order is written back only when the group config enables it;
						// otherwise its row keeps its earlier state.
						order.setOrderStatus("STOPPED");
						 
						 if(trans.serviceFq().isUpdateStopped(grCfg)) 
						 {
							 stlGr.trace("isUpdateStopped == true");
							 dbA.update(order);
						 }
					}
				 }
				 stlGr.info("nextOrders '" + nextOrders.size() + "' done for group :" + groupName + " - executed :" + orderCnt); 
				 
				// if less orders then group fetch count are returned break the loop;
				 if(nextOrders.size() == 0 || nextOrders.size() < trans.serviceFq().getFetchCount(grCfg))
				 {
					 stlGr.info("break group :" + groupName + " - no more orders on stream - executed :" + orderCnt +", packageCnt :" + packageCnt + ", nextOrders :" + nextOrders.size());
					 break;
				 }
				 
			}
			
			
			//if orders were executed and reRun is configured, restart the same group after this thread.
			reRun = (trans.serviceFq().isReRunGroup(grCfg) && orderCnt > 0);
			// reRun is computed only when the loop ends without an SException; after one it stays
			// false, so endExecuteGroup starts no new task.
			if (!run || reRun)
			{
				stlGr.info("GroupThread :" + groupName + " - stopped");
			}
		}
		catch (SException e)
		{
			stlGr.error("error Execute thread group :" + groupName);
			stlGr.error(e); 
		}
		finally
		{
		   	// dbA is null when the first fetch failed before opening access; close errors are only
		   	// logged so that endExecuteGroup still runs.
		   	if (dbA != null)
		   	{
		   		try
		   		{
		   			dbA.closeQuery();
		   			dbA.close();
		   		}
		   		catch (Exception e)
		   		{
		   			stlGr.error("error closing DB access for group :" + groupName + " - " + e.getMessage());
		   		}
		   	}
		   	// Runs on every exit path, so the group is always released from execution and the stop
		   	// listener is unregistered.
		   	endExecuteGroup(reRun);
		}
	}
	
	
   ////////////////////////////////////////////////////////////////////////////////////////////
   //Search next orders
   ////////////////////////////////////////////////////////////////////////////////////////////
	private List<ForwardDto> searchNextOrders(SpiritQueue queue) throws SException
	{
		if(dbA == null)
    	{
    		dbA = queue.dbAccess(stlGr);
    	}
    	
    	
    	// The fetch count, max count and local-host filter all come from this group's config.
    	List<ForwardDto> nextOrders = dbA.nextOrdersForGroup(groupName, queue.getFetchCount(grCfg),queue.getMaxCount(grCfg),queue.isUseLocalHostFilter(grCfg));
    	// A short batch is the last one for this run, so the query and connection are closed here;
    	// the same test in run then ends the loop.
    	if(nextOrders.size() == 0 || nextOrders.size() < queue.getFetchCount(grCfg))
		{
    		stlGr.debug("less orders '"+nextOrders.size()+"' than fetchCount '"+queue.getFetchCount(grCfg)+"' for group:"+groupName+" - close DB connections");
    		dbA.closeQuery();
    		dbA.close();
		}  
    	return nextOrders;
	}

   ////////////////////////////////////////////////////////////////////////////////////////////
   //application stopped -> stop also execution
   ////////////////////////////////////////////////////////////////////////////////////////////
	private SusiDaemonHandler<SusiTransactionInstance> handlerListener = new SusiDaemonHandler<SusiTransactionInstance>()
	{
		// On daemon stop, clears run so the loop finishes the current order and marks the rest of
		// its batch STOPPED.
		@Override
		public void daemonStopped(SusiDaemon daemon, STL stl) 
		{
			stopExecution();
		}


		// This listener does no handler work; it is used only for the stop notification.
		@Override
		public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException 
		{
		   return null;
		}
	};     
	
   ////////////////////////////////////////////////////////////////////////////////////////////
   //Start to Execution
   ////////////////////////////////////////////////////////////////////////////////////////////
	private void startToExecuteGroup()
	{
		stlGr.info("startToExecuteGroup - :" + groupName);
		// Registered before the first fetch, so a daemon stop during the first batch is seen.
		trans.serviceFq().addNotifyHandler(handlerListener,stlGr);
	}
    
   ////////////////////////////////////////////////////////////////////////////////////////////
   // Execute order in specified Group
   ////////////////////////////////////////////////////////////////////////////////////////////
	private void executeGroupOrder(ForwardDto order,int packageOrder,int packageSize) throws SException 
	{
		// Sets the static maximum, shared by every ForwardDto, from this group's config before
		// each order.
		ForwardDto.MAX_RETRY = trans.serviceFq().getMaxRetry(grCfg);
		orderCnt++;
    	 
    	 
    	 if(stlGr.shouldLog().debug())
    	 {
    		 stlGr.debug("executeGroupOrder "+orderCnt+" ("+packageOrder+":"+packageSize+") "+order.toStringNotNullValues());
    	 }
    	 
         // error holds the first-phase failure so the database handling below can react to it;
         // orderInstans and finalStep stay in scope for the remaining-handlers phase and the
         // finally block.
         SException error = null;
         SusiTransactionInstance orderInstans = null;
         Optional<SusiHandlerStep> finalStep = Optional.empty();
         
         try
         {
         try
         {
        	///////////////////////////////////////////////////////////////// 
        	// Find the the matching transaction for the order
        	//////////////////////////////////////////////////////////////// 
     			order.setOrderStatus("STARTED");
				 
				 // The database sees STARTED only when the group enables it.
				 if(trans.serviceFq().isUpdateStarted(grCfg)) 
				 {
					 stlGr.trace("isUpdateStarted == true");
					 dbA.update(order);
				 }
				 
     			String forwardType = order.getForwardType();
     			 
         		stlGr.trace("executeGroupOrder - search transaction instance for forwardType :" + forwardType);
     			 
         		// A null forward type fails the order with NOForwardType, which then goes through
         		// handleError like any handler failure.
         		if(forwardType == null)
         		{
    				throw new SException(SExceptionInfoQueue.NOForwardType,"null forward type in order",stlGr.getActPart().toString());
         		}
					 
				QueueTransactionData data = new QueueTransactionData(order,(SpiritQueueApp)trans.serviceFq().getParent(),trans.serviceFq());
				SusiTransaction transaction= null;
				try
				{
					// Picks exactly one transaction whose filters accept the order data. A
					// CodeSystemException from the selection or from instance creation becomes
					// UnableToInitTransactionInstanze.
					transaction = (SusiTransaction) new SusiInstanceDataFilter().uniqueTransaction(trans.serviceFq().getQueueTransactions(grCfg),data,stlGr,true,true);
					// A match that is itself a QueueTransaction is rejected as
					// NOTransactionFoundForOrder.
					if(transaction instanceof QueueTransaction)
					{
						throw new SException(SExceptionInfoQueue.NOTransactionFoundForOrder,"only QueueTransaction found",stlGr.getActPart().toString());
					}
					orderInstans = transaction.createTransactionInstance(data,trans.service(),transaction,stlGr);
				}
				catch (CodeSystemException e)
				{
					throw new SException(SExceptionInfo.UnableToInitTransactionInstanze,e.getMessage(),stlGr.getActPart().toString(),e);
				}
				
				
				
				// check finalStep in current transaction instans
				finalStep = orderInstans.transaction().handlerStack().steps().stream().filter(x -> { return (x.getKey().equalsIgnoreCase(ReceivingSimpleHandlerStack.FINALIZE.getKey()));}).findAny();
				
    			// A FINALIZE step splits execution: the handlers before it run now, the database
    			// outcome is written, and the remaining handlers then see the order's final state
    			// in the cached data.
    			if(finalStep.isPresent())
				{
    				stlGr.trace("executeGroupOrder - use finalStep:" + finalStep.get().getKey() +" execute Handlers until finalStep."); 
					orderInstans.execute(finalStep.get(),true); //true --> will not execute the finalStep ! just execute all before.
				}
				else
				{
					stlGr.trace("executeGroupOrder - No finalStep found, execute ALL handlers"); 
					orderInstans.execute();
				}
    			
				// Only one error is raised: the first full exception, or the first partial
				// exception when there is no full one.
				if(orderInstans.exceptions().size() > 0) throw (SException) orderInstans.exceptions().get(0);
				if(orderInstans.partialExceptions().size() > 0) throw (SException) orderInstans.partialExceptions().get(0);
         }
         //catch error and set it into error variable (for DB update and error handling)
         catch (SException e) 
         {
        	 // With the error callback suppressed, the error is reported through handleError and
        	 // the order status.
        	 e.suppressErrorCallBack(true);
        	 error = e;
         }
         
         
     	///////////////////////////////////////////////////////
    	//Set Dto last error into forward db order    
     	///////////////////////////////////////////////////////
 		order.setTouchedDateTime(Utilities.CreateActDateTime());
         // On success the row is deleted or kept with active set to 0, per the group's success
         // handling. Any other setting throws outside the inner catch, which ends run's loop.
         if (error == null)
         {
        	order.setOrderStatus("FINISHED");
     			
             if (trans.serviceFq().getSuccessDBUpdate(grCfg) ==  SpiritQueue.SUCCESS_DB_HANDLING.remove)
         	{
             	stlGr.trace("executeGroupOrder - use SUCCESS_DB_HANDLING.remove");
         		dbA.delete(order);
         	}
         	else if (trans.serviceFq().getSuccessDBUpdate(grCfg) ==  SpiritQueue.SUCCESS_DB_HANDLING.passivate)
 			{
         		stlGr.trace("executeGroupOrder - use SUCCESS_DB_HANDLING.passivate");
 				order.setActive(0);
         		dbA.update(order);
 			}
         	else
         	{
         		throw new SException(SExceptionInfo.UnexpectedError,"unknown SUCCESS_DB_HANDLING",stlGr.getActPart().toString());
         	}
         }
         else 
         {
             // handleError sets the status, retry and last error on the order; true means delete
             // the row, false means update it.
             boolean delete = handleError(order, stlGr, error,null);
             if (delete) 
             {
                 dbA.delete(order);
             }
             else 
             {
                 dbA.update(order);
             }
         }
          
         // if a finalStep is available execute the remaining steps
         if(finalStep.isPresent())
         {
        	 stlGr.trace("executeGroupOrder - Executing Remaining Handlers"); 
        	 
        	 //Store Current Order attributs to cached fields in instanceData, so the remaining handlers can use order info / lastError
        	 orderInstans.data().storeCachedObject("ORDER_ForwardGroup"	    , order.getForwardGroup());
        	 orderInstans.data().storeCachedObject("ORDER_OrderStatus"	    , order.getOrderStatus());
        	 orderInstans.data().storeCachedObject("ORDER_ErrorStatus"	    , order.getErrorStatus());
        	 orderInstans.data().storeCachedObject("ORDER_LastError"	    , order.getLastErr());
        	 // Creation time is held as epoch milliseconds and touched time as a Date; both are
        	 // cached as UTC strings.
        	 orderInstans.data().storeCachedObject("ORDER_CreationDateTime"	, TimeTool.date2StrgUTC( new Date(order.getCreationDateTime().longValue()) ));
        	 orderInstans.data().storeCachedObject("ORDER_TouchedDateTime", TimeTool.date2StrgUTC( order.getTouchedDateTime()));
        	 orderInstans.data().storeCachedObject("ORDER_TransactionID"    , order.getTransactionID());
        	 orderInstans.data().storeCachedObject("ORDER_Retry"		    , order.getRetry().toString());
        	 orderInstans.data().storeCachedObject("ORDER_Destination"      , order.getDestination());    
        	 
        	 //Store props
        	 try
        	 {
        		 // Each property is cached under "ORDER_PROP_" plus its key, so key "region"
        		 // becomes "ORDER_PROP_region". Any exception while reading or storing, including
        		 // a null value, becomes UnexpectedError.
        		 HashMap<String,Object> map = order.getPropsMap();
        		 if(map != null && map.size() > 0)
        		 {
	        		 for(Map.Entry<String, Object> entry : map.entrySet())
	        		 {
	        			 orderInstans.data().storeCachedObject("ORDER_PROP_"+entry.getKey(),entry.getValue().toString()); 
	        		 }
        		 }
        	 }	 
        	 catch (Exception e)
        	 {
	    			throw new SException(SExceptionInfo.UnexpectedError,"Unable to get Props Map",stlGr.getActPart().toString());
			}	 
        	 
        	 orderInstans.execute(); 
         }
         }
         finally
         {
         // The order's log is committed even when a later step threw; orderInstans is null when
         // the failure came before the instance was created.
         if(orderInstans != null)
         {
        	 orderInstans.stl().debug("commit STL Order log");
        	 orderInstans.stl().commitCatched();
         }
         }
        
    }

   ////////////////////////////////////////////////////////////////////////////////////////////
   // handle error boolean return value means: Should be removed/processed from the DB
   ////////////////////////////////////////////////////////////////////////////////////////////
	private boolean handleError(ForwardDto dto, STL stl, SException error,String isBlockingErrorStr) 
    {
        // Returned to executeGroupOrder: true removes the row, false updates it.
        boolean delete = false;        
        
        
        
        //use the innermost SException of the cause chain if configured
        SException e = error;
        // Follows at most 10 cause links and keeps the deepest SException found; causes that are
        // not SExceptions are skipped, and e stays the outer error when no cause is an SException.
        if(trans.serviceFq().useFirstException())
        {
        	stl.debug("useFirstException enabled, try to find first exception");
        	stl.debug("Received exception Message is: " + e.getMessage());
        	int count = 0;//prevent loop
            Throwable currentException = e;
            while(currentException.getCause() != null && count < 10)
            {
                currentException = currentException.getCause();
                if(currentException instanceof SException)
                {
                    e = (SException) currentException;
                }
                count++;
            }
        	stl.debug("First exception Message is: " + e.getMessage());
        }
        
            String err = "err: " + e.getMessage() + "";
            // The cap counts the "err: " prefix, so with a cap of 100 a 200-character message
            // keeps only its first 95 characters.
            if (err.length() > trans.serviceFq().getMaxDtoErrorLength()) 
            {
                err = err.substring(0, trans.serviceFq().getMaxDtoErrorLength());
            }
            dto.setLastErr(err);



        stl.notice("Queue forward error : " + err);
        stl.error(e);

        //get isBlockingError info	
        String isBlockingError = null;
        // The only call in this class passes null, so the mode always comes from isBlockingError;
        // a checked exception from it is rethrown unchecked.
        if(isBlockingErrorStr == null)
        {
	        try 
	        {
	        	isBlockingError = isBlockingError(e, stl);
	        } 
	        catch (Exception e1) 
	        {
	        	throw new RuntimeException(e1);
	        }
        }
        else
        {
        	isBlockingError = isBlockingErrorStr;
        }
         
        int retry = dto.getRetry();
        // Only the remove-from-DB and max-retry-ignore paths clear stopGroup, and it matters only
        // for the ERROR_BLOCKING modes.
        boolean stopGroup = true;
        stl.debug("handleError with type '" + isBlockingError + "'");
        // Each branch compares enum names because isBlockingError returns the name of a
        // QueueErrorDef.
        if(isBlockingError.equals(QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE.name()))
        {
	    	stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE.name()+" -->> SET TO MAX RETRY - STATUS_FAILED_NO_RETRY [PK:" + dto.getPk() + "]");
	    	dto.setErrorStatus(QueueErrorStatusDef.QueueStatusDef.IGNORE.name());
	    	dto.setOrderStatus("FAILED_NO_RETRY");
	    	dto.setRetry(trans.serviceFq().getMaxRetry(grCfg) + 1);
        }
        else if(isBlockingError.equals(QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE_INCREASE_RETRY.name()))
        {
	    	dto.setErrorStatus(QueueErrorStatusDef.QueueStatusDef.IGNORE_INCREASE_RETRY.name());
	    	stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE_INCREASE_RETRY.name()+" -->> SET RETRY to retry +1 ("+(retry + 1)+") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
	    	dto.setOrderStatus("FAILED_TEMPORARILY");
	    	dto.setRetry(retry + 1);
        }
        else if(isBlockingError.equals(QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE_MAX_RETRY_REMOVE_FROM_DB.name()))
        {
	    	stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE_MAX_RETRY_REMOVE_FROM_DB.name()+" -->> SET RETRY to retry +1 ("+(retry + 1)+") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
	    	dto.setErrorStatus(QueueErrorStatusDef.QueueStatusDef.IGNORE_MAX_RETRY_REMOVE.name());
	    	dto.setOrderStatus("FAILED_TEMPORARILY");
	    	dto.setRetry(retry + 1);
        }
        else if(isBlockingError.equals(QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE_REMOVE_FROM_DB.name()))
        {
        	stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_IGNORE_REMOVE_FROM_DB.name()+" -->> remove order from DB [PK:" + dto.getPk() + "]");
        	dto.setErrorStatus(QueueErrorStatusDef.QueueStatusDef.IGNORE_REMOVE.name());
            delete = true;
            stopGroup = false;//Just stop current order
        }
        else if(isBlockingError.equals(QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING.name()))
        {
        	// Example with max retry 3: retry 1 becomes 2 with FAILED_TEMPORARILY, while retry 3
        	// stays 3 and becomes FAILED. In both cases the group stop below still applies.
        	if (retry < trans.serviceFq().getMaxRetry(grCfg)) 
        	{
	            stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING.name()+" -->> INCREASE retry to '" + (retry + 1) + "' max retry not reached - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
	        	dto.setErrorStatus(QueueErrorStatusDef.QueueStatusDef.BLOCKING.name());
		    	dto.setOrderStatus("FAILED_TEMPORARILY");
	        	dto.setRetry(retry + 1);
        	} 
        	else 
        	{
                stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING.name()+" -->> max retry '" + retry + "' reached - STATUS_FAILED [PK:" + dto.getPk() + "]");
	    		dto.setOrderStatus("FAILED");
        	}
        }
        else if(isBlockingError.equals(QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB.name()))
        {
        	stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB.name()+" -->> SET RETRY to retry +1 ("+(retry + 1)+") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
        	dto.setErrorStatus(QueueErrorStatusDef.QueueStatusDef.BLOCKING_MAX_RETRY_REMOVE.name());
	    	dto.setOrderStatus("FAILED_TEMPORARILY");
        	dto.setRetry(retry + 1);
        }
        else if(isBlockingError.equals(QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING_MAX_RETRY_IGNORE.name()))
        {
        	stl.warn("handleQueueError "+QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING_MAX_RETRY_IGNORE.name()+" -->> SET RETRY to retry +1 ("+(retry + 1)+") - STATUS_FAILED_TEMPORARILY [PK:" + dto.getPk() + "]");
        	dto.setErrorStatus(QueueErrorStatusDef.QueueStatusDef.BLOCKING_MAX_RETRY_IGNORE.name());
        	dto.setRetry(retry + 1);
        	// Example with max retry 3: retry 3 becomes 4, the order is FAILED and the group keeps
        	// running. Retry 1 becomes 2 with FAILED_TEMPORARILY, and the group stops below.
        	if(dto.getRetry() > trans.serviceFq().getMaxRetry(grCfg))
        	{
        		dto.setOrderStatus("FAILED");
        		stopGroup = false;
        	}
        	else
        	{
        		dto.setOrderStatus("FAILED_TEMPORARILY");
        	}
        }


        // Applies to every mode: past max retry the order is FAILED, and a mode whose name ends
        // with REMOVE_FROM_DB is deleted without stopping the group. Example:
        // ERROR_BLOCKING_MAX_RETRY_REMOVE_FROM_DB with max 3 and retry 3 gives retry 4, FAILED,
        // deleted.
        if(dto.getRetry() > trans.serviceFq().getMaxRetry(grCfg))
        {
    		dto.setOrderStatus("FAILED");
            stl.warn("handleQueueError '" + isBlockingError + "' - MAX RETRY reached ('"+dto.getRetry()+"') - last time seeing this order ! [PK:" + dto.getPk() + "]");
            if(isBlockingError.endsWith(QueueErrorStatusDef.ERROR_MARKER_REMOVE_FROM_DB))
            {
                stl.warn("handleQueueError '" + isBlockingError + "' - MAX RETRY reached ('"+dto.getRetry()+"') - REMOVE FROM DB - MARKER FOUND ! [PK:" + dto.getPk() + "]");
            	delete = true;
            	stopGroup = false;//Just stop current order
            }
        } 

        //check if stopOrder flag is set -> set new retry count and add error group
        if (isBlockingError.startsWith(QueueErrorStatusDef.QueueErrorDef.ERROR_BLOCKING.name()) && stopGroup)
        {
            stl.warn("handleQueueError - IS BlockingError (ERROR_BLOCKING*) stopOrder.... STOP group :" + groupName);
            if (retry < trans.serviceFq().getMaxRetry(grCfg))
            {
                dto.setRetry(retry + 1);
            }
            
            trans.serviceFq().addErrorGroups(dto, System.currentTimeMillis());
            run = false;
        }

        dto.setRetry(dto.getRetry());
        
        //return delete info
        return delete;
    }
	

    ////////////////////////////////////////////////////////////////////////////////////////////
    // check if error is blocking and which Status/Errorstatus should be set -->> default from the queue error handling config
    ////////////////////////////////////////////////////////////////////////////////////////////
	public String isBlockingError(SException e, STL log) throws Exception 
    {
    	// The group's configured default, returned when no QueueError entry matches.
    	String defaultBehavior = trans.serviceFq().getQueueErrorHandling(grCfg).name();
        log.trace("ForwardObj check if isBlockingError,  found '" + trans.serviceFq().getQueueErrors().size() + "' NonBlockingForwardErrors .... start to check ");

        log.trace("check text :" + e.getText());
        log.trace("check code :" + e.getInfo().getCode());
        	
        // Entries are tried in list order and the first match wins; within an entry the text
        // pattern comes before the code pattern. String.matches must match the whole string, so
        // "timeout" does not match "connection timeout" but ".*timeout.*" does.
        for (QueueError qe : trans.serviceFq().getQueueErrors()) 
        {
            if (qe.text() != null && e.getText() != null && e.getText().matches(qe.text())) 
            {
                log.debug("matched configured QueueError (txt:" + qe.text() + ") :" + qe.buildCfgHierarchyInfo() + " with handling :" + qe.getErrorHandling().name());
                return qe.getErrorHandling().name();
            } 
            if(qe.code() != null && (e.getInfo().getCode()).matches(qe.code())) 
            {
            	log.debug("found configured QueueError  (key:" + qe.getKey() + ") :" + qe.buildCfgHierarchyInfo() + " with handling :" + qe.getErrorHandling().name());
                return qe.getErrorHandling().name();
            }
        }

        log.trace("No QueueError found - return defaultBehavior :" + defaultBehavior);
        return defaultBehavior;

    }
	
   ////////////////////////////////////////////////////////////////////////////////////////////
   // finish execution and cleanup
   ////////////////////////////////////////////////////////////////////////////////////////////
	private void endExecuteGroup(boolean reRun)
	{
		stlGr.info("endExecuteGroup - :" + groupName + ", reRun :" + reRun);

		try 
		{
			// Releases the group under its prefixed key, such as "FqGr_orders", both from the
			// running set and from the transaction's selected groups.
			trans.serviceFq().removeGroupFromExecution("FqGr_"+groupName,stlGr);
			trans.getActualSelectedGroups().remove("FqGr_"+groupName);
			trans.service().removeNotifyHandler(handlerListener,trans.stl());
			trans.serviceFq().logThreads(stlGr);
		} 
		catch (SException e) 
		{
			stlGr.error(e);
		}
		
		stlGr.debug("GroupThread :" + groupName + " - commit STL log");
		// The group log is committed before any re-run starts.
		stlGr.commitCatched(); 
		
		if(reRun)
		{
			stlGr.debug("GroupThread :" + groupName + " - reRun the thread - call runTask");
			// runTask is called only after the group has been released from execution.
			trans.serviceFq().runTask();
		}
	}
	
   ////////////////////////////////////////////////////////////////////////////////////////////
   // getter / setter et all
   ////////////////////////////////////////////////////////////////////////////////////////////
	public Map<String,Object> getGroupMap() {
		return groupMap;
	}

	/**
	 * Called from the daemon listener's thread; it only clears the volatile flag, so the current
	 * order still completes.
	 */
	public void stopExecution()
	{
		stlGr.debug("GroupThread :" + groupName + " - stopExecution");
		run = false;
	}
	
	public GroupCfg getGrCfg() 
	{
		return grCfg;
	}
}
