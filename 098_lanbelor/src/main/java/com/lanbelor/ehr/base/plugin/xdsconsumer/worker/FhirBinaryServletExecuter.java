/*
 * Serves a document fetched through the XDS consumer plugin as the body of a loader response.
 * executeServletRequest checks the "Act" parameter, then _loadDoc reads the document URI, MIME
 * type, used consumer and class code from the request. It wraps the first three in a
 * DocumentClientDto and hands a retrieve request, together with an anonymous listener, to the
 * plugin the session returns. The listener, not _loadDoc, writes the response: it sets the content
 * type, optionally a file name, and copies the delivered stream into the loader's output stream.
 */
package com.lanbelor.ehr.base.plugin.xdsconsumer.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsconsumer.NonKisConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.util.DateFormater;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class FhirBinaryServletExecuter implements EhrBasePluginServletExecuter 
{
	/**
	 * Value the "Act" request parameter must equal; any other value, including null, is rejected
	 * before a document is requested.
	 */
	public static final String DOCLOAD_ACTION = "fhirBinary";
	/**
	 * Names of the request parameters read by _loadDoc.
	 */
	public static final String DOCLOAD_DOCURI = "docUri";
	public static final String DOCLOAD_MIMETYPE = "mimeType";
	public static final String DOCLOAD_USEDXDSCONS = "usedXdsCons";
	public static final String DOCLOAD_CLASSCODE = "classCode";
	/**
	 * Class code that, matched exactly and case-sensitively, makes loadDocument set a file name on
	 * the response.
	 */
	public static final String CLASSCODE_FOR_DOWNLOAD = "download";
	
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase ehrSession, STLSoap log)
	throws EhrException, IOException
	{
		// Delegates with a null connection context, which is passed on unchanged to the plugin's
		// retrieveDocument.
		executeServletRequest(loaderData, ehrSession, null, log);
	}
	
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase ehrSession, EhrBasePluginConnectionContext connectionContext, STLSoap log)
	throws EhrException, IOException
	{
		String sAction = loaderData.getParameter("Act");
		// Calling equals on the constant keeps a null parameter from throwing; both null and a
		// mismatch end in an EhrException.
		if (!DOCLOAD_ACTION.equals(sAction))
		{
			log.error("LoadFhirDocumentServletExecuter.executeServletRequest: found ACTION= " + sAction + "expected ACTION= " + DOCLOAD_ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}
		
		_loadDoc(loaderData, ehrSession, connectionContext, log);
	}
	
	/**
	 * Loads a document via the XDS consumer plugin and sets the mime type (and the file name for downloads) of the response.
	 * @param loaderData
	 * @param ehrSession
	 * @param connectionContext
	 * @param log
	 * @throws IOException
	 * @throws EhrException
	 */
	private void _loadDoc(LoaderData loaderData, EhrSessionBase ehrSession, EhrBasePluginConnectionContext connectionContext, STLSoap log)
	throws EhrException, IOException
	{
		String sDocUri = loaderData.getParameter(DOCLOAD_DOCURI);
		final String sMimeType = loaderData.getParameter(DOCLOAD_MIMETYPE);
		String sUsedXdsCons = loaderData.getParameter(DOCLOAD_USEDXDSCONS);
		final String sClassCode = loaderData.getParameter(DOCLOAD_CLASSCODE);
		log.debug("LoadFhirDocumentServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_DOCURI + "=" + sDocUri);
		log.debug("LoadFhirDocumentServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_MIMETYPE + "=" + sMimeType);
		log.debug("LoadFhirDocumentServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_USEDXDSCONS + "=" + sUsedXdsCons);
		log.debug("LoadFhirDocumentServletExecuter._loadDoc: found in ParameterMap -> " + DOCLOAD_CLASSCODE + "=" + sClassCode);
		
		// The same DTO is logged and wrapped into the retrieve request; sClassCode is not stored
		// in it and is used only inside the listener.
		DocumentClientDto oDocToGet = new DocumentClientDto();
		oDocToGet.setUri(sDocUri);
		oDocToGet.setMimeType(sMimeType);
		oDocToGet.setUsedXdsCons(sUsedXdsCons);
		
		STLContentClientDto oContentClientDto = new STLContentClientDto(oDocToGet, "_loadDoc: created DocumentClientDto");
		log.addContent(STLLevel.TRACE, oContentClientDto);
		log.trace("LoadFhirDocumentServletExecuter._loadDoc: created DocumentClientDto: " + oDocToGet);

		// The cast throws ClassCastException if the session returns another type under this name.
		NonKisConsumerEBPAccess oXdsConsPlugin = (NonKisConsumerEBPAccess)ehrSession.getPluginAccess("NonKisConsumerEBP");
		
		// Callback handed to the plugin; it captures loaderData, log, sMimeType and sClassCode,
		// which is why the two locals are declared final.
		EhrXdsRetrieveListener oDocListener = new EhrXdsRetrieveListener() 
		{
			// Left empty, so an image delivered through this callback writes nothing to the
			// response.
			public void loadImage(InputStream inStream, String sMimeType) 
			{
				//not needed for fhir binaries
			}
			
			public void loadDocument(InputStream inStream) 
			{
				try
				{
					log.debug("LoadFhirDocumentServletExecuter._loadDoc: setting ContentType= " + sMimeType);
					// Content type and file name are set before the first byte is copied to the
					// output stream.
					loaderData.onSetContentType(sMimeType);
					if (sClassCode != null && sClassCode.equals(CLASSCODE_FOR_DOWNLOAD))
					{
						// Example: class code "download" with MIME type application/pdf gives
						// "Archivdokument-" plus the formatted current date plus ".pdf"; an
						// unmapped type leaves the name without an extension.
						loaderData.onSetFileName("Archivdokument-" + DateFormater.formatDate(new Date()) + 
								getFileExtention(sMimeType));
					}
					
					log.debug("LoadFhirDocumentServletExecuter._loadDoc: EhrXdsRetrieveListener.loadDocument() is called -> copyInOut");
					FileSystemUtil.copyInOut(inStream, loaderData.getOutStream());
				}
				catch (Exception eExc)
				{
					log.error("LoadFhirDocumentServletExecuter._loadDoc: ERROR writing to OutputStream", eExc);
					// Rethrown unchecked because loadDocument declares no checked exceptions; the
					// failure leaves the listener call and reaches whatever invoked it.
					throw new RuntimeException("ERROR writing to OutputStream", eExc);
				}
			}
		};
		
		log.debug("LoadFhirDocumentServletExecuter._loadDoc: retrieving Document via EhrXdsDocListener");
		// Nothing is written here; the response body is produced only if the plugin calls
		// loadDocument on the listener.
		oXdsConsPlugin.retrieveDocument(new EhrXdsRetrReq(oDocToGet), oDocListener, connectionContext, log);
	}
	
	/**
	 * Extracts file extention from mime-type.
	 * @param sMimeType	MIME-Type
	 * @return File extention incl. . (i.e. .pdf, .dcm, .xml, etc.), or an empty string if unknown
	 */
	private String getFileExtention(String sMimeType)
	{
		String sFileExtention = "";
		// Null or empty input falls through and returns the empty string.
		if (sMimeType != null && sMimeType.length() != 0)
		{
			// Branches are tried in order and the contains tests are case-sensitive, so order
			// settles overlaps: application/dicom+xml yields .dcm because the dicom test precedes
			// the xml one, while application/fhir+json yields .json because no earlier substring
			// matches.
			if (sMimeType.equalsIgnoreCase("application/pdf"))
			{
				sFileExtention = ".pdf";
			}
			else if (sMimeType.equalsIgnoreCase("application/dicom") || 
					sMimeType.contains("dicom"))
			{
				sFileExtention = ".dcm";
			}
			else if (sMimeType.equalsIgnoreCase("text/xml") || sMimeType.contains("xml"))
			{
				sFileExtention = ".xml";
			}
			else if (sMimeType.equalsIgnoreCase("text/plain") || sMimeType.equalsIgnoreCase("plain/text"))
			{
				sFileExtention = ".txt";
			}
			else if (sMimeType.equalsIgnoreCase("image/jpg") || 
					sMimeType.equalsIgnoreCase("image/jpeg"))
			{
				sFileExtention = ".jpg";
			}
			else if (sMimeType.equalsIgnoreCase("image/png"))
			{
				sFileExtention = ".png";
			}
			else if (sMimeType.equalsIgnoreCase("image/tiff"))
			{
				sFileExtention = ".tiff";
			}
			else if (sMimeType.contains("json"))
			{
				sFileExtention = ".json";
			}
		}
		
		return sFileExtention;
	}

}
