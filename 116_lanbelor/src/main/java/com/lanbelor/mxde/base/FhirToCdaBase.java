/*
 * Parses a FHIR Bundle, given either as a DOM document or as a JSON object, and hands it to
 * FhirToCdaTransform together with a FHIR context and the stl object. Both public transform
 * overloads turn their input into a string and meet in the private transform. That method picks a
 * parser from the FHIR version configured in cfg, and only the R4 branch does any work.
 */
package com.lanbelor.mxde.base;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.mxde.fhir.r4.transform.FhirToCdaTransform;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.transformation.XmlTransformer;

import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.NotImplementedException;
import org.hl7.fhir.r4.model.Bundle;
import org.w3c.dom.Document;

public class FhirToCdaBase extends MXDEBase 
{
	public FhirToCdaBase(XdsTransactionInstance trans, STL stl) throws CodeSystemException 
	{
		super(trans, stl);
	}
	
	/**
	 * The DOM is first written out as XML text so that it can follow the same string path as JSON,
	 * with the flag true choosing the XML parser.
	 */
	public void transform(Document doc) throws Exception
	{
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		
		new XmlTransformer().transform(doc, result);
					
		transform(writer.toString(), true);
	}
	
	public void transform(JSONObject jsonObject) throws Exception
	{
		transform(jsonObject.toString(), false);
	}
	
	private void transform(String strBundle, boolean isXml) throws Exception
	{				
		FhirContext ctx = null;
		
		// The configured version is compared exactly with the enum constant names, so "R4" selects
		// R4, while a value such as "r4" falls through to the final exception.
		if(cfg.getFhirVersion().equals(FhirVersionEnum.DSTU3.name()))
		{
			throw new NotImplementedException("DSTU3 not implemented");
		}
		else if(cfg.getFhirVersion().equals(FhirVersionEnum.R4.name()))
		{
			ctx = FhirContext.forR4();
			
			Bundle bundle = null;
			
			if(isXml)
			{ 
				bundle = ctx.newXmlParser().parseResource(Bundle.class,strBundle); 
			}
			else
			{
				bundle = ctx.newJsonParser().parseResource(Bundle.class, strBundle);
			}
			
			new FhirToCdaTransform(bundle, ctx, stl);
		}
		else if(cfg.getFhirVersion().equals(FhirVersionEnum.R5.name()))
		{
			throw new NotImplementedException("R5 not implemented");
		}
		else 
		{ 
			throw new Exception("FHIR Version [" + cfg.getFhirVersion() + "] not recognised! Please use DSTU3, R4 or R5"); 
		}
	}
}
