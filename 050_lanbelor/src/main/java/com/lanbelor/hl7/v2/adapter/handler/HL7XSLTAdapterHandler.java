/*
 * Turns each incoming HL7 v2 message into a document with an XSLT stylesheet and hands it to the
 * XDS submission of its base handler, after first making sure the patient exists through a PIX
 * insert or update. classLoaded reads the configuration once: the isMDM flag, whether to use
 * Saxon, the stylesheet compiled into reusable Templates, and the value resolvers of the mapping
 * resource keyed by XSLT parameter name. execute runs per message and submits only when a patient
 * id is known. getFile, which overrides the base handler, resolves the parameters, encodes the
 * message as HL7 XML and transforms it into the document bytes.
 */
package com.lanbelor.hl7.v2.adapter.handler;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V2Adapters;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.hl7.v2.adapter.transaction.V2AdpTransactionInstance;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xml.reader.XmlReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.TransformerFactoryImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class HL7XSLTAdapterHandler extends V2XDSBaseHandler
{
	/**
	 * Set in classLoaded and only used there to compile the stylesheet.
	 */
	protected TransformerFactory transformerFactory = null;
	
	/**
	 * Compiled once in classLoaded; each transformation gets its own Transformer from it, since a
	 * Transformer must not be shared between threads while Templates may be.
	 */
	private Templates stylesheet = null;
	
    /**
     * Maps an XSLT parameter name to the resolver that computes its value per transaction; if two
     * mapping entries share a key, the later one wins.
     */
    protected Hashtable<String,ValueResolverBase<?>> xsltVarToValueResolver = new Hashtable<String, ValueResolverBase<?>>();

    /**
     * Passed on to createAdt_A28Msg; set from the isMDM attribute, default false.
     */
    private boolean isMDM = false;    
    
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		this.isMDM = handler().getAttrValBool("isMDM", false);
		// useSaxon defaults to true; the Saxon factory is then loaded by class name through this
		// class's loader, so it is used even if another JAXP provider is the default.
		final boolean saxon = this.handler().getAttrValBool("useSaxon", true);
		if(saxon)
		{
			this.transformerFactory = TransformerFactory.newInstance(TransformerFactoryImpl.class.getName(), this.getClass().getClassLoader()); 
		}
		else
		{
			this.transformerFactory = TransformerFactory.newInstance();
		}

		// xsltPath is required; the file is read into a DOM and compiled, and any read or compile
		// error stops the handler from loading with a CodeSystemException.
		final String s = this.handler().getAttrValNotNull("xsltPath");
		try
		{
			this.stylesheet  = transformerFactory.newTemplates(new DOMSource(new XmlReader().read(new File(s))));
		}
		catch (final Exception e)
		{
			throw new CodeSystemException("Could NOT load the stylesheet", e);
		}
		// The mapping resource is optional; children that are not value resolvers are ignored.
		SusiResource mappings = handler().filter().resource("mapping", false);
		if(mappings != null)
		{
			for(final CodeObject co : mappings.getChilds())
			{
				if(co instanceof ValueResolverBase<?>)
				{
					xsltVarToValueResolver.put(co.getKey(), (ValueResolverBase<?>) co);
				}
			}
		}
	}
	
	@Override
	public HandlerTerminationCondition execute(V2AdpTransactionInstance trans) throws SException
	{
		clearValues(trans);
		
		// If the patient cannot be inserted or updated, the transaction fails here and nothing is
		// submitted.
		if (!doPixInsertOrUpdate(extractPatientId(trans), createAdt_A28Msg(trans, isMDM), trans))
		{
			throw new SException(SExceptionInfoHl7V2Adapters.PatientUpdateOrInsertFailed, this.getName());
		}
		
		// Without a patient id the submission is skipped, but the success response below is still
		// set.
		if (getPatientIdContainer(trans).getPatientId() != null)
		{		
			// first, check if we see a parent file uuid
			final String parentRefId = getParentDocumnentUID(trans, false);
			
			DocumentItem docItem = null;
			// The parent is queried only when a reference id exists; when no parent item is found,
			// a null UUID and a null relationship are passed to doXdsSubmit.
			if (parentRefId != null)
			{
				docItem = queryForParentDocumentByReferenceId(trans, new String[]{parentRefId});
			}
			
			doXdsSubmit(trans, false, 
					docItem != null ? docItem.getUUID() : null,
					docItem != null ? docItem.getParentDocumentRelationship() : null);				
		}

		trans.data().setSuccessRsp();
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Returns the transformation result as a DOM Document, or null when the document or stylesheet
	 * is null. When the result node is not itself a Document, it is deep-copied into a new
	 * namespace-aware document.
	 */
	private static Document applyStylesheet(final Document document, final Templates stylesheet, final Map<String,String> variableKeyValue) throws Exception
	{
		Document ret = null;
		if (document != null && stylesheet != null)
		{
			// Create a transformer for the stylesheet.
			final Transformer transformer = stylesheet.newTransformer();
			if(variableKeyValue != null)
			{
				for(final String key : variableKeyValue.keySet())
				{
					transformer.setParameter(key, variableKeyValue.get(key));
				}
			}
			
			final DOMResult result = new DOMResult();
			
			// Transform the source document into a DOM result.
			transformer.transform(new DOMSource(document), result);
			
			final Node node = result.getNode();
			if(node instanceof Document)
			{
				ret = (Document)node;
			}
			else
			{
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				final DocumentBuilder builder = factory.newDocumentBuilder();			
				ret = builder.newDocument();
				final Node importedNode = ret.importNode(node, true);
				ret.appendChild(importedNode);
			}
		}
		
		return ret;
	}
	
	/**
	 * Same transformation as applyStylesheet, but serialized into bytes through a StreamResult, so
	 * the stylesheet's output settings decide encoding and format; null when the document or
	 * stylesheet is null.
	 */
	private static byte[] applyStylesheet2(final Document document, final Templates stylesheet, final Map<String,String> variableKeyValue) throws Exception
	{
		byte[] ret = null;
		if (document != null && stylesheet != null)
		{
			// Create a transformer for the stylesheet.
			final Transformer transformer = stylesheet.newTransformer();
			
			if(variableKeyValue != null)
			{
				for(final String key : variableKeyValue.keySet())
				{
					transformer.setParameter(key, variableKeyValue.get(key));
				}
			}
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final StreamResult result = new StreamResult(baos);
			
			// Transform the source document into a byte array.
			transformer.transform(new DOMSource(document), result);
			ret = baos.toByteArray();
		}
		return ret;
	}
	
	@Override
	protected SourceDocument getFile(final V2AdpTransactionInstance trans) throws SException
	{
		SourceDocument ret = null;
            // Null resolved values are skipped below, which is required because ConcurrentHashMap
            // rejects null values with a NullPointerException.
            final Map<String,String> variableKeyValue =  new ConcurrentHashMap<String, String>();
            if(xsltVarToValueResolver != null)
            {
                    trans.stl().info("Resolving the Transaction Context Variables");

                    for(final String key : xsltVarToValueResolver.keySet())
                    {
                            	// Each resolver is evaluated against the current transaction data
                            	// and log, so values can differ per message.
                            	final String value = xsltVarToValueResolver.get(key).resolveValue(trans.data(), null, trans.stl());
                            	if(value == null)
                            	{
                            			trans.stl().info("Resolved Value is null for key, " + key + ", do nothing");
                            	}
                            	else
                            	{
                            			trans.stl().info("Setting resolved variable :(" + key + ", " + value + ")");
                                    variableKeyValue.put(key, value);
                            	}
                    }
            }			
            final Message msg = trans.data().rqMsg();
            // convert into a xml document
            try
            {
                // The request message is encoded as HL7 v2 XML and parsed to a DOM, since the
                // stylesheet works on XML, not on the pipe-delimited form.
                final String content = new DefaultXMLParser().encode(msg);
                
                final Document document = new XmlReader().read(content);
                
                trans.stl().addContent(STLLevel.DEBUG, new STLXmlDocContent(document, "Before Transformation"));
                    
                // apply the style sheet
                final byte[] result = applyStylesheet2(document, this.stylesheet, variableKeyValue);

                trans.stl().addContent(STLLevel.DEBUG, new STLContentByteArray(result, "After Transformation"));
                // The transformed bytes become the document content; the second argument is left
                // null.
                ret = new SourceDocument(result, null);
            }
            catch (final Exception ex)
            {
                    // Any failure in encoding, parsing or transforming is reported as an XSLT
                    // transformation failure with the handler's configuration path.
                    throw new SException(SExceptionInfoSoap.SoapXSLTTransformationFailed, "XSLT Transformation Failed", 
                                    handler().buildCfgHierarchyInfo(), ex);
            }
		return ret;
	}
}
