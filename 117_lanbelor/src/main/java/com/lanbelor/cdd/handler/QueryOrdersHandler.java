/*
 * Queries the CDM service for the orders of the local community and stores the returned list in
 * the transaction data under the key "CDMOrders". Returns CONTINUE so the handler chain goes on.
 */
package com.lanbelor.cdd.handler;

import com.lanbelor.cdm.client.CDMClient;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDMClient;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.dto.cdm.CDMOrderDto;

import java.util.ArrayList;

public class QueryOrdersHandler extends CDDBaseHandler
{

  public QueryOrdersHandler()
  {
  }

  @Override
  public void classLoaded() throws CodeSystemException
  {

    super.classLoaded();
  }

  @Override
  public HandlerTerminationCondition execute( final DaemonTransactionInstance trans )
      throws SException
  {

    final STL stl = trans.stl();

    String communityId = localCommunityNN().communityID();
    stl.info( "communityId: " + communityId );
    
    try {
      // The same query endpoint supplies both the service address and the security assertions
      // taken from the transaction. The cast assumes the transaction log is an STLSoap.
      CDMClient c = new CDMClient(this.wseQuery(), 
          SusiSoapSecurityTransaction.assertionElements4WSE(this.wseQuery(), trans),
          (STLSoap) stl); 
      ArrayList<CDMOrderDto> orders = c.queryOrders(communityId);
      // store the orders in transaction data
      trans.data().storeCachedObject("CDMOrders", orders);
    } catch( Exception e ){
      // Any failure, including a failed cast, becomes CN_QUERY_ORDERS. No orders are stored in
      // that case.
      throw SExceptionInfoCDMClient.CN_QUERY_ORDERS.exception( handler().buildCfgHierarchyInfo(), e );
        
    }
    return HandlerTerminationCondition.CONTINUE;
  }
}
