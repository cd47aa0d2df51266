/*
 * Answers the forward-queue service calls with canned, in-memory data, so the client can run
 * without a session or plugin. All state is static and shared by every instance: a MockDatabase
 * built once in the static initializer, and three flags that let the overview query cycle through
 * data, empty and error answers. Most methods log their name to standard output, build a fresh
 * response and fill it from the mock database. A few special request values produce an empty
 * response or an exception instead, so the client's empty and error paths can be exercised. The
 * clearing, reload and config calls ignore their request.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.server;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueClearingFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueClearingFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDeleteRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDetailQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueDetailQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueFilterQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueIgnoreRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewQueryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadAllRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadAllRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadGroupRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueReloadGroupRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueRetryRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueUpdateDataFileRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueUpdateDataFileRsp;
import com.lanbelor.ehr.base.plugin.forwardqueue.gwt.remoting.client.EhrRS_ForwardQueue;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtofw.creator.DtoCreatorFacClFW;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.creator.DtoCreatorFacFW;

/**
 * Extends the plain GWT jakarta RemoteServiceServlet instead of the session-aware base, so no user
 * session or plugin is consulted.
 */
public class EhrRS_ForwardQueueMockImpl extends RemoteServiceServlet implements EhrRS_ForwardQueue {

   // ********************************************************************************************************************
   // .Sc. Constants
   // ********************************************************************************************************************

   private static final long serialVersionUID = 4613546974594982098L;

   // ********************************************************************************************************************
   // .Sc. Variables
   // ********************************************************************************************************************

   /** whether the next overview query returns the overview data */
   private static boolean successfulOverviewQuery = true;
   /** simulation of empty or error case (switch each time) */
   private static boolean failedOverviewQueryCase = true;
   /** whether successful overview queries alternate with failing ones */
   private static boolean alternateOverviewSuccess = false;

   /**
    * One instance serves all servlet instances and requests for as long as the class stays loaded;
    * every data method reads or changes it.
    */
   private static MockDatabase mockDatabase;

   // ********************************************************************************************************************
   // .Sc. Constructors, Instantiation & Initialization
   // ********************************************************************************************************************

   static {
      // Runs once when the class loads. The DTO factories are registered before the MockDatabase
      // is created, so they are already in place while it is constructed and before any request is
      // served.
      DtoInfoFacFW.getInstance();
      DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
      DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
      mockDatabase = new MockDatabase();
   }

   // ********************************************************************************************************************
   // .Sc. Methods
   // ********************************************************************************************************************

   @Override
   public ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq rq) throws Exception {
      System.out.println("server::EhrRS_ForwardQueueImpl::queueOverviewQuery");

      ForwardQueueOverviewQueryRsp overviewQueryResponse = new ForwardQueueOverviewQueryRsp();

      // While alternateOverviewSuccess is false (its initial value), every call returns data. When
      // it is true, starting from the initial flags: call 1 returns data and sets
      // successfulOverviewQuery false. Call 2 resets that flag, sees failedOverviewQueryCase true,
      // sets it false and returns an empty response. Call 3 returns data. Call 4 resets the flag,
      // sees failedOverviewQueryCase false, sets it true and throws. The cycle then repeats.
      if (successfulOverviewQuery) {
         overviewQueryResponse.getListForwardQueueOverviewClientDto().addAll(mockDatabase.createOverview());
         if (alternateOverviewSuccess) {
            successfulOverviewQuery = false;
         }
      } else {
         // The success flag is restored before the possible throw below, so a call that throws
         // still leaves the next call returning data.
         successfulOverviewQuery = true;
         if (!failedOverviewQueryCase) {
            failedOverviewQueryCase = true;
            throw new Exception("Error Overview requested...throwing an exception...");
         }
         failedOverviewQueryCase = false;
         System.out.println("Empty Overview requested...returning empty response...");
      }

      return overviewQueryResponse;
   }

   @Override
   public ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq rq) throws Exception {
      System.out.println("server::EhrRS_ForwardQueueImpl::queueFilterQuery");

      ForwardQueueFilterQueryRsp queueFilterQueryResponse = new ForwardQueueFilterQueryRsp();

    	// The group name is matched literally, and a null group throws NullPointerException at
    	// this equals call. Any other name is passed, together with the active, order-status,
    	// retry and error-status filters, to the mock database.
    	if (rq.getForwardGroup().equals("ForwardGroupEmpty")) {
            // return empty response
            System.out.println("ForwardGroupEmpty requested...returning empty response...");
    	} else if (rq.getForwardGroup().equals("ForwardGroupError")) {
            // throw exception
            throw new Exception("ForwardGroupError requested...throwing an exception...");
    	} else {
            queueFilterQueryResponse.getListForwardClientDto().addAll(mockDatabase
                  .filterQuery(rq.getForwardGroup(), rq.getActive(), rq.getOrderStatus(), rq.getRetry(), rq.getErrorStatus()));
            // The property map is attached exactly as the database returns it, with no narrowing
            // here to the rows just selected.
            queueFilterQueryResponse.setForwardClientDtoToPropsMap(mockDatabase.getMapClientDtosPropMaps());
         }

      return queueFilterQueryResponse;
   }

   @Override
   public ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq) throws Exception {
     // Always returns an empty response, ignoring the request and logging nothing.
     return new ForwardQueueClearingFilterQueryRsp();
   }

   @Override
   public ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq rq) throws Exception {
      System.out.println("server::EhrRS_ForwardQueueImpl::queueDetailQuery");

      ForwardQueueDetailQueryRsp detailQueryResponse = new ForwardQueueDetailQueryRsp();

      // get pk
      if (rq.getPK().equals("889")) {
         // return empty response
         System.out.println("FaultyForwardClientDto with PK \"889\" requested...returning empty response...");
      } else if (rq.getPK().equals("989")) {
         // throw exception
         throw new Exception("FaultyForwardClientDto with PK \"989\" requested...throwing an exception...");
      } else {
         // Any PK other than the two special values is looked up in the mock database, and the
         // response carries whatever detailQuery returns for it; a null PK has already thrown
         // NullPointerException at the first equals check.
         detailQueryResponse.setForwardClientDto(mockDatabase.detailQuery(rq.getPK()));
         detailQueryResponse.setForwardClientDtoToPropsMap(mockDatabase.getMapClientDtosPropMaps());
      }

      return detailQueryResponse;
   }

   @Override
   public ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq rq) throws Exception {
      System.out.println("server::EhrRS_ForwardQueueImpl::retryFq");

      ForwardQueueRetryRsp retryResponse = new ForwardQueueRetryRsp();
      // The response holds the list the mock database returns for the submitted DTOs, not the
      // submitted list itself.
      retryResponse.getListForwardClientDto().addAll(mockDatabase.retry(rq.getListForwardClientDto()));

      return retryResponse;
   }

   @Override
   public ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq rq) throws Exception {
      System.out.println("server::EhrRS_ForwardQueueImpl::ignoreFq");

      ForwardQueueIgnoreRsp ignoreResponse = new ForwardQueueIgnoreRsp();
      // Same pattern as retry: the database's returned list, not the input, becomes the response
      // content.
      ignoreResponse.getListForwardClientDto().addAll(mockDatabase.ignore(rq.getListForwardClientDto()));

      return ignoreResponse;
   }

   @Override
   public ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq rq) throws Exception {
      System.out.println("server::EhrRS_ForwardQueueImpl::deleteFq");

      ForwardQueueDeleteRsp deleteResponse = new ForwardQueueDeleteRsp();
      // Deletion is by primary keys only, and the reply carries just the count the mock database
      // reports as affected.
      deleteResponse.setAffectedRows(mockDatabase.delete(rq.getListPk()));

      return deleteResponse;
   }

   @Override
	public ForwardQueueUpdateDataFileRsp updateDataFile(com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueUpdateDataFileRq rq) throws Exception {
		System.out.println("server::EhrRS_ForwardQueueImpl::updateDataFile");
		// The response is built directly from the database's update result for the given key and
		// data file.
		ForwardQueueUpdateDataFileRsp forwardQueueUpdateDataFileResponse = new ForwardQueueUpdateDataFileRsp(mockDatabase.updateDataFile(rq.getPk(), rq.getDataFile()));
		return forwardQueueUpdateDataFileResponse;
	}

   @Override
   public ForwardQueueReloadAllRsp queueReloadAll(ForwardQueueReloadAllRq rq) {
      // Ignores the request and returns no response object.
      return null;
   }

   @Override
   public ForwardQueueReloadGroupRsp queueReloadGroup(ForwardQueueReloadGroupRq rq) {
      return null;
   }

   @Override
   public ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq rq) throws EhrException {
      // Returns the same fixed configuration on every call, whatever the request holds.
      return new ForwardQueueGetConfigRsp("MyReloadUi", 10, false);
   }

}
