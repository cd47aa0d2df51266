/*
 * Collects every delete-item element in the reply's namespace and turns each one into a
 * CDMOrderDto through DeleteItemParser.
 */
package com.lanbelor.cdm.client;

import com.lanbelor.cdm.define.soap.DeleteItem;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.xml.parser.XmlParser;
import com.melvitro.dto.cdm.CDMOrderDto;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeleteItemQueryResponseParser extends XmlParser<DeleteItemQueryResponse>
{

	public DeleteItemQueryResponseParser( Element element ) throws Exception
	{
		super( element );
	}


	public ArrayList<CDMOrderDto>
	getOrders() throws Exception
	{
		final ArrayList<CDMOrderDto> dtos = new ArrayList<CDMOrderDto>();
		// Matching uses both namespace and local name, so elements in another namespace are
		// skipped. If there are no matches, an empty list is returned.
		final NodeList orders = getElementsByTagName( DeleteItemQueryResponse.Namespace + "", DeleteItem.NodeName );
		for( int i = 0; i < orders.getLength(); i++ )
		{
			final Element el = (Element)orders.item( i );
			dtos.add( new DeleteItemParser( el ).dto() );
		}
		return dtos;
	}
	
}
