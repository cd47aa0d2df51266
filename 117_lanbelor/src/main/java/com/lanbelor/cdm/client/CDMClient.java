/*
 * Client for a SOAP service that returns pending delete orders for a home community and accepts a
 * confirmation for each order. Each public call opens a log part on the shared STL object and
 * closes it in a finally block, so every exit ends the part. Requests are built as namespaced DOM
 * documents, sent through the inherited processSoap, and the body of the reply is unwrapped into
 * an Element. A query reply is handed to DeleteItemQueryResponseParser for conversion to DTOs. The
 * main method queries once and then confirms every returned order.
 */
package com.lanbelor.cdm.client;

import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.cdm.define.soap.DeleteItemConfirmationRequest;
import com.lanbelor.cdm.define.soap.DeleteItemQueryRequest;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDMClient;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLFacSoap;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.cldto.shared.DtoInfoFacCDM;
import com.melvitro.dto.cdm.CDMOrderDto;

import java.util.ArrayList;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class CDMClient extends SusiSoapClient
{
	
	
	static
	{
		// Initialize the CDM DTO info factory
		DtoInfoFacCDM.getInstance();
	}
	
	public
	CDMClient( final WSE i_wse, final Element[] i_assertions, final STLSoap i_stl ) throws SException
	{
		super( i_wse, i_assertions, i_stl );
	}

	
	/**
	 * The community ID goes out as an attribute on the query element. The reply is parsed into one
	 * CDMOrderDto per delete item it contains.
	 */
	public ArrayList<CDMOrderDto>
	queryOrders( final String i_homeCommunityID ) throws Exception
	{
		stl().startPart( this.getClass(), "queryOrders" );
		
		try
		{
			final Element queryRq = createEmptySoapRequest( DeleteItemQueryRequest.NodeName );
			XmlCreator.addAttribute( queryRq, DeleteItemQueryRequest.Attribute.homeCommunityID + "", i_homeCommunityID );
			
			final Element queryRsp = sendSoap( queryRq, DeleteItemQueryRequest.SOAPAction );
			
			final ArrayList<CDMOrderDto> orders = (new DeleteItemQueryResponseParser( queryRsp )).getOrders();
			// The ID list keeps a trailing separator, so IDs "A" and "B" log as "A, B, ". An empty
			// list logs nothing after the colon.
			String orderIds = "";
			for( CDMOrderDto cdmOrderDto : orders )
				orderIds += cdmOrderDto.getId() + ", ";
			stl().info( "Received orderId(s): " + orderIds );
			stl().debug( new STLContentObjToString( orders, "orders" ) );
			
			return orders;
		}
		finally
		{
			stl().stopActPart();
		}
	}

	
	/**
	 * Error code and text reach the request only when the status is FAILED. For any other status
	 * they are ignored. The reply is read but not returned.
	 */
	public void 
	confirmOrder( final String i_id, final CDDStatus i_status, final String i_errorCode, final String i_errorTxt ) throws Exception
	{
		// This part is opened before the try block, so the status is logged before any request is
		// built.
		stl().startPart( this.getClass(), "confirmOrder" );
		stl().info( "ConfirmOrder: id: " + i_id + " --> " + i_status.name() );
		
		try
		{
			final Element queryRq = createEmptySoapRequest( DeleteItemConfirmationRequest.NodeName );
			XmlCreator.addAttribute( queryRq, DeleteItemConfirmationRequest.Attribute.id + "", i_id );
			XmlCreator.addAttribute( queryRq, DeleteItemConfirmationRequest.Attribute.status + "", i_status + "" );
			
			// The nested error element carries the code and the text as attributes.
			if( i_status == CDDStatus.FAILED )
			{
				final Element error = (Element)XmlCreator.appendElement( queryRq, DeleteItemConfirmationRequest.Error.NodeName + "" );
				XmlCreator.addAttribute( error, DeleteItemConfirmationRequest.Error.Attribute.errorCode + "", i_errorCode );
				XmlCreator.addAttribute( error, DeleteItemConfirmationRequest.Error.Attribute.errorText + "", i_errorTxt );
			}
			
			sendSoap( queryRq, DeleteItemConfirmationRequest.SOAPAction );
		}
		finally
		{
			stl().stopActPart();
		}
	}
	
	
	/**
	 * Both request types use the namespace defined on DeleteItemQueryResponse. The given enum
	 * supplies the root element name.
	 */
	private Element 
	createEmptySoapRequest( final Enum<?> i_nodeName ) throws Exception
	{
		return XmlCreator.createDocumentWithNS( i_nodeName.toString(), DeleteItemQueryResponse.Namespace.toString() ).getDocumentElement();
	}

	
	/**
	 * The SOAP action enum is passed as its string form. Only the first document inside the SOAP
	 * body is returned, detached as its own document root.
	 */
	private Element 
	sendSoap( final Element i_queryRq, final Enum<?> i_SOAPAction ) throws Exception
	{
		final SOAPMessage soapRsp = processSoap( i_queryRq, i_SOAPAction.toString(), SExceptionInfoCDMClient.CN_PROCESS_SOAP ).soap();
		
		final Element queryRsp = soapRsp.getSOAPBody().extractContentAsDocument().getDocumentElement();
		return queryRsp;
	}
	
	
	
	

	/**
	 * Queries a local server for one community and confirms each returned order.
	 */
	public static void main( String[] args )
	{
		final String cdmServiceURL = "http://localhost:8081/CDMServer/CDM/";
		
		
		final STLSoap stl = (STLSoap) new STLFacSoap( 
				STLType.Client, 
				STLDevice.CDMClient,
				STLActor.CDMClient,
				new STLActorInstance( STLActor.CDMClient.toString() ),
				new STLAction( "query&confirm Orders" ),
				STLCurrentThreadPolicy.DoNotAddToCurrentThread
			).instantiate();
		
		try
		{
			CDMClient c = new CDMClient( new WSEImpl( cdmServiceURL + "queryOrders" ), null, stl );
			final ArrayList<CDMOrderDto> orders = c.queryOrders( "FirstCommunity" );
		
			if( orders != null && orders.size() > 0 )
			{
				for( int i = 0; i < orders.size(); i++ )
				{
					final CDMOrderDto order = orders.get( i );
					
					// Even indices confirm as SUCCESS and odd ones as FAILED. Three orders give
					// SUCCESS, FAILED, SUCCESS.
					final CDDStatus cddstatus = i % 2 == 0 ? CDDStatus.SUCCESS : CDDStatus.FAILED;
					// Confirmation uses a separate endpoint, so a new client is built for each
					// order. All of these clients share the same log object.
					c = new CDMClient( new WSEImpl( cdmServiceURL + "confirmOrder" ), null, stl );
					c.confirmOrder( order.getId(), cddstatus, "errorCodeCDD_001", "CDD made some mistakes" );
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			// The log is committed and the JVM exits with status 0 even when an exception was
			// caught and printed.
			stl.commitCatched();
			System.exit( 0 );
		}
	}

	
}
