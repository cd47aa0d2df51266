/*
 * Serves forward-queue administration calls against table pfw, reached through the data source
 * named FQDatasource: grouped counts, filtered and per-pk listings, retry and ignore (which
 * rewrite pfw_act and pfw_ost), batched deletes, replacing the pfw_il blob, reading plugin
 * settings and asking a remote service over HTTP to reload the queue. Each call is a private
 * method bound to its name constant by an SHandlerExecRspRq field, and a public getter exposes
 * that field. Read paths build a Filter over a ForwardDtoHandle, fetch ForwardDto rows, convert
 * them to ForwardClientDto and decode each props blob into a map keyed by pk. Write paths re-read
 * the touched rows through queryWithPk.
 */
package com.lanbelor.ehr.base.plugin.forwardqueue.handler;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.forwardqueue.ForwardQueueEBPCfg;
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
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueOverviewClientDto;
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
import com.lanbelor.ehr.base.plugin.forwardqueue.datafileupdater.DataFileUpdater;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtofw.creator.DtoCreatorFacClFW;
import com.melvitro.cldtofw.forward.ForwardClientDto;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.dto.base.creator.DtoGroupCreatorFac;
import com.melvitro.dto.base.mapping.DtoToClientDto;
import com.melvitro.dto.creator.DtoCreatorFacFW;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.db.DtoStatement;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.dto.susi.DtoDSService;
import com.melvitro.dto.util.DtoGroupUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plugin handler typed on ForwardQueueEBPCfg. The methods below read the page size, the
 * upload-data switch and the reload URL through getCfg() on each call and do not keep them in
 * fields.
 */
public class ForwardQueueHandler extends EhrBasePluginHandler<ForwardQueueEBPCfg>{

	static {
		// Runs once when the class loads. It touches the DtoInfoFacFW singleton and registers the
		// forward-queue DTO creator factories in both the server-side and the client-side
		// registry, so factories exist before the first request. Several request methods repeat
		// these same registrations before their own work.
		DtoInfoFacFW.getInstance();

		DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
	}
	
	



	/**
	 * Name returned by getHandlerName; this is the identity the handler reports to the plugin base
	 * class.
	 */
	public static final String HANDLER_NAME = "ForwardQueueHandler";
	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}
	
	/**
	 * Running counts of completed overview queries and filter queries on this handler instance;
	 * they are only incremented and printed. queueFilterQuery and queueClearingFilterQuery share
	 * filterQueries, so it counts both kinds together.
	 */
	private int overviewQueries = 0;
	private int filterQueries = 0;
	
	

	/**
	 * Request name passed both to startPart and to the exec wrapper, so transaction parts and
	 * dispatch use the same label.
	 */
	public static final String QUEUE_OVERVIEW_QUERY = "queueOverviewQuery";	
	/**
	 * Builds the queue overview with one raw SQL group-by over pfw. Each returned row is one
	 * distinct combination of group, active flag, order status, retry and error status, together
	 * with its row count. The connection is opened inside the try, so the finally block closes the
	 * result set and the connection even when the query fails.
	 */
	private ForwardQueueOverviewQueryRsp queueOverviewQuery(ForwardQueueOverviewQueryRq rq, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), QUEUE_OVERVIEW_QUERY);
		transaction.info("ForwardQueueHandler - queueOverviewQuery: start to process");
		System.out.println("ForwardQueueHandler - queueOverviewQuery: start to process");
		
		this.checkRequest(rq, "QueueOverviewQuery");
		// Looks up the forward-queue data source by its configured name. Every database method in
		// this class repeats this lookup on each call and does not hold the result in a field.
		DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
		
		DtoConnect connect =  new DtoConnect(ds, transaction);
		ResultSet resultSet = null;
		try{
			connect.open();
			// Timing starts after the connection is open, so the logged query time leaves out
			// connect time.
			long stop = System.currentTimeMillis();
			// Counts rows for each combination of the five selected columns. For example, three
			// pfw rows in the same group, all with active 1, the same order status, retry 0 and
			// the same error status, come back as a single row with count 3.
			String sql = "select pfw_gr,pfw_act,pfw_ost,pfw_ret,pfw_est, count(*) from pfw group by pfw_gr,pfw_act,pfw_ost,pfw_ret,pfw_est";
			transaction.info("ForwardQueueHandler - queueOverviewQuery: start query");
			System.out.println("ForwardQueueHandler - queueOverviewQuery: start query");
			PreparedStatement prep = connect.getConnect().createPrepareStatment(sql, true);
			resultSet = connect.getConnect().executeSearch(new DtoStatement(ds,prep, sql));
			long queryTime = (System.currentTimeMillis() - stop); 
			transaction.info("ForwardQueueHandler - queueOverviewQuery: got ResultSet after :"+queryTime);
			System.out.println("ForwardQueueHandler - queueOverviewQuery: got ResultSet after :"+queryTime);
			
			
			
			ForwardQueueOverviewQueryRsp queueOverviewQueryRsp = new ForwardQueueOverviewQueryRsp();
			
			// Maps columns by position: 1, 3 and 5 are read as strings and 2, 4 and 6 as ints, in
			// the order of the select list. Reordering the SQL columns would move values into the
			// wrong DTO fields. Column 6 is the grouped count.
			while (resultSet.next()) {
				ForwardQueueOverviewClientDto overviewClientDto = new ForwardQueueOverviewClientDto(resultSet.getString(1),
						resultSet.getInt(2),
						resultSet.getString(3),
						resultSet.getInt(4),					
						resultSet.getString(5),
						resultSet.getInt(6));
				queueOverviewQueryRsp.getListForwardQueueOverviewClientDto().add(overviewClientDto);		
			}
			// Incremented only after the result set has been read in full; a failing query leaves
			// the counter unchanged.
			this.overviewQueries++;
			transaction.info("ForwardQueueHandler - queueOverviewQuery: Number of ForwardQueueOverviewClientDto in ForwardQueueOverviewQueryRsp: "+queueOverviewQueryRsp.getListForwardQueueOverviewClientDto().size());
			System.out.println("ForwardQueueHandler - queueOverviewQuery: Number of ForwardQueueOverviewClientDto in ForwardQueueOverviewQueryRsp: "+queueOverviewQueryRsp.getListForwardQueueOverviewClientDto().size());
			System.out.println("ForwardQueueHandler - queueFilterQuery: number of queries after: "+this.overviewQueries);
			// Logs the first DTO as a sample only when the response has at least one entry,
			// because get(0) would throw on an empty list.
			if(queueOverviewQueryRsp.getListForwardQueueOverviewClientDto().size() > 0){
				transaction.info("FowardQueueDto-Example:");
				transaction.info(queueOverviewQueryRsp.getListForwardQueueOverviewClientDto().get(0).toString());
				System.out.println("FowardQueueDto-Example:");
				System.out.println(queueOverviewQueryRsp.getListForwardQueueOverviewClientDto().get(0));
			}
			return queueOverviewQueryRsp;
		}finally{

			// Closes the result set before its connection and then ends the transaction part; this
			// runs on both success and failure.
			if(resultSet != null){
				resultSet.close();
			}
			if(connect != null){				
				connect.close();
			}
			transaction.stopActPart();
		}
	}

	
	/**
	 * Binds the overview request name to queueOverviewQuery; exec only passes the request and
	 * transaction on to the private method.
	 */
	private SHandlerExecRspRq<ForwardQueueOverviewQueryRsp,ForwardQueueOverviewQueryRq> queueOverviewQueryExec = new SHandlerExecRspRq<ForwardQueueOverviewQueryRsp,ForwardQueueOverviewQueryRq>(this, QUEUE_OVERVIEW_QUERY){

		@Override
		protected ForwardQueueOverviewQueryRsp exec(ForwardQueueOverviewQueryRq rq, STLSoap t) throws Exception {
			return queueOverviewQuery(rq, t);
		}
	};	
	
	/**
	 * Public entry to the overview call. The private method can be reached from outside this class
	 * only through this wrapper.
	 */
	public SHandlerExecRspRq<ForwardQueueOverviewQueryRsp, ForwardQueueOverviewQueryRq> getQueueOverviewQueryExec(){
		return queueOverviewQueryExec;
	}

	
	
	public static final String QUEUE_FILTER_QUERY = "queueFilterQuery";
	/**
	 * Lists the queue rows that match one exact combination from the overview. The request's
	 * group, active, order status, retry and error status are ANDed together, and the results are
	 * ordered by field 9. They are then converted to client DTOs and returned with their decoded
	 * property maps and the configured page size.
	 */
	private ForwardQueueFilterQueryRsp queueFilterQuery(ForwardQueueFilterQueryRq rq, STLSoap transaction) throws Exception{
		
		transaction.startPart(this.getClass(), QUEUE_FILTER_QUERY);
		transaction.info("ForwardQueueHandler - queueFilterQuery: start");
		System.out.println("ForwardQueueHandler - queueFilterQuery: start");
		System.out.println("ForwardQueueHandler - queueFilterQuery: number of queries before: "+this.filterQueries);
				
		this.checkRequest(rq,"QueueFilterQuery");
		// Group and order status must be present. A missing one is rejected with an exception
		// before any database or factory work. Error status may be null and is handled further
		// down.
		if(rq.getForwardGroup() == null){					
			
				transaction.error("ForwardQueueHandler - queueFilterQuery: error: given getForwardGroup is null");
				System.out.println("ForwardQueueHandler - queueFilterQuery: error: given getForwardGroup is null");
				throw new Exception(QUEUE_FILTER_QUERY+": error: given getForwardGroup is null");
		}
		if(rq.getOrderStatus() == null){					
			
			transaction.error("ForwardQueueHandler - queueFilterQuery: error: given getOrderStatus is null");
			System.out.println("ForwardQueueHandler - queueFilterQuery: error: given getOrderStatus is null");
			throw new Exception(QUEUE_FILTER_QUERY+": error: given getOrderStatus is null");
		}
		
		
		long stop = System.currentTimeMillis();
		
		ArrayList<ForwardDto> list = null;
		DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
		DtoConnect connect =  new DtoConnect(ds, transaction);	
		try{
			// Registers fresh creator factories and initializes DtoGroupUtil against this data
			// source on every call, before the handle and the filter are built. This repeats the
			// registration done in the static block, once per request.
			DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
			DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
			
			DtoGroupUtil.init(new DtoCreatorFacFW(), false, ds, transaction);
			
			DtoInfoFacFW.getInstance();
			ForwardDtoHandle forwardDtoHandle = new ForwardDtoHandle();
			
			// Starts from all return fields and then drops fields 15 and 24, so those two are not
			// fetched for the listing.
			forwardDtoHandle.addAllToTmpReturnFields();
			
			forwardDtoHandle.removeFromTmpReturnFields(15);
			forwardDtoHandle.removeFromTmpReturnFields(24);
			
			Filter filter = new Filter(ds,transaction);
			// The filter element is tied to the handle's selected fields. The order-by and the
			// filter groups attach to it, and filter renders the combined SQL from them.
			FilterElement filterElement = filter.createFetchResultAndRelation(forwardDtoHandle);
			
			
						
			// Sorts by field 9, the same field that is matched against the forward group below.
			filterElement.createOrderBy(9, true);
			
			String forwardGroup = rq.getForwardGroup();
			int active = rq.getActive();
			String orderStatus = rq.getOrderStatus();
			int retry = rq.getRetry();
			String errorStatus = rq.getErrorStatus();
			
			
			// Each FilterValue pairs a field index with an operator and a value: 9 with the group,
			// 25 with active, 13 with order status, 22 with error status and 11 with retry.
			FilterValue filterValueForwardGoup = new FilterValue(9,"=",forwardGroup);
			FilterValue filterValueActive = new FilterValue(25,"=",active);
			
			FilterValue filterValueOrderStatus = new FilterValue(13,"=",orderStatus);								
			
			FilterValue filterValueErrorStatus;
			// In SQL a comparison with = NULL never matches a row. A null error status therefore
			// switches to the IS operator to select rows whose error status is null, and a
			// non-null one uses plain equality.
			if(errorStatus == null){
				transaction.info("ForwardQueueHandler- queueFilterQuery: ErrorStatus is null -> using IS-Operator");
				System.out.println("ForwardQueueHandler- queueFilterQuery: ErrorStatus is null -> using IS-Operator");
				filterValueErrorStatus = new FilterValue(22,"IS",errorStatus);
			}else{
				transaction.info("ForwardQueueHandler- queueFilterQuery: ErrorStatus is not null -> using =-Operator");
				System.out.println("ForwardQueueHandler- queueFilterQuery: ErrorStatus is not null -> using =-Operator");
				filterValueErrorStatus = new FilterValue(22,"=",errorStatus);				
			}			
			FilterValue filterValueRetry = new FilterValue(11,"=",retry);	
			
			// The first value opens the AND group and the other four are added to it, so a row
			// must meet all five conditions. For example, group G, active 1, status S, null error
			// status and retry 0 select only rows with exactly those values.
			FilterGroup filterGroup = filterElement.createANDFilterGroup(filterValueForwardGoup);
			filterGroup.setANDValue(filterValueActive);
			filterGroup.setANDValue(filterValueOrderStatus);
			filterGroup.setANDValue(filterValueErrorStatus);
			filterGroup.setANDValue(filterValueRetry);
			
			// Both the plain and the printable SQL forms are rendered here only for logging,
			// before the connection is opened.
			transaction.info("ForwardQueueHandler - queueFilterQuery: CreateSQLString: "+filter.createSQLString());
			System.out.println("ForwardQueueHandler - queueFilterQuery: CreateSQLString: "+filter.createSQLString());
			transaction.info("ForwardQueueHandler - queueFilterQuery: CreateSQLStringPrintAble: "+filter.createSQLStringPrintable());
			System.out.println("ForwardQueueHandler - queueFilterQuery: CreateSQLStringPrintAble: "+filter.createSQLStringPrintable());
			
			// The connection is opened only after the filter is fully built, so an error while
			// building the filter never opens it. The finally block still calls close.
			connect.open();
			
			
			// Fetches every matching row with no limit. The page size below is only handed to the
			// response.
			list = new DtoSqlFetcher(connect, filter).all();
			
			
			
			transaction.info("ForwardQueueHandler - queueFilterQuery: List-Size: "+list.size());
			System.out.println("ForwardQueueHandler - queueFilterQuery: List-Size: "+list.size());			
			this.printFowardDtos(transaction, "ForwardQueueHandler - QueueFilterQuery - Before conversion", list, 5);
			
			
			// The page size is read from the plugin configuration on each call and passed into the
			// response's constructor.
			int pageSize = this.getCfg().getForwardQueueFilterViewPagesize();
			ForwardQueueFilterQueryRsp forwardQueueFilterQueryRsp = new ForwardQueueFilterQueryRsp(pageSize);			
			ArrayList<ForwardClientDto> listForwardClientDto = null;
			// Conversion runs only for a non-empty list whose first element is a ForwardDto. An
			// empty result leaves listForwardClientDto null and the response list empty. The
			// double cast through Object changes only the compile-time type of the converted list.
			if(list.size() > 0 && list.get(0) instanceof ForwardDto){
				listForwardClientDto = (ArrayList<ForwardClientDto>)(Object)DtoToClientDto.convert(list, false);				
			}
			// map properties
			if(listForwardClientDto != null && listForwardClientDto.size() > 0 && listForwardClientDto.get(0) instanceof ForwardClientDto){
				// Decodes the props blob of each converted DTO into a map keyed by pk. The DTOs
				// and their maps are stored together, so the response carries both.
				HashMap<String, HashMap<String,String[]>> forwardClientDtosPropMaps = forwardClientDtoPropMapGwtWorkaround(transaction, listForwardClientDto);
				forwardQueueFilterQueryRsp.getListForwardClientDto().addAll(listForwardClientDto);
				forwardQueueFilterQueryRsp.setForwardClientDtoToPropsMap(forwardClientDtosPropMaps);
			}
			
			// The print helpers accept a null list and then print only a notice, so these calls
			// also work when nothing matched.
			this.printFowardClientDtos(transaction, "ForwardQueueHandler - QueueFilterQuery - After conversion", listForwardClientDto, 5);
			this.printFowardClientDtos(transaction, "ForwardQueueHandler - InResponse", forwardQueueFilterQueryRsp.getListForwardClientDto(), 5);
			
			// Shares filterQueries with the clearing query, so this count covers both request
			// kinds.
			this.filterQueries++;
			
			transaction.info("ForwardQueueHandler - finished queueFilterQuery in: "+(System.currentTimeMillis()-stop)+".ms");
			System.out.println("ForwardQueueHandler - finished queueFilterQuery in: "+(System.currentTimeMillis()-stop)+".ms");
			System.out.println("ForwardQueueHandler - queueFilterQuery: number of queries after: "+this.filterQueries);
			return forwardQueueFilterQueryRsp;
		}finally
		{
			// A failure while closing is logged and rethrown as an EhrException, with the message
			// used for both code parts. An exception thrown from this finally replaces whatever
			// the try block was returning or throwing.
			try {
				if(connect != null){				
				
					connect.close();
				}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ForwardQueueHandler - queueFilterQuery: DtoConnect remove error : "+e);
					transaction.error("ForwardQueueHandler - queueFilterQuery: DtoConnect remove error : "+e);
					throw new EhrException(new EhrExceptionCode(e.getMessage(),e.getMessage()),e);
				}	
				transaction.stopActPart();
		}
	}
	
	/**
	 * Binds queueFilterQuery to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueFilterQueryRsp,ForwardQueueFilterQueryRq> queueFilterQueryExec = new SHandlerExecRspRq<ForwardQueueFilterQueryRsp,ForwardQueueFilterQueryRq>(this, QUEUE_FILTER_QUERY){
	
		@Override
		protected ForwardQueueFilterQueryRsp exec(ForwardQueueFilterQueryRq rq, STLSoap t)  throws Exception {
			return queueFilterQuery(rq, t);
		}
	};	
	
	/**
	 * Public entry to the filter query; queueFilterQuery itself is private.
	 */
	public SHandlerExecRspRq<ForwardQueueFilterQueryRsp, ForwardQueueFilterQueryRq> getQueueFilterQueryExec(){
		return queueFilterQueryExec;
	}
	
	
	
	
	public static final String QUEUE_CLEARING_FILTER_QUERY = "queueClearingFilterQuery";
	/**
	 * Lists the queue rows linked to one STL context. A single condition matches field 6 against
	 * the request's context id, and the results are sorted by field 9, converted and returned with
	 * their decoded property maps. Only field 15 is dropped from the return fields here, and the
	 * only request check is that the request itself is not null.
	 */
	private ForwardQueueClearingFilterQueryRsp queueClearingFilterQuery(ForwardQueueClearingFilterQueryRq rq, STLSoap transaction) throws Exception{
		
		transaction.startPart(this.getClass(), QUEUE_CLEARING_FILTER_QUERY);
		transaction.info("ForwardQueueHandler - queueClearingFilterQuery: start");
		System.out.println("ForwardQueueHandler - queueClearingFilterQuery: start");
		System.out.println("ForwardQueueHandler - queueClearingFilterQuery: number of queries before: "+this.filterQueries);
				
		this.checkRequest(rq,"QueueClearingFilterQuery");

		
		
		long stop = System.currentTimeMillis();
		
		ArrayList<ForwardDto> list = null;
		DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
		DtoConnect connect =  new DtoConnect(ds, transaction);	
		try{
			DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
			DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
			
			DtoGroupUtil.init(new DtoCreatorFacFW(), false, ds, transaction);
			
			DtoInfoFacFW.getInstance();
			ForwardDtoHandle forwardDtoHandle = new ForwardDtoHandle();
			
			forwardDtoHandle.addAllToTmpReturnFields();
			
			forwardDtoHandle.removeFromTmpReturnFields(15);
			
			
			Filter filter = new Filter(ds,transaction);
			FilterElement filterElement = filter.createFetchResultAndRelation(forwardDtoHandle);
			
			
						
			filterElement.createOrderBy(9, true);
			
			// The whole selection rests on this one equality between field 6 and the context id
			// taken from the request.
			FilterValue filterValueTransactionID = new FilterValue(6,"=",rq.getSTLContextID());
			
			filterElement.createANDFilterGroup(filterValueTransactionID);			
			
			transaction.info("ForwardQueueHandler - queueClearingFilterQuery: CreateSQLString: "+filter.createSQLString());
			System.out.println("ForwardQueueHandler - queueClearingFilterQuery: CreateSQLString: "+filter.createSQLString());
			transaction.info("ForwardQueueHandler - queueClearingFilterQuery: CreateSQLStringPrintAble: "+filter.createSQLStringPrintable());
			System.out.println("ForwardQueueHandler - queueClearingFilterQuery: CreateSQLStringPrintAble: "+filter.createSQLStringPrintable());
			
			connect.open();
			
			
			list = new DtoSqlFetcher(connect, filter).all();		
			
			transaction.info("ForwardQueueHandler - queueClearingFilterQuery: List-Size: "+list.size());
			System.out.println("ForwardQueueHandler - queueClearingFilterQuery: List-Size: "+list.size());			
			
			this.printFowardDtos(transaction, "ForwardQueueHandler - queueClearingFilterQuery - Before conversion", list, 5);
			
			
			// Built without a page size, unlike the filter-query response.
			ForwardQueueClearingFilterQueryRsp forwardQueueClearingFilterQueryRsp = new ForwardQueueClearingFilterQueryRsp();			
			ArrayList<ForwardClientDto> listForwardClientDto = null;
			if(list.size() > 0 && list.get(0) instanceof ForwardDto){
				listForwardClientDto = (ArrayList<ForwardClientDto>)(Object)DtoToClientDto.convert(list, false);				
			}
			// map properties
			if(listForwardClientDto != null && listForwardClientDto.size() > 0 && listForwardClientDto.get(0) instanceof ForwardClientDto){
				HashMap<String, HashMap<String,String[]>> forwardClientDtosPropMaps = forwardClientDtoPropMapGwtWorkaround(transaction, listForwardClientDto);
				// The DTO list and the pk-keyed property maps are set only when conversion
				// produced at least one ForwardClientDto; otherwise the response keeps its initial
				// list.
				forwardQueueClearingFilterQueryRsp.setListForwardClientDto(listForwardClientDto);
				forwardQueueClearingFilterQueryRsp.setForwardClientDtoToPropsMap(forwardClientDtosPropMaps);
			}
					
			this.printFowardClientDtos(transaction, "ForwardQueueHandler - queueClearingFilterQuery - After conversion", listForwardClientDto, 5);
			this.printFowardClientDtos(transaction, "ForwardQueueHandler - InResponse", forwardQueueClearingFilterQueryRsp.getListForwardClientDto(), 5);
			
			// Counts toward the same filterQueries total as queueFilterQuery.
			this.filterQueries++;
			
			transaction.info("ForwardQueueHandler - finished queueClearingFilterQuery in: "+(System.currentTimeMillis()-stop)+".ms");
			System.out.println("ForwardQueueHandler - finished queueClearingFilterQuery in: "+(System.currentTimeMillis()-stop)+".ms");
			System.out.println("ForwardQueueHandler - queueClearingFilterQuery: number of queries after: "+this.filterQueries);
			
			return forwardQueueClearingFilterQueryRsp;
		}finally
		{
			try {
				if(connect != null){				
				
					connect.close();
				}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ForwardQueueHandler - queueClearingFilterQuery: DtoConnect remove error : "+e);
					transaction.error("ForwardQueueHandler - queueClearingFilterQuery: DtoConnect remove error : "+e);
					throw new EhrException(new EhrExceptionCode(e.getMessage(),e.getMessage()),e);
				}	
				transaction.stopActPart();
		}
	}
	
	/**
	 * Binds queueClearingFilterQuery to its request name; exec passes its arguments through
	 * unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueClearingFilterQueryRsp,ForwardQueueClearingFilterQueryRq> queueClearingFilterQueryExec = new SHandlerExecRspRq<ForwardQueueClearingFilterQueryRsp,ForwardQueueClearingFilterQueryRq>(this, QUEUE_CLEARING_FILTER_QUERY){
	
		@Override
		protected ForwardQueueClearingFilterQueryRsp exec(ForwardQueueClearingFilterQueryRq rq, STLSoap t)  throws Exception {
			return queueClearingFilterQuery(rq, t);
		}
	};	
	
	/**
	 * Public entry to the clearing query; the private method can be reached only through this
	 * wrapper.
	 */
	public SHandlerExecRspRq<ForwardQueueClearingFilterQueryRsp, ForwardQueueClearingFilterQueryRq> getQueueClearingFilterQueryExec(){
		return queueClearingFilterQueryExec;
	}
	


	
	public static final String QUEUE_DETAIL_QUERY = "queueDetailQuery";
	/**
	 * Fetches one queue row by primary key, matching field 0 against the request pk. The first
	 * converted DTO and the property maps go into the response. When nothing matches, the response
	 * is returned without a DTO.
	 */
	private ForwardQueueDetailQueryRsp queueDetailQuery(ForwardQueueDetailQueryRq rq, STLSoap transaction) throws Exception{
	
		transaction.startPart(this.getClass(), QUEUE_DETAIL_QUERY);
		transaction.info("ForwardQueueHandler - queueDetailQuery: start");
		System.out.println("ForwardQueueHandler - queueDetailQuery: start");
				
		this.checkRequest(rq,"QueueDetailQuery");
		
		// A null pk fails before any data source lookup, factory setup or connection.
		if(rq.getPK() == null){	
			
				transaction.error("ForwardQueueHandler - queueDetailQuery: error: given PK is null");
				System.out.println("ForwardQueueHandler - queueDetailQuery: error: given PK is null");
				throw new Exception(QUEUE_DETAIL_QUERY+": error: given PK is null");
			
		}
		
		long stop = System.currentTimeMillis();
		
		ArrayList list = null;
		DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
		DtoConnect connect =  new DtoConnect(ds, transaction);	
		try{
			DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
			DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
			
			DtoGroupUtil.init(new DtoCreatorFacFW(), false, ds, transaction);
			
			DtoInfoFacFW.getInstance();
			// No return fields are added to or removed from this handle, unlike in the listing
			// queries, so it keeps whatever fields it starts with.
			ForwardDtoHandle forwardDtoHandle = new ForwardDtoHandle();
			
			Filter filter = new Filter(ds, transaction);
			FilterElement filterElement = filter.createFetchResultAndRelation(forwardDtoHandle);
			
			String pk = rq.getPK();
			
			
			// Field 0 is compared with the pk. A single value in an OR group acts as a plain
			// equality.
			FilterValue filterValuePk = new FilterValue(0,"=",pk);
			
			filterElement.createORFilterGroup(filterValuePk);
			
			connect.open();
			
			list = new DtoSqlFetcher(connect, filter).all();
			
			
			transaction.info("ForwardQueueHandler - queueDetailQuery: List-Size: "+list.size());
			System.out.println("ForwardQueueHandler - queueDetailQuery: List-Size: "+list.size());
			
			ForwardQueueDetailQueryRsp forwardQueueDetailQueryRsp = new ForwardQueueDetailQueryRsp();
			ArrayList<ForwardClientDto> listForwardClientDto = null;
			// Converts only when at least one ForwardDto came back. Otherwise listForwardClientDto
			// stays null and the else branch below logs that the pk was not found.
			if(list != null && list.size() > 0 && list.get(0) instanceof ForwardDto){
				transaction.info("ForwardQueueHandler - queueDetailQuery - list - size: "+list.size());
				System.out.println("ForwardQueueHandler - queueDetailQuery - list - size: "+list.size());
				listForwardClientDto = (ArrayList<ForwardClientDto>) DtoToClientDto.convert(list, false);

			}
			
			if(listForwardClientDto != null && listForwardClientDto.size() > 0 && listForwardClientDto.get(0) instanceof ForwardClientDto){
				
				HashMap<String, HashMap<String,String[]>> forwardClientDtosPropMaps = forwardClientDtoPropMapGwtWorkaround(transaction,listForwardClientDto);
				transaction.info("ForwardQueueHandler - queueDetailQuery - listForwardClientDto - size: "+listForwardClientDto.size());
				System.out.println("ForwardQueueHandler - queueDetailQuery - listForwardClientDto - size: "+listForwardClientDto.size());
				// Only the first converted DTO goes into the response, while the property map
				// holds an entry for every converted DTO that had props.
				ForwardClientDto queriedForwardClientDto = listForwardClientDto.get(0);
				forwardQueueDetailQueryRsp.setForwardClientDto(queriedForwardClientDto);
				forwardQueueDetailQueryRsp.setForwardClientDtoToPropsMap(forwardClientDtosPropMaps);
				
				transaction.info(forwardQueueDetailQueryRsp.getForwardClientDto().toString());
				System.out.println(forwardQueueDetailQueryRsp.getForwardClientDto());
			}else{
				transaction.info("No ForwardClientDto has been found for PK: "+pk);
				System.out.println("No ForwardClientDto has been found for PK: "+pk);
			}
			
			
			transaction.info("ForwardQueueHandler - #queueDetailQuery#.selectGroup in :"+(System.currentTimeMillis()-stop)+".ms");
			System.out.println("ForwardQueueHandler - #queueDetailQuery#.selectGroup in :"+(System.currentTimeMillis()-stop)+".ms");
			
			return forwardQueueDetailQueryRsp;
		}finally
		{
			try {
				if(connect != null){				
				
					connect.close();
				}
				} catch (Exception e) {
					e.printStackTrace();
					transaction.error("queueDetailQuery DtoConnect remove error : "+e);
					System.out.println("queueDetailQuery DtoConnect remove error : "+e);
					throw new EhrException(new EhrExceptionCode(e.getMessage(),e.getMessage()),e);
				}
				transaction.stopActPart();
		}
	}
	
	/**
	 * Binds queueDetailQuery to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueDetailQueryRsp,ForwardQueueDetailQueryRq> queueDetailQueryExec = new SHandlerExecRspRq<ForwardQueueDetailQueryRsp,ForwardQueueDetailQueryRq>(this, QUEUE_DETAIL_QUERY){
	
		@Override
		protected ForwardQueueDetailQueryRsp exec(ForwardQueueDetailQueryRq rq, STLSoap t)  throws Exception {
			return queueDetailQuery(rq, t);
		}
	};
	
	/**
	 * Public entry to the detail query; queueDetailQuery itself is private.
	 */
	public SHandlerExecRspRq<ForwardQueueDetailQueryRsp, ForwardQueueDetailQueryRq> getQueueDetailQueryExec(){
		return queueDetailQueryExec;
	}
	
	
	public static final String RETRY_FQ = "retryFq";	
	/**
	 * Reactivates the given DTOs. updateActive sets active to 1 and the order status to
	 * MANUALLY_RETRIED on those not already at 1. The response then carries the re-queried rows,
	 * which include data file and props only if the request asks for them.
	 */
	private ForwardQueueRetryRsp retryFq(ForwardQueueRetryRq rq, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), RETRY_FQ);
		transaction.info("ForwardQueueHandler - retryFq: start to process");
		System.out.println("ForwardQueueHandler - retryFq: start to process");
		
		this.checkRequest(rq,"RetryFq");
		
		// stopActPart is also reached when updateActive throws.
		ForwardQueueRetryRsp forwardQueueRetryRsp;
		try{
			// updateActive opens and stops its own nested transaction part inside this one.
			forwardQueueRetryRsp = new ForwardQueueRetryRsp(this.updateActive(rq.getListForwardClientDto(), 1, rq.isWithDataFileAndProps(), "MANUALLY_RETRIED", transaction));
		}catch(Exception e){
			transaction.stopActPart();
			throw e;
		}
		
		transaction.info("ForwardQueueHandler - retryFq: finished process");
		System.out.println("ForwardQueueHandler - retryFq: finished process");
		
		transaction.stopActPart();
		return forwardQueueRetryRsp;
	}
	
	/**
	 * Binds retryFq to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueRetryRsp,ForwardQueueRetryRq> retryFqExec = new SHandlerExecRspRq<ForwardQueueRetryRsp,ForwardQueueRetryRq>(this, RETRY_FQ){
	
		@Override
		protected ForwardQueueRetryRsp exec(ForwardQueueRetryRq rq, STLSoap t)  throws Exception {
			return retryFq(rq, t);
		}
	};
	
	/**
	 * Public entry to the retry call.
	 */
	public SHandlerExecRspRq<ForwardQueueRetryRsp, ForwardQueueRetryRq> getRetryFqExec(){
		return retryFqExec;
	}
	
	
	
	
	
	
	public static final String IGNORE_FQ = "ignoreFq";	
	/**
	 * Same flow as retryFq but with active 0 and order status MANUALLY_IGNORED. Rows already at
	 * active 0 are left untouched by updateActive but still come back in the response.
	 */
	private ForwardQueueIgnoreRsp ignoreFq(ForwardQueueIgnoreRq rq, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), IGNORE_FQ);
		transaction.info("ForwardQueueHandler - ignoreFq: start to process");
		System.out.println("ForwardQueueHandler - ignoreFq: start to process");
		
		this.checkRequest(rq,"IgnoreFq");		
		
		ForwardQueueIgnoreRsp forwardQueueIgnoreRsp;
		try{
			forwardQueueIgnoreRsp = new ForwardQueueIgnoreRsp(this.updateActive(rq.getListForwardClientDto(), 0, rq.isWithDataFileAndProps(), "MANUALLY_IGNORED", transaction));
		}catch(Exception e){
			transaction.stopActPart();
			throw e;
		}
		
		transaction.info("ForwardQueueHandler - ignoreFq: finished process");
		System.out.println("ForwardQueueHandler - ignoreFq: finished process");
		transaction.stopActPart();
		return forwardQueueIgnoreRsp;
	}
	
	/**
	 * Binds ignoreFq to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueIgnoreRsp,ForwardQueueIgnoreRq> ignoreFqExec = new SHandlerExecRspRq<ForwardQueueIgnoreRsp,ForwardQueueIgnoreRq>(this, IGNORE_FQ){
	
		@Override
		protected ForwardQueueIgnoreRsp exec(ForwardQueueIgnoreRq rq, STLSoap t)  throws Exception {
			return ignoreFq(rq, t);
		}
	};
	
	/**
	 * Public entry to the ignore call.
	 */
	public SHandlerExecRspRq<ForwardQueueIgnoreRsp, ForwardQueueIgnoreRq> getIgnoreFqExec(){
		return ignoreFqExec;
	}
	
	
	
	
	
	
	
	
	
	public static final String DELETE_FQ = "deleteFq";	
	/**
	 * Deletes queue rows by pk in JDBC batches of up to 1000 and reports a count. executeBatch
	 * returns one entry per batched command, so the count is the number of delete statements run,
	 * one per pk, and not the number of rows each removed. For example, 2500 pks run as batches of
	 * 1000, 1000 and 500 and report 2500 whether or not every pk existed.
	 */
	private ForwardQueueDeleteRsp deleteFq(ForwardQueueDeleteRq rq, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), DELETE_FQ);
		transaction.info("ForwardQueueHandler - deleteFq: start to process");
		System.out.println("ForwardQueueHandler - deleteFq: start to process");
		
		this.checkRequest(rq,"DeleteFq");		
		
		int affectedRows = 0;
		new ForwardDtoHandle();
		
		DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
		DtoConnect connect =  new DtoConnect(ds, transaction);
		
		// The client factory, DtoInfoFacFW and DtoGroupUtil are set up before the try block and
		// before the connection is opened.
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
		DtoInfoFacFW.getInstance();
		DtoGroupUtil.init(new DtoCreatorFacFW(), false, ds, transaction);
		
		PreparedStatement preparedStatement = null;
		try{
			connect.open();
			long stop = System.currentTimeMillis();
			String sql = "delete from pfw where pfw_pk = ?";
			transaction.info("ForwardQueueHandler - deleteFq: start delete :"+sql);
			System.out.println("ForwardQueueHandler - deleteFq: start delete :"+sql);
			
			// Every 1000th pk added flushes the batch, so at most 1000 deletes wait at any time.
			// The executeBatch after the loop sends the remainder.
			int batchSize = 1000;
			int count = 0;
			preparedStatement = connect.getConnect().createPrepareStatment(sql, false);	
					
			// An empty list deletes nothing and reports 0.
			List<String> listPk = rq.getListPk();
			
			for(String pk:listPk){
							preparedStatement.setString(1, pk);
							preparedStatement.addBatch();
							count++;
							if(count%batchSize == 0){
							int[] updateResult = preparedStatement.executeBatch();
							 affectedRows = affectedRows +  updateResult.length;
							}
			}
			
			// Sends whatever is left after the last full batch. When the pk count is an exact
			// multiple of 1000, or the list is empty, this batch has no commands and adds nothing
			// to the count.
			int[] updateResult = preparedStatement.executeBatch();
			affectedRows = affectedRows +  updateResult.length;
			
			long updateTime = (System.currentTimeMillis() - stop);
			
			ForwardQueueDeleteRsp forwardQueueDeleteRsp = new ForwardQueueDeleteRsp(affectedRows);
			
			
			
			transaction.info("ForwardQueueHandler - deleteFq: "+affectedRows+" rows affected");
			System.out.println("ForwardQueueHandler - deleteFq: "+affectedRows+" rows affected");
			
			transaction.info("ForwardQueueHandler - deleteFq: update finished in: "+updateTime);
			System.out.println("ForwardQueueHandler - deleteFq: update finished in: "+updateTime);
			return forwardQueueDeleteRsp;
		}catch (Exception e) {
			e.printStackTrace();
			transaction.error("ForwardQueueHandler - queueDetailQuery: DtoConnect remove error : "+e);
			System.out.println("ForwardQueueHandler - queueDetailQuery: DtoConnect remove error : "+e);
			throw e;
		}finally{
			if(preparedStatement != null){				
				preparedStatement.close();
			}	
			if(connect != null){				
				connect.close();
			}
			transaction.stopActPart();
		}
	}
	
	/**
	 * Binds deleteFq to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueDeleteRsp,ForwardQueueDeleteRq> deleteFqExec = new SHandlerExecRspRq<ForwardQueueDeleteRsp,ForwardQueueDeleteRq>(this, DELETE_FQ){
	
		@Override
		protected ForwardQueueDeleteRsp exec(ForwardQueueDeleteRq rq, STLSoap t)  throws Exception {
			return deleteFq(rq, t);
		}
	};
	
	/**
	 * Public entry to the delete call.
	 */
	public SHandlerExecRspRq<ForwardQueueDeleteRsp, ForwardQueueDeleteRq> getDeleteFqExec(){
		return deleteFqExec;
	}
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Shared by retryFq and ignoreFq. For each DTO whose current active value is non-null and
	 * differs from the target, it sets pfw_act to active (only 0 or 1 is accepted) and pfw_ost to
	 * newOrderStatus, batching the updates by 1000. It then re-reads every pk of the input list
	 * through queryWithPk and returns those rows. For example, three DTOs with active 0, 1 and
	 * null and a target of 1 update only the first, yet all three pks are re-queried.
	 */
	private List<ForwardClientDto> updateActive(List<ForwardClientDto> listForwardClientDto, int active, boolean withDataFileAndProps, String newOrderStatus, STLSoap transaction) throws Exception{
		
		transaction.startPart(this.getClass(), "updateActive");
		transaction.info("ForwardQueueHandler - updateActive: start to process");
		System.out.println("ForwardQueueHandler - updateActive: start to process");
		
		transaction.info("ForwardQueueHandler - updateActive: Check listForwardClientDto");
		System.out.println("ForwardQueueHandler - updateActive: Check listForwardClientDto");
		
		// A null list is an error. An empty list, handled below, returns an empty result without
		// touching the database.
		if(listForwardClientDto == null){		
				
				transaction.error("ForwardQueueHandler - updateActive: listForwardClientDto is null!");
				System.out.println("ForwardQueueHandler - updateActive: listForwardClientDto is null!");
				throw new Exception("updateActive: listForwardClientDto is null!");
			
		}
		
		
		
		transaction.info("ForwardQueueHandler - updateActive: Check size of given listForwardClientDto");
		System.out.println("ForwardQueueHandler - updateActive: Check size of given listForwardClientDto");
		
		// Returns before the active range check, so an empty list is accepted with any active
		// value.
		if(listForwardClientDto.size() < 1){		
				
				return new ArrayList<ForwardClientDto>();			
		}
		List<ForwardClientDto> checkedForwardClientDto = new ArrayList<ForwardClientDto>();
		
		transaction.info("ForwardQueueHandler - updateActive: Check active");
		System.out.println("ForwardQueueHandler - updateActive: Check active");
		
		// Only 0 and 1 are accepted. A value such as 2 or -1 throws before any DTO is examined or
		// any connection is opened.
		if(active > 1 ||  active < 0){		
				
				transaction.error("ForwardQueueHandler - updateActive - Illegal Value - Value for active is greater than 1 or smaller than 0");
				System.out.println("ForwardQueueHandler - updateActive - Illegal Value - Value for active is greater than 1 or smaller than 0");
				throw new Exception("updateActive - Illegal Value - Value for active is greater than 1 or smaller than 0");			
		}else{
			
			transaction.info("ForwardQueueHandler - updateActive: Check if already set to active");
			System.out.println("ForwardQueueHandler - updateActive: Check if already set to active");
			// Keeps only DTOs with a non-null active value that differs from the target. Rows
			// already in the wanted state and rows with no active value are not updated.
			for(ForwardClientDto forwardClientDto:listForwardClientDto){
				transaction.info(forwardClientDto.toString());
				System.out.println(forwardClientDto);
				transaction.info("ForwardQueueHandler - updateActive: forwardClientDto.getActive(): "+forwardClientDto.getActive());
				System.out.println("ForwardQueueHandler - updateActive: forwardClientDto.getActive(): "+forwardClientDto.getActive());
				if(forwardClientDto.getActive() != null ){
					if(forwardClientDto.getActive().intValue() != active){
						checkedForwardClientDto.add(forwardClientDto);
					}
				}
			}		
		}
		
		
		transaction.info("ForwardQueueHandler - updateActive: Init");
		System.out.println("ForwardQueueHandler - updateActive: Init");
		new ForwardDtoHandle();
		
		DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
		DtoConnect connect =  new DtoConnect(ds, transaction);
		
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
		DtoInfoFacFW.getInstance();
		DtoGroupUtil.init(new DtoCreatorFacFW(), false, ds, transaction);
		
		PreparedStatement preparedStatement = null;
		int affectedRows = 0;
		transaction.info("ForwardQueueHandler - updateActive: Try");
		System.out.println("ForwardQueueHandler - updateActive: Try");
		try{
			connect.open();
			long stop = System.currentTimeMillis();
			// One statement per DTO sets pfw_act and pfw_ost together, keyed by pfw_pk. Parameters
			// 1, 2 and 3 are bound in that order below.
			String sql = "update pfw set pfw_act = ? , pfw_ost = ? where pfw_pk = ?";
			transaction.info("ForwardQueueHandler - updateActive: start query :"+sql);
			System.out.println("ForwardQueueHandler - updateActive: start query :"+sql);
			
			int batchSize = 1000;
			int count = 0;
			preparedStatement = connect.getConnect().createPrepareStatment(sql, true);	
			transaction.info("ForwardQueueHandler - updateActive: Try - for-loop");
			System.out.println("ForwardQueueHandler - updateActive: Try - for-loop");
			// The differs-from-target test repeats the one above, so every checked DTO passes it.
			// The counter and the flush every 1000 work as in deleteFq.
			for(ForwardClientDto forwardClientDto:checkedForwardClientDto){
					if(forwardClientDto.getActive().intValue() != active){
						
						preparedStatement.setInt(1, active);
						preparedStatement.setString(2, newOrderStatus);
						preparedStatement.setString(3, forwardClientDto.getPk());
						preparedStatement.addBatch();
						count++;
						if(count%batchSize == 0){
						int[] updateResult = preparedStatement.executeBatch();
						 affectedRows = affectedRows +  updateResult.length;
						}
					}
			}
			
			transaction.info("ForwardQueueHandler - updateActive: Try - executeBatch");
			System.out.println("ForwardQueueHandler - updateActive: Try - executeBatch");
			// Flushes the remainder. affectedRows then holds one per batched update statement; for
			// example, 1500 changed DTOs give 1000 plus 500.
			int[] updateResult = preparedStatement.executeBatch();
			affectedRows = affectedRows +  updateResult.length;
			transaction.info("ForwardQueueHandler - updateActive: Try - close statment");
			System.out.println("ForwardQueueHandler - updateActive: Try - close statment");
			preparedStatement.close();
			transaction.info("ForwardQueueHandler - updateActive: Try - closeConnection");
			System.out.println("ForwardQueueHandler - updateActive: Try - closeConnection");
			// The statement and the connection are released before re-querying, because
			// queryWithPk opens its own DtoConnect on the same data source.
			connect.close();
			
			long updateTime = (System.currentTimeMillis() - stop);
			transaction.info("ForwardQueueHandler - updateActive: Number of executed updates: "+affectedRows);
			System.out.println("ForwardQueueHandler - updateActive: Number of executed updates: "+affectedRows);
			transaction.info("ForwardQueueHandler - updateActive: Try - requery");
			System.out.println("ForwardQueueHandler - updateActive: Try - requery");
			// Collects pks from the whole input list, not only from the updated subset, so the
			// caller gets current rows for everything it sent.
			List<String> listPkToQuery = new ArrayList<String>();
			for(ForwardClientDto forwardClientDto : listForwardClientDto){
				listPkToQuery.add(forwardClientDto.getPk());
			}
			// Passes withDataFileAndProps through to the re-read. Pks with no row in pfw are
			// missing from the result.
			List<ForwardClientDto> listUpdatedForwardClientDto = queryWithPk(listPkToQuery, withDataFileAndProps, transaction);
			transaction.info("ForwardQueueHandler - updateActive: reQueried forwardClientDto - size: "+listUpdatedForwardClientDto.size());
			System.out.println("ForwardQueueHandler - updateActive: reQueried forwardClientDto - size: "+listUpdatedForwardClientDto.size());
			transaction.info("ForwardQueueHandler - updateActive: update finished in: "+updateTime);
			System.out.println("ForwardQueueHandler - updateActive: update finished in: "+updateTime);
			return listUpdatedForwardClientDto;
		}catch (Exception e) {
			e.printStackTrace();
			transaction.error(e.getMessage(), e);
			throw e;
		}finally{
			if(preparedStatement != null){				
				preparedStatement.close();
			}	
			if(connect != null){				
				connect.close();
			}
			transaction.stopActPart();
		}		
	}
	
	
	
	/**
	 * Reads pfw rows for a list of pks and returns them as client DTOs. Each pk adds its own OR
	 * group on field 0, so pks a and b select rows whose field 0 is a or b. The method is public
	 * and is also called from updateActive and updateDataFile.
	 */
	public List<ForwardClientDto> queryWithPk(List<String> listPk, boolean withDataFileAndProps, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), "queryWithPk");
		System.out.println("ForwardQueueHandler - queryWithPk: start");	
		
		// An empty list returns an empty list before the data source lookup, the factory setup or
		// any connection.
		if(listPk.size() < 1){
			System.out.println("ForwardQueueHandler - queryWithPk - listPk is empty");
			return new ArrayList<ForwardClientDto>();
		}
		long stop = System.currentTimeMillis();
		
		ArrayList list = null;
		DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
		DtoConnect connect =  new DtoConnect(ds, transaction);	
		try{
			DtoGroupCreatorFac.registerDtoGroupCreatorFac(new DtoCreatorFacFW());
			DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
			
			DtoGroupUtil.init(new DtoCreatorFacFW(), false, ds, transaction);
			
			DtoInfoFacFW.getInstance();
			ForwardDtoHandle forwardDtoHandle = new ForwardDtoHandle();
			// Without the flag, the handle selects all return fields except 15 and 24, as in
			// queueFilterQuery. With the flag, no return fields are configured and the handle
			// keeps the ones it starts with.
			if(!withDataFileAndProps){
				forwardDtoHandle.addAllToTmpReturnFields();				
				forwardDtoHandle.removeFromTmpReturnFields(15);
				forwardDtoHandle.removeFromTmpReturnFields(24);
			}
			Filter filter = new Filter(ds, transaction);
			FilterElement filterElement = filter.createFetchResultAndRelation(forwardDtoHandle);
			
			// Adds one OR group per pk, so the generated condition grows with the length of the
			// list.
			for(String pk:listPk){
				FilterValue filterValuePk = new FilterValue(0,"=",pk);			
				filterElement.createORFilterGroup(filterValuePk);
			}
			
			
			connect.open();
			
			list = new DtoSqlFetcher(connect, filter).all();
			
			
			System.out.println("ForwardQueueHandler - queryWithPk - List-Size: "+list.size());
			
			// When none of the pks match a row, an empty list is returned.
			ArrayList<ForwardClientDto> listForwardClientDto = new ArrayList<ForwardClientDto>();
			// Converts only when the first fetched element is a ForwardDto; otherwise the empty
			// list created above is returned.
			if(list.size() > 0 && list.get(0) instanceof ForwardDto){
				System.out.println("ForwardQueueHandler - queryWithPk - list - size: "+list.size());
				listForwardClientDto = (ArrayList<ForwardClientDto>) DtoToClientDto.convert(list, false);

			}
			
			System.out.println("ForwardQueueHandler - #queryWithPk#.selectGroup in :"+(System.currentTimeMillis()-stop)+".ms");

			return listForwardClientDto;
		}finally
		{
			// Close errors are only printed here, not rethrown, and the nested finally stops the
			// part either way. A successful fetch is therefore returned even when closing fails.
			try {
				if(connect != null){				
				
					connect.close();
				}
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("ForwardQueueHandler - queueDetailQuery DtoConnect remove error : "+e);
				}finally{
					transaction.stopActPart();
				}
		}	
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	public static final String UPDATE_DATAFILE = "updateDataFile";	
	/**
	 * Replaces the pfw_il blob of one row. The feature must be enabled in the configuration, and
	 * the request must carry a data file. DataFileUpdater produces the bytes to store, and after
	 * the update the row is re-read through queryWithPk. A null result from DataFileUpdater, or
	 * the very same array handed back, ends with a response that holds no DTO and with no database
	 * write.
	 */
	private ForwardQueueUpdateDataFileRsp updateDataFile(ForwardQueueUpdateDataFileRq rq, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), UPDATE_DATAFILE);
		PreparedStatement preparedStatement = null;
		DtoConnect connect = null;
		try{
			// check if updateDataFile is enabled in config
			transaction.info("Checking if the UpdataData functionality is enabled in the plugin configuration");
			System.out.println("ForwardQueueHandler - updateDataFile: start to process");
			// The configuration switch is checked first, before the request null check, so a
			// disabled feature fails even for a null request.
			boolean updateDataFileEnabled = this.getCfg().isForwardQueueDetailViewEnableUploadData();
			transaction.info("UpdataData functionality is enabled: "+updateDataFileEnabled);
			System.out.println("UpdataData functionality is enabled: "+updateDataFileEnabled);
			if(!updateDataFileEnabled){
				String errorMessage = "The UpdateDataFile functionality is disabled! Check the plugin configuration.";
				transaction.error(errorMessage);
				System.out.println(errorMessage); 
				throw new Exception(errorMessage);
			}
			
			transaction.info("ForwardQueueHandler - updateDataFile: start to process");
			System.out.println("ForwardQueueHandler - updateDataFile: start to process");
			
			this.checkRequest(rq,"UpdateDataFile");
			
			// check if given DataFile is null
			if(rq.getDataFile() == null){
				String errorMessage = "The given DataFile is NULL!";
				transaction.error(errorMessage);
				System.out.println(errorMessage); 
				throw new Exception(errorMessage);
			}
			long stop = System.currentTimeMillis();
			// A new DataFileUpdater is created on each call. Its result chooses between no write
			// (null) and writing the returned bytes.
			DataFileUpdater dataFileUpdater = new DataFileUpdater();
			byte[] newDataFile = dataFileUpdater.handleSOAPMessage(rq.getDataFile(), transaction);
			// check if dataFile has to be updated
			if(newDataFile != null){
				// check if the dataFile to be updated is the same as the original. 
				// If it is the same, the given dataFile to update does not have to get written to the DB, so we can just return an empty response
				if(rq.getDataFile().equals(newDataFile)){
					transaction.warn("The given DataFile to update is the same as the original! -> doing nothing");
					return new ForwardQueueUpdateDataFileRsp(null);
				}else{
					// init the classes to interact with the DB
					int affectedRows = 0;
					new ForwardDtoHandle();
					
					DtoDSService ds = (DtoDSService) EhrApplication.getInstance().getEhrApplicationSusiCfg().filter().serviceBase("FQDatasource");
					connect =  new DtoConnect(ds, transaction);
					
					DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClFW());
					DtoInfoFacFW.getInstance();
					DtoGroupUtil.init(new DtoCreatorFacFW(), false, ds, transaction);
					
					
						connect.open();
						
						// Only pfw_il is written; the active flag, the order status and the other
						// columns keep their values.
						String sql = "update pfw set pfw_il = ? where pfw_pk = ?";
						transaction.info("ForwardQueueHandler - updateDataFile: start query: "+sql);
						System.out.println("ForwardQueueHandler - updateDataFile: start query: "+sql);
						
						preparedStatement = connect.getConnect().createPrepareStatment(sql, false);
						 
		 				// The new bytes go in as a blob stream, and parameter 2 is the request pk.
		 				// A pk with no row updates nothing, and the re-query then returns an empty
		 				// list.
		 				ByteArrayInputStream dataFile = new ByteArrayInputStream(newDataFile);						
		 				preparedStatement.setBlob(1,  dataFile);
						preparedStatement.setString(2, rq.getPk());															
			 			// affectedRows is whatever executeInsertUpdate returns; it is only logged.
			 			affectedRows = connect.getConnect().executeInsertUpdate(preparedStatement);
			 			
			 			// The connection is released before queryWithPk opens its own.
			 			connect.close();
			 			
			 			List<String> listPkToQuery = new ArrayList<String>();
						listPkToQuery.add(rq.getPk());
						// Re-reads the single pk, passing the request's withDataFileAndProps flag
						// through.
						List<ForwardClientDto> listUpdatedForwardClientDto = queryWithPk(listPkToQuery, rq.isWithDataFileAndProps(), transaction);
						transaction.info("ForwardQueueHandler - updateDataFile: reQueried forwardClientDto - size: "+listUpdatedForwardClientDto.size());
						System.out.println("ForwardQueueHandler - updateDataFile: reQueried forwardClientDto - size: "+listUpdatedForwardClientDto.size());
						// The response takes the first re-queried DTO, or null when the pk has no
						// row in the table.
						ForwardQueueUpdateDataFileRsp forwardQueueUpdateDataFileRsp = new ForwardQueueUpdateDataFileRsp(listUpdatedForwardClientDto.isEmpty() ? null : listUpdatedForwardClientDto.get(0));
			 			long updateTime = (System.currentTimeMillis() - stop);					
										
						transaction.info("ForwardQueueHandler - updateDataFile: "+affectedRows+" rows affected");
						System.out.println("ForwardQueueHandler - updateDataFile: "+affectedRows+" rows affected");
						
						transaction.info("ForwardQueueHandler - updateDataFile: "+affectedRows+" rows affected");
						System.out.println("ForwardQueueHandler - updateDataFile: update finished in: "+updateTime);
						
						return forwardQueueUpdateDataFileRsp;
					}
			
				
			}else{ // if newDataFile is null, return a response with a null ForwardClientDto
				return new ForwardQueueUpdateDataFileRsp(null);
			}
			
			
			
		}catch (Exception e) {
			e.printStackTrace();
			transaction.error(e.getMessage(), e);
			throw e;
		}finally{
			// The statement and the connection are closed only if they were created; the
			// early-return branches never create them.
			if(preparedStatement != null){				
				preparedStatement.close();
			}	
			if(connect != null){				
				connect.close();
			}
			transaction.info("updateDataFile finished");
			transaction.stopActPart();
		}
	}
	
	/**
	 * Binds updateDataFile to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueUpdateDataFileRsp, ForwardQueueUpdateDataFileRq> updateDataFileExec = new SHandlerExecRspRq<ForwardQueueUpdateDataFileRsp, ForwardQueueUpdateDataFileRq>(this, UPDATE_DATAFILE) {

		@Override
		protected ForwardQueueUpdateDataFileRsp exec(ForwardQueueUpdateDataFileRq rq, STLSoap t) throws Exception {
			return updateDataFile(rq, t);
		}
	};
	
	/**
	 * Public entry to the data file update.
	 */
	public SHandlerExecRspRq<ForwardQueueUpdateDataFileRsp, ForwardQueueUpdateDataFileRq> getUpdateDataFileExec(){
		return updateDataFileExec;
	}
		
	
	
	public static final String GET_FORWARD_QUEUE_CONFIG = "getForwardQueueConfig";
	/**
	 * Returns the reload URL, the filter page size and the upload-data switch from the plugin
	 * configuration in one response, without any database access.
	 */
	private ForwardQueueGetConfigRsp getForwardQueueConfig(ForwardQueueGetConfigRq request, STLSoap transaction) throws Exception {
		transaction.startPart(this.getClass(), GET_FORWARD_QUEUE_CONFIG);
		transaction.info("ForwardQueueHandler - getForwardQueueConfig: start to process");
		System.out.println("ForwardQueueHandler - getForwardQueueConfig: start to process");
		
		this.checkRequest(request,"GetForwardQueueConfig");		
		
		
		
		// This is the same url() call that queueReloadAll and queueReloadGroup guard with a
		// ConfigurationException catch. Here any exception simply propagates.
		String reloadUrl = this.getCfg().getForwardQueueReloadUrl().url();
		int pageSize = this.getCfg().getForwardQueueFilterViewPagesize();
		boolean enableUploadData = this.getCfg().isForwardQueueDetailViewEnableUploadData();
		
		transaction.info("ForwardQueueHandler - getForwardQueueConfig: finished");
		System.out.println("ForwardQueueHandler - getForwardQueueConfig: finished");		
		transaction.stopActPart();
		return new ForwardQueueGetConfigRsp(reloadUrl, pageSize, enableUploadData);
    }
	
	/**
	 * Binds getForwardQueueConfig to its request name; exec passes its arguments through
	 * unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueGetConfigRsp, ForwardQueueGetConfigRq> getForwardQueueConfigExec = new SHandlerExecRspRq<ForwardQueueGetConfigRsp, ForwardQueueGetConfigRq>(this, GET_FORWARD_QUEUE_CONFIG) {

		@Override
		protected ForwardQueueGetConfigRsp exec(ForwardQueueGetConfigRq rq, STLSoap t) throws Exception {
			return getForwardQueueConfig(rq, t);
		}
	};
	
	/**
	 * Public entry to the configuration call.
	 */
	public SHandlerExecRspRq<ForwardQueueGetConfigRsp, ForwardQueueGetConfigRq> getGetForwardQueueConfigExec() {
		return getForwardQueueConfigExec;
	}
	
	/**
	 * Shared null guard. Each request method calls it with its RPC name, so a null request fails
	 * with a message naming the call, and a non-null request passes unchanged.
	 */
	private void checkRequest(Object request,String name) throws Exception{
		if(request == null){
			throw new Exception("Given Request for RPC-Call "+name+" is NULL!");
		}
	}
	
	/**
	 * Request name of the reload-all call, used by queueReloadAll and its wrapper.
	 */
	public static final String QUEUE_RELOAD_ALL = "queueReloadAll";	
	/**
	 * Reframes a stored SOAP message. The text is split into an XML header part and an envelope
	 * body, each part is written behind a ten-byte length prefix, and the header's Content-Length
	 * entry is rewritten to the new body length. Input without a SOAPAction entry comes back
	 * unchanged.
	 */
	private byte[] handleSOAPMessage(byte[] dataFile, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), "handleSOAPMessage");
		
		
		try{
		
			transaction.info("ForwardQueuePlugin: Starting handleSOAPMessage");
			System.out.println("ForwardQueuePlugin: Starting handleSOAPMessage");
			// check if data is given
			if( dataFile == null){
				// Null in, null out; no transformation is attempted.
				return null;			
			}
			
			// constants for the SOAPUtils
			final String SOAP = "<entry key=\"SOAPAction\">";			
			final String ENCODING = "UTF-8";
			// Width of each length prefix in bytes. An int length has at most ten decimal digits,
			// so the zero padding computed below is never negative.
			final int LENGTH_DIGITS = 10; // Number of Len - digits
			
			
			final String HEADER_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			final String BODY_START = "<env:Envelope";
			final String ENTRY_CONTENT_LENGTH = "<entry key=\"Content-Length\">";
			final String ENTRY_END = "</entry>";
			
			// Decodes the bytes as UTF-8 to search for the markers. The original bytes are
			// returned as they are when the SOAPAction entry is missing.
			String stringDataFile = new String(dataFile, ENCODING);			
			// check if SOAP				
			if(stringDataFile.indexOf(SOAP) == -1){
				transaction.info("ForwardQueuePlugin: DataFile is no SOAP!");
				System.out.println("ForwardQueuePlugin: DataFile is no SOAP!");
				return dataFile;
			}	
			
			String pattern = "[\\^[0-9][0-9]{0,9}[\\s]{0,9}]{"+LENGTH_DIGITS+"}";
			
			// Getting HEADER and BODY-PART that has to be converted
			int headerLengthDigitsToUse = LENGTH_DIGITS;
			int bodyLengthDigitsToUse = LENGTH_DIGITS;

			// The first ten characters are tested against the length pattern. The header's start
			// is then found from the XML declaration, not from this prefix.
			if(stringDataFile.substring(0, LENGTH_DIGITS).matches(pattern)){
				transaction.info("ForwardQueuePlugin: HEADER has LENGTHDIGITS");
				System.out.println("ForwardQueuePlugin: HEADER has LENGTHDIGITS");
			}else{	
				transaction.info("ForwardQueuePlugin: HEADER has no LENGTHDIGITS");
				System.out.println("ForwardQueuePlugin: HEADER has no LENGTHDIGITS");
				headerLengthDigitsToUse = 0;
			}
			
			// Tests the ten characters just before the envelope start. When they match, they are
			// treated as an old body length prefix and cut from the end of the header; otherwise
			// the header runs right up to the envelope.
			if(stringDataFile.substring(stringDataFile.indexOf(BODY_START)-10, stringDataFile.indexOf(BODY_START))
					.matches(pattern)){
				transaction.info("ForwardQueuePlugin: BODY has LENGTHDIGITS");
				System.out.println("ForwardQueuePlugin: BODY has LENGTHDIGITS");
			}else{
				transaction.info("ForwardQueuePlugin: BODY has no LENGTHDIGITS");
				System.out.println("ForwardQueuePlugin: BODY has no LENGTHDIGITS");
				bodyLengthDigitsToUse = 0;
			}
			
			// The header runs from the XML declaration to the envelope start, minus the old body
			// prefix when one was found. For example, with the envelope at index 500 and a prefix
			// present, the header ends at index 490.
			String header = stringDataFile.substring(stringDataFile.indexOf(HEADER_START), stringDataFile.indexOf(BODY_START)-bodyLengthDigitsToUse);
			transaction.info("ForwardQueuePlugin: Found HEADER:");
			System.out.println("ForwardQueuePlugin: Found HEADER:");
			transaction.info(header);
			System.out.println(header);
			// The body is everything from the envelope start to the end of the text.
			String body = stringDataFile.substring(stringDataFile.indexOf(BODY_START));
			transaction.info("ForwardQueuePlugin: Found BODY:");
			System.out.println("ForwardQueuePlugin: Found BODY:");
			transaction.info(body);
			System.out.println(body);
			
			// Creating the new SOAP-Envelope
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			// put the size of the body, padded to 10 bytes, in front of the body
			ByteArrayOutputStream bodyPartStream = new ByteArrayOutputStream();
			// The body length is counted in UTF-8 bytes, not in characters. Its decimal digits are
			// written as ASCII and padded with zero bytes to ten; for example, a 345-byte body
			// gives 3, 4, 5 and then seven zero bytes before the body.
			byte[] bodyPartBuffer = body.getBytes("UTF-8");
			byte[] bLen = (bodyPartBuffer.length + "").getBytes(ENCODING);
			bodyPartStream.write(bLen);
			bodyPartStream.write(new byte[LENGTH_DIGITS-bLen.length]);
			bodyPartStream.write(bodyPartBuffer);
			
			ByteArrayOutputStream headerPartStream = new ByteArrayOutputStream();
			// Find the Content-Length in the header and replace it with the current length of the body-part
			int contentLengthPos = header.indexOf(ENTRY_CONTENT_LENGTH);
			int entryEndPos = header.indexOf(ENTRY_END, contentLengthPos);
			// Takes the old value between the Content-Length entry tag and the first closing entry
			// tag after it.
			String oldContentLength = header.substring(contentLengthPos+ENTRY_CONTENT_LENGTH.length(), entryEndPos);
			
			transaction.info("ForwardQueue: OldContentLength: "+oldContentLength);
			System.out.println("ForwardQueue: OldContentLength: "+oldContentLength);
			
			
			transaction.info("ForwardQueue: NewContentLength: "+new String(bLen,ENCODING));
			System.out.println("ForwardQueue: NewContentLength: "+new String(bLen,ENCODING));
			
			// Puts the new body length in place of the first occurrence of the old value in the
			// header text.
			header = header.replaceFirst(oldContentLength, new String(bLen,ENCODING));
			byte[] headerPartBuffer = header.getBytes(ENCODING);
			// The header's own prefix is computed after the Content-Length rewrite, because the
			// rewrite can change the header's byte length. For example, replacing 99 with 345 adds
			// one byte.
			byte[] hLen = (headerPartBuffer.length + "").getBytes(ENCODING);
			headerPartStream.write(hLen);
			headerPartStream.write(new byte[LENGTH_DIGITS-hLen.length]);
			headerPartStream.write(headerPartBuffer);
			
			// The output is the header part followed by the body part, each with its own prefix.
			headerPartStream.writeTo(outputStream);
			bodyPartStream.writeTo(outputStream);
			
			String completeSoap = new String(outputStream.toByteArray(),"UTF-8");
			transaction.info(completeSoap);
			System.out.println("Completed SOAP:");
			transaction.info(completeSoap);
			System.out.println(completeSoap);
			transaction.stopActPart();
			return outputStream.toByteArray();
		}finally{
			transaction.info("handleSOAPMessage finished");
			transaction.stopActPart();
		}
		
	}
	
	/**
	 * Asks the remote service to reload the whole forward queue. A path is appended to the
	 * configured reload URL according to which marker string it contains, the result is requested
	 * over HTTP, and any status other than 200 fails the call. A URL that contains neither marker
	 * is rejected as invalid.
	 */
	private ForwardQueueReloadAllRsp queueReloadAll(ForwardQueueReloadAllRq rq, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), QUEUE_RELOAD_ALL);
		transaction.info("ForwardQueueHandler - queueReloadAll: start to process");
		System.out.println("ForwardQueueHandler - queueReloadAll: start to process");
		
		
		try{
			// A ConfigurationException raised while reading the URL is logged by the catch below
			// and rethrown.
			String fqReloadURL = this.getCfg().getForwardQueueReloadUrl().url();
			String completeFqReloadURL = null;
			transaction.info("ForwardQueueHandler - queueReloadAll: URL to use: "+fqReloadURL);
			System.out.println("ForwardQueueHandler - queueReloadAll: URL to use: "+fqReloadURL);
			// The two markers are checked in order, so a URL containing both gets the first
			// suffix.
			if(fqReloadURL.contains("SpiritProxy")){
				transaction.info("ForwardQueueHandler - queueReloadAll: SpiritProxy");
				System.out.println("ForwardQueueHandler - queueReloadAll: SpiritProxy");
				completeFqReloadURL = fqReloadURL+"/reload?fq=true";
			}else if(fqReloadURL.contains("SpiritWADO")){
				transaction.info("ForwardQueueHandler - queueReloadAll: SpiritWADO");
				System.out.println("ForwardQueueHandler - queueReloadAll: SpiritWADO");
				completeFqReloadURL = fqReloadURL+"/wado?requestType=ARCHIVE&contentType=archive/reloadFq";
			}
			transaction.info("ForwardQueueHandler - queueReloadAll: Complete URL for reload: "+completeFqReloadURL);
			System.out.println("ForwardQueueHandler - queueReloadAll: Complete URL for reload: "+completeFqReloadURL);
			// completeFqReloadURL is still null when neither marker matched, and that leads to the
			// invalid-URL exception.
			if(completeFqReloadURL != null){
				//request everything to get ForwardQueue reloaded
				URL url = new URL(completeFqReloadURL);
				// getResponseCode sends the request and waits for the status. disconnect in the
				// finally releases the connection whether the status check passes or throws.
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				
				try{
					if(urlConnection.getResponseCode() != 200){
						transaction.error("There was a problem with the ReloadFq-Request");
						throw new Exception("There was a problem with the ReloadFq-Request");
					}
				}finally{
					urlConnection.disconnect();
				}
			}else{
				transaction.error("Configured ReloadFq-URL is invalid!");
				throw new Exception("Configured ReloadFq-URL is invalid!");
			}						
		}catch(ConfigurationException e){
			// Only configuration read failures get this extra log line. Other exceptions,
			// including the invalid-URL and status errors, propagate with their own logging.
			transaction.error("Reading the ReloadFq-URL failed: "+e);
			throw e;
		}finally{
			transaction.stopActPart();
		}
		// The empty response is returned only after the finally has stopped the part; reaching
		// this line means the reload request got status 200.
		return new ForwardQueueReloadAllRsp();
	}
	
	/**
	 * Binds queueReloadAll to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueReloadAllRsp,ForwardQueueReloadAllRq> queueReloadAllExec = new SHandlerExecRspRq<ForwardQueueReloadAllRsp,ForwardQueueReloadAllRq>(this, QUEUE_RELOAD_ALL){
	
		@Override
		protected ForwardQueueReloadAllRsp exec(ForwardQueueReloadAllRq rq, STLSoap t)  throws Exception {
			return queueReloadAll(rq, t);
		}
	};	

	/**
	 * Public entry to the reload-all call.
	 */
	public SHandlerExecRspRq<ForwardQueueReloadAllRsp, ForwardQueueReloadAllRq> getQueueReloadAllExec(){
		return queueReloadAllExec;
	}
	
	public static final String QUEUE_RELOAD_GROUP = "queueReloadGroup";	
	/**
	 * Works like queueReloadAll but for one group, whose name is URL-encoded as UTF-8 into the
	 * fqGroup parameter.
	 */
	private ForwardQueueReloadGroupRsp queueReloadGroup(ForwardQueueReloadGroupRq rq, STLSoap transaction) throws Exception{
		transaction.startPart(this.getClass(), QUEUE_RELOAD_GROUP);
		transaction.info("ForwardQueueHandler - queueReloadGroup: start to process");
		System.out.println("ForwardQueueHandler - queueReloadGroup: start to process");
		
		
		try{
			String fqReloadURL = this.getCfg().getForwardQueueReloadUrl().url();
			String completeFqReloadURL = null;
			transaction.info("ForwardQueueHandler - queueReloadGroup: URL to use: "+fqReloadURL);
			System.out.println("ForwardQueueHandler - queueReloadGroup: URL to use: "+fqReloadURL);
			if(fqReloadURL.contains("SpiritProxy")){
				transaction.info("ForwardQueueHandler - queueReloadGroup: SpiritProxy");
				System.out.println("ForwardQueueHandler - queueReloadGroup: SpiritProxy");
				// URLEncoder turns a group A B into A+B. A null group is joined into the URL as
				// the text null, because the ternary yields null.
				completeFqReloadURL = fqReloadURL+"/reload?fqGroup="+(rq.getForwardGroup() != null ? URLEncoder.encode(rq.getForwardGroup(), "UTF-8") : null);
			}else if(fqReloadURL.contains("SpiritWADO")){
				transaction.info("ForwardQueueHandler - queueReloadGroup: SpiritWADO");
				System.out.println("ForwardQueueHandler - queueReloadGroup: SpiritWADO");
				completeFqReloadURL = fqReloadURL+"/wado?requestType=ARCHIVE&contentType=archive/reloadFq&fqGroup="+(rq.getForwardGroup() != null ? URLEncoder.encode(rq.getForwardGroup(), "UTF-8") : null);
			}
			transaction.info("ForwardQueueHandler - queueReloadGroup: Complete URL for reload: "+completeFqReloadURL);
			System.out.println("ForwardQueueHandler - queueReloadGroup: Complete URL for reload: "+completeFqReloadURL);
			if(completeFqReloadURL != null){
				//request everything to get ForwardQueue reloaded
				URL url = new URL(completeFqReloadURL);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				
				try{
					if(urlConnection.getResponseCode() != 200){
						transaction.error("There was a problem with the ReloadFq-Request");
						throw new Exception("There was a problem with the ReloadFq-Request");
					}
				}finally{
					urlConnection.disconnect();
				}
			}else{
				transaction.error("Configured ReloadFq-URL is invalid!");
				throw new Exception("Configured ReloadFq-URL is invalid!");
			}						
		}catch(ConfigurationException e){
			transaction.error("Reading the ReloadFq-URL failed: "+e);
			throw e;
		}finally{
			transaction.stopActPart();
		}
		return new ForwardQueueReloadGroupRsp();
	}
	
	/**
	 * Binds queueReloadGroup to its request name; exec passes its arguments through unchanged.
	 */
	private SHandlerExecRspRq<ForwardQueueReloadGroupRsp,ForwardQueueReloadGroupRq> queueReloadGroupExec = new SHandlerExecRspRq<ForwardQueueReloadGroupRsp,ForwardQueueReloadGroupRq>(this, QUEUE_RELOAD_GROUP){
	
		@Override
		protected ForwardQueueReloadGroupRsp exec(ForwardQueueReloadGroupRq rq, STLSoap t)  throws Exception {
			return queueReloadGroup(rq, t);
		}
	};	
	
	/**
	 * Public entry to the group reload call.
	 */
	public SHandlerExecRspRq<ForwardQueueReloadGroupRsp, ForwardQueueReloadGroupRq> getQueueReloadGroupExec(){
		return queueReloadGroupExec;
	}
	
	
	
	/**
	 * Prints up to maximumToPrint DTOs, for example the first 5 of 12 with indices 0 to 4. Each
	 * field goes to standard output and, without the banner lines, to the transaction log. A null
	 * list prints a notice and writes nothing to the transaction.
	 */
	protected void printFowardClientDtos(STLSoap transaction, String header, List<ForwardClientDto> forwardClientDtos, int maximumToPrint){
		System.out.println("\n\n======= "+header+" =======\n");
		if(forwardClientDtos != null){
			int amountToPrint = forwardClientDtos.size();
			if(amountToPrint > maximumToPrint){
				amountToPrint = maximumToPrint;
			}
			for(int i=0; i<amountToPrint;i++){
				System.out.println("=== ForwardClientDto ("+i+") ===");
				System.out.println("ForwardGroup: "+forwardClientDtos.get(i).getForwardGroup());			
				System.out.println("Active: "+forwardClientDtos.get(i).getActive());
				System.out.println("OrderStatus: "+forwardClientDtos.get(i).getOrderStatus());
				System.out.println("Retry: "+forwardClientDtos.get(i).getRetry());
				System.out.println("CreationDate: "+forwardClientDtos.get(i).getCreationDateTime());
				System.out.println("CreationNode: "+forwardClientDtos.get(i).getCreationNode());
				System.out.println("Destination: "+forwardClientDtos.get(i).getDestination());
				System.out.println("ErrorStatus: "+forwardClientDtos.get(i).getErrorStatus());
				System.out.println("LastError: "+forwardClientDtos.get(i).getLastErr());		
				System.out.println("Touched: "+forwardClientDtos.get(i).getTouchedDateTime());
				System.out.println("Active: "+forwardClientDtos.get(i).getActive());
			
				transaction.info("=== ForwardDto ("+i+") ===");
				transaction.info("ForwardGroup: "+forwardClientDtos.get(i).getForwardGroup());			
				transaction.info("Active: "+forwardClientDtos.get(i).getActive());
				transaction.info("OrderStatus: "+forwardClientDtos.get(i).getOrderStatus());
				transaction.info("Retry: "+forwardClientDtos.get(i).getRetry());
				transaction.info("CreationDate: "+forwardClientDtos.get(i).getCreationDateTime());
				transaction.info("CreationNode: "+forwardClientDtos.get(i).getCreationNode());
				transaction.info("Destination: "+forwardClientDtos.get(i).getDestination());
				transaction.info("ErrorStatus: "+forwardClientDtos.get(i).getErrorStatus());
				transaction.info("LastError: "+forwardClientDtos.get(i).getLastErr());		
				transaction.info("Touched: "+forwardClientDtos.get(i).getTouchedDateTime());
				transaction.info("Active: "+forwardClientDtos.get(i).getActive());
			}
		}else{
			System.out.println("List of ForwardClientDtos is Null\n");
		}
		System.out.println("\n========================\n\n");
	}
	
	/**
	 * Gives the same output as printFowardClientDtos for server-side ForwardDto rows, under the
	 * same limit; the listing queries call it before conversion.
	 */
	protected void printFowardDtos(STLSoap transaction, String header, List<ForwardDto> forwardDtos, int maximumToPrint){
		System.out.println("\n\n======= "+header+" =======\n");
		if(forwardDtos != null){
			int amountToPrint = forwardDtos.size();
			if(amountToPrint > maximumToPrint){
				amountToPrint = maximumToPrint;
			}
			for(int i=0; i<amountToPrint;i++){
				System.out.println("=== ForwardDto ("+i+") ===");
				System.out.println("ForwardGroup: "+forwardDtos.get(i).getForwardGroup());			
				System.out.println("Active: "+forwardDtos.get(i).getActive());
				System.out.println("OrderStatus: "+forwardDtos.get(i).getOrderStatus());
				System.out.println("Retry: "+forwardDtos.get(i).getRetry());
				System.out.println("CreationDate: "+forwardDtos.get(i).getCreationDateTime());			
				System.out.println("CreationNode: "+forwardDtos.get(i).getCreationNode());
				System.out.println("Destination: "+forwardDtos.get(i).getDestination());
				System.out.println("ErrorStatus: "+forwardDtos.get(i).getErrorStatus());
				System.out.println("LastError: "+forwardDtos.get(i).getLastErr());		
				System.out.println("Touched: "+forwardDtos.get(i).getTouchedDateTime());
				System.out.println("Active: "+forwardDtos.get(i).getActive());
			
				transaction.info("=== ForwardDto ("+i+") ===");
				transaction.info("ForwardGroup: "+forwardDtos.get(i).getForwardGroup());			
				transaction.info("Active: "+forwardDtos.get(i).getActive());
				transaction.info("OrderStatus: "+forwardDtos.get(i).getOrderStatus());
				transaction.info("Retry: "+forwardDtos.get(i).getRetry());
				transaction.info("CreationDate: "+forwardDtos.get(i).getCreationDateTime());		
				transaction.info("CreationNode: "+forwardDtos.get(i).getCreationNode());
				transaction.info("Destination: "+forwardDtos.get(i).getDestination());
				transaction.info("ErrorStatus: "+forwardDtos.get(i).getErrorStatus());
				transaction.info("LastError: "+forwardDtos.get(i).getLastErr());		
				transaction.info("Touched: "+forwardDtos.get(i).getTouchedDateTime());
				transaction.info("Active: "+forwardDtos.get(i).getActive());
			}
		}else{
			System.out.println("List of ForwardClientDtos is Null\n");
		}
		System.out.println("\n========================\n\n");
	}
	
	/**
	 * Builds a map from each DTO's pk to its decoded properties. The props bytes are read back as
	 * a serialized HashMap<String,Object>, with class resolution limited by isPropertyClass, and
	 * flattened by mapPropMapToStringArrayMap. DTOs with null props, or whose stream yields null,
	 * get no entry, and a null list yields an empty map. A class outside the allowed set makes
	 * readObject throw InvalidClassException, which reaches the caller.
	 */
	protected HashMap<String, HashMap<String,String[]>> forwardClientDtoPropMapGwtWorkaround(STLSoap transaction, ArrayList<ForwardClientDto> listForwardClientDto ) throws IOException, ClassNotFoundException{
		
		HashMap<String, HashMap<String,String[]>> forwardClientDtosPropMaps = new HashMap<String, HashMap<String,String[]>>();
		// check if listForwardClientDto is null
		if(listForwardClientDto == null){
			// return empty map
			return forwardClientDtosPropMaps;
		}
		// iterate over the converted ForwardClientDtos to get their properties
		String logText = "ForwardQueueHandler - PropertiesMapping - start: Number of FowardClientDtos '"+listForwardClientDto.size()+"'";
		transaction.info(logText);
		System.out.println(logText);
		// Entries are keyed by pk, so when two DTOs share a pk only the later map is kept.
		for(ForwardClientDto currentForwardClientDto:listForwardClientDto){
			logText = "ForwardQueueHandler - PropertiesMapping - current ForwardClientDto: '"+currentForwardClientDto.getPk()+"'";
			transaction.info(logText);
			System.out.println(logText);
			// get properties of current ForwardClient Dto
			byte [] properties = currentForwardClientDto.getProps();
			// check if properties are null
			if(properties != null){
				logText = "ForwardQueueHandler - PropertiesMapping - converting properties byte[]";
				transaction.info(logText);
				System.out.println(logText);
				// convert properties to propMap
				ByteArrayInputStream bos = new ByteArrayInputStream(properties);
				// Every class named in the stream passes through resolveClass. A name rejected by
				// isPropertyClass stops deserialization before that class is loaded.
				ObjectInputStream oos = new ObjectInputStream(bos){
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if(!isPropertyClass(desc.getName())){
							throw new InvalidClassException(desc.getName(), "unexpected class in properties");
						}
						return super.resolveClass(desc);
					}
				};
				// The unchecked cast expects the top-level object to be a HashMap; any other
				// allowed type fails here with a ClassCastException.
				HashMap<String, Object> objectPropertiesMap = (HashMap<String, Object>)oos.readObject();
				oos.close();
				
				// check if properties are null after conversion
				if(objectPropertiesMap != null){
					logText = "ForwardQueueHandler - PropertiesMapping - conversion finished: Original properties-map has '"+objectPropertiesMap.size()+"' entries";
					transaction.info(logText);
					System.out.println(logText);
					// convert HashMap<String,Object> to HashMap<String,String[]>
					logText = "ForwardQueueHandler - PropertiesMapping - start to map";
					transaction.info(logText);
					System.out.println(logText);
					HashMap<String,String[]> stringArrayPropertiesMap = this.mapPropMapToStringArrayMap(objectPropertiesMap);
					logText = "ForwardQueueHandler - PropertiesMapping - mapping finished: New map has '"+stringArrayPropertiesMap.size()+"' entries";
					transaction.info(logText);
					System.out.println(logText);
					// add it to the map of properties
					forwardClientDtosPropMaps.put(currentForwardClientDto.getPk(), stringArrayPropertiesMap);				
				}else{
					logText = "ForwardQueueHandler - PropertiesMapping - conversion failed";
					transaction.info(logText);
					System.out.println(logText);
				}
			}		
		}
		logText = "ForwardQueueHandler - PropertiesMapping - finished: Number of mapped FowardClientDtos '"+forwardClientDtosPropMaps.size()+"'";
		transaction.info(logText);
		System.out.println(logText);
		return forwardClientDtosPropMaps;
	}
	
	private static boolean isPropertyClass(String name){
		String n = name;
		// An array name starts with one [ per dimension, and all of them are stripped before the
		// element type is checked.
		if(n.startsWith("[")){
			while(n.startsWith("[")){
				n = n.substring(1);
			}
			if(n.length() == 1){
				return true;
			}
			if(n.startsWith("L") && n.endsWith(";")){
				n = n.substring(1, n.length()-1);
			}
		}
		// The package is everything before the last dot. A name without a dot gets the empty
		// package and is rejected.
		int dot = n.lastIndexOf('.');
		String pkg = dot < 0 ? "" : n.substring(0, dot);
		return pkg.equals("java.lang") || pkg.equals("java.util");
	}
	
	/**
	 * Flattens a property map to String arrays. A String becomes a one-element array, and an
	 * ArrayList becomes an array of its elements in order. Null values and values of any other
	 * type are left out; for example, {a: x, b: [y, z], c: 5} maps to {a: [x], b: [y, z]}. Null
	 * input returns null.
	 */
	protected HashMap<String,String[]> mapPropMapToStringArrayMap(HashMap<String,Object> originalMap){
		if(originalMap == null){ // if originalMap is null, return null
			return null;
		}
		HashMap<String,String[]> mappedPropMap = new HashMap<String,String[]>();
		for(String currentKey:originalMap.keySet()){
			Object currentEntry = originalMap.get(currentKey);
			if(currentEntry == null){
				continue;
			}
			if(currentEntry instanceof String){
				String currentEntryString = (String)currentEntry;
				mappedPropMap.put(currentKey, new String[]{currentEntryString});
			}else if(currentEntry instanceof ArrayList<?>){
				// toArray into a String[] expects the list to hold only strings; an element of
				// another type would throw an ArrayStoreException.
				ArrayList<String> currentEntryArrayListString = (ArrayList<String>)currentEntry;
				mappedPropMap.put(currentKey, currentEntryArrayListString.toArray(new String[]{}));
			}
		}		
		return mappedPropMap;
	}
	
	
	
}
