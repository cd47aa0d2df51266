/*
 * Request holding one DocumentClientDto and an xdsConsumer string. The one-argument constructor
 * sets only the document, so xdsConsumer stays null until setXdsConsumer is called. toString adds
 * both after the base request text and ends with two blank lines.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

public class EhrXdsTiffRequest extends EhrRequestBase
{
	private static final long	serialVersionUID = -1849114136830874972L;

	private DocumentClientDto document         = null;
	private String            xdsConsumer      = null;
	
    // --------------------------------------------------------------------------------------------

	public EhrXdsTiffRequest()
	{
	}
	
    // --------------------------------------------------------------------------------------------

	public EhrXdsTiffRequest(DocumentClientDto document)
	{
		// xdsConsumer is not touched here and keeps its null default.
		this.document = document;
	}
	
    // --------------------------------------------------------------------------------------------

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// String concatenation turns an unset document into the text "null" rather than failing.
		sb.append(document + "\n");
		sb.append("xdsConsumer: " + xdsConsumer + "\n");
		sb.append("\n");
		sb.append("\n");
		return sb.toString();
	}

    // --------------------------------------------------------------------------------------------
	
	public void setDocument(DocumentClientDto document)
	{
		this.document = document;
	}

	public DocumentClientDto getDocument()
	{
		return document;
	}
	
	// --------------------------------------------------------------------------------------------
	
	public String getXdsConsumer()
	{
		return xdsConsumer;
	}

	public void setXdsConsumer(String xdsConsumer)
	{
		this.xdsConsumer = xdsConsumer;
	}
	// --------------------------------------------------------------------------------------------
}
