/*
 * Turns one uploaded document into a FHIR transaction bundle, posts it to a configured FHIR server
 * and then removes the upload files. Calls enter through the _submitExec executor, which delegates
 * to _submit. _submit picks the FhirClient by the request's source name. submitDocument builds a
 * DocumentReference entry and a Binary entry that share one random UUID. _deleteFiles then clears
 * the upload folder. Upload files are reached only through uploadedFile, which refuses names that
 * contain folder parts.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import ca.uhn.fhir.rest.client.api.IGenericClient;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.xdssource.NonKisSubmitEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.DateType;
import org.hl7.fhir.r4.model.DecimalType;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.StringType;

/**
 * This handler submits an uploaded document as FHIR transaction bundle
 */
public class NonKisSubmitHandler extends EhrBasePluginHandler<NonKisSubmitEBPCfg>
{
	public static final String HANDLER_NAME = NonKisSubmitHandler.class.getSimpleName();
	
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}
	
	@Override
	protected Component getLicenseProfile()
	{
		return Component.XDS_b;
	}

	/**
	 * Executor registered on this handler under the name "submit". Both exec overloads delegate to
	 * _submit with a null user, and the first one also passes a null connection context.
	 */
	private SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> _submitExec = 
		new SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq>(this, "submit")
	{
		@Override
		protected XdsSrcSubmitRsp exec( XdsSrcSubmitReq t, STLSoap log ) throws Exception
		{
			return _submit(t, null, null, log);
		}
		
		@Override
		protected XdsSrcSubmitRsp exec( XdsSrcSubmitReq t, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
		{
			return _submit(t, null, connectionContext, log);
		}

	};
	public SHandlerExecRspRq<XdsSrcSubmitRsp, XdsSrcSubmitReq> getSubmitExec()
	{
		return _submitExec;
	}

	
	protected XdsSrcSubmitRsp _submit( XdsSrcSubmitReq submitRequest, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) 
	throws Exception
	{
		// A null source name selects the configured default client; otherwise the name must match
		// exactly one client, or a CodeSystemException is thrown.
		FhirClient fhirClient = getCfg().getFhirClientForName(submitRequest.getXdsSource(), log);
		ArrayList<DocumentClientDto> docs = submitRequest.getSrcSubmission().getDocuments();
		if (docs != null && docs.size() != 0)
		{
			// Only the first document of the submission is sent; any further entries are not read.
			DocumentClientDto document = docs.get(0);
			// The loader URI is the name of the uploaded file, so without it there is no content
			// to read.
			if( document.getLoaderUri() == null )
			{
				throw new Exception("No bytes given!");
			}

			submitDocument(fhirClient, document, log);
			// Deletion runs only after submitDocument returns, so a failing transaction propagates
			// its exception and leaves the upload in place.
			_deleteFiles( document.getLoaderUri(), log );
			
			return new XdsSrcSubmitRsp();
		}
		else
		{
			throw new Exception("Do document given to submit!");
		}
	}
	
	/**
	 * Generate Bundle and execute submission
	 * 
	 * @param fhirClient client
	 * @param documentDto document
	 * @param log log
	 * @throws Exception e
	 */
	private void submitDocument(FhirClient fhirClient, DocumentClientDto documentDto, STL log) throws Exception
	{
		IGenericClient iclient = fhirClient.createClient();
		// The interceptor is registered under this handler's class name before any request is
		// built, so the transaction below goes through it.
		fhirClient.registerCustomClientInterceptor(iclient, NonKisSubmitHandler.class.getSimpleName(), log);

		Bundle metadataBundle = new Bundle();
		metadataBundle.setType(Bundle.BundleType.TRANSACTION);

		String fileID = documentDto.getLoaderUri();
		File docFile = uploadedFile(fileID);

		List<CustomSlotClientDto> customSlotList = documentDto.getCustomSlotMap();
		// One random UUID links both entries: the attachment URL points to Binary/<uuid>, and the
		// Binary's id, fullUrl and request URL use the same value.
		String documentUUID = UUID.randomUUID().toString();

		DocumentReference documentReference = new DocumentReference();
        documentReference.setId(new IdType(documentUUID));
        documentReference.setDate(new Date());

		// Each custom slot becomes a nested extension of one extension, and only the slot's first
		// value is used. The name picks the type: names containing "datum" become a date via
		// toFhirDate, names containing "nummer" a decimal, and all others a string. "datum" is
		// tested first, so a name containing both words becomes a date.
		if( customSlotList != null )
		{
			Extension xdsCustomSlots = new Extension("http://www.lknoe.at/fhir/StructureDefinition/non-kis");
			for( CustomSlotClientDto customSlot : customSlotList ){

				if( customSlot.getName().contains("datum") )
				{
					xdsCustomSlots.addExtension(customSlot.getName(), new DateType(toFhirDate((String) customSlot.getValue().get(0))));
				}
				else if( customSlot.getName().contains("nummer"))
				{
					xdsCustomSlots.addExtension(customSlot.getName(), new DecimalType((String) customSlot.getValue().get(0)));
				}
				else
				{
					xdsCustomSlots.addExtension(customSlot.getName(), new StringType((String) customSlot.getValue().get(0)));
				}
			}

			documentReference.addExtension(xdsCustomSlots);
		}
		
		// getContentFirstRep creates the first content element when none exists, so the attachment
		// below is always set on it.
		DocumentReference.DocumentReferenceContentComponent content = documentReference.getContentFirstRep();


		content.getAttachment().setUrl("Binary/" + documentUUID);
		content.getAttachment().setContentType(documentDto.getMimeType());
		
		Bundle.BundleEntryComponent documentReferenceEntry = metadataBundle.addEntry();
		documentReferenceEntry.setFullUrl("DocumentReference/" + documentUUID);
		documentReferenceEntry.setResource(documentReference);

		Bundle.BundleEntryRequestComponent referenceRequestComponent = new Bundle.BundleEntryRequestComponent();
		// Both entries are POSTs in one transaction bundle, which a FHIR server processes all or
		// nothing.
		referenceRequestComponent.setMethod(Bundle.HTTPVerb.POST);
		referenceRequestComponent.setUrl("DocumentReference/" + documentUUID);
		documentReferenceEntry.setRequest(referenceRequestComponent);
		
		Binary binary = new Binary();

		binary.setId(documentUUID);
		binary.setContentType(documentDto.getMimeType());
		// The whole file is loaded into memory as the Binary content, and try-with-resources
		// closes the stream even when reading fails.
		try (InputStream docStream = new FileInputStream(docFile))
		{
			binary.setContent(getBytes(docStream));
		}

		Bundle.BundleEntryComponent binaryEntry = metadataBundle.addEntry();
		binaryEntry.setFullUrl("Binary/" + documentUUID);
		binaryEntry.setResource(binary);

		Bundle.BundleEntryRequestComponent binaryRequestComponent = new Bundle.BundleEntryRequestComponent();
		binaryRequestComponent.setMethod(Bundle.HTTPVerb.POST);
		binaryRequestComponent.setUrl("Binary/" + documentUUID);
		binaryEntry.setRequest(binaryRequestComponent);

		// Failures surface as exceptions from execute.
		iclient.transaction().withBundle(metadataBundle).execute();
	}

	/**
	 * by given string supported are formats: YYYY, MM.YYYY, DD.MM.YYYY
	 * result format is YYYY, YYYY-MM or YYYY-MM-DD as a Date-branded String
	 *
	 * @param dateValue date value
	 * @return valid date
	 */
	private String toFhirDate(String dateValue)
	{
		if( dateValue.length()==4 )
		{
			return dateValue;
		}

		if( dateValue.length()==7 )
		{
			// Length 7 is read as MM.YYYY: indices 3 to 6 give the year and 0 to 1 the month,
			// joined with a hyphen.
			return dateValue.substring(3,7) + "-" + dateValue.substring(0,2);
		}

		if( dateValue.length()==10 )
		{
			// Length 10 is read as DD.MM.YYYY: year from indices 6 to 9, month from 3 to 4 and day
			// from 0 to 1. Any other length falls through unchanged.
			return dateValue.substring(6,10) + "-" + dateValue.substring(3,5) + "-" + dateValue.substring(0,2);
		}

		return dateValue;
	}
	
	protected void _deleteFiles( String fileId, STLSoap t ) 
	{
		try 
		{
			// Null or empty ids leave nothing to delete.
			if( fileId == null  || (fileId != null && fileId.isEmpty()) ) return;

			File upload = uploadedFile(fileId);
			if (upload.exists()) {
				upload.delete();
			}
			// Besides the upload itself, companion files named with ".pdf" and ".jpg" appended to
			// the same id are removed when present.
			File uploadPDFSummary = uploadedFile(fileId + ".pdf");
			if (uploadPDFSummary.exists()) {
				uploadPDFSummary.delete();
			}
			File uploadJPGSummary = uploadedFile(fileId + ".jpg");
			if (uploadJPGSummary.exists()) {
				uploadJPGSummary.delete();
			}
			
		}
		catch (Exception e) 
		{
			// Exceptions, including an invalid name refused by uploadedFile, are printed and
			// swallowed, so cleanup problems do not fail a submission that already succeeded.
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a file in the upload folder; the name must be a plain file name without folder parts.
	 */
	private static File uploadedFile(String fileName) throws Exception
	{
		// Refuses "", "." and "..", and any name whose File.getName differs from the name itself.
		// For example, "a/b" yields getName "b" and is refused. Accepted names are resolved inside
		// the XdsSrcUploadedFiles folder.
		if( fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName) || !new File(fileName).getName().equals(fileName) )
		{
			throw new IOException("Invalid upload file name: " + fileName);
		}
		return FileSystemUtil.createDirAndOrFile("XdsSrcUploadedFiles", fileName);
	}

	private byte[] getBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Reads in 64 KiB chunks until read returns -1, copying only the bytes actually read in
		// each pass.
		byte[] buffer = new byte[64 * 1024];
		int bytes = 0;

		while ((bytes = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, bytes);
		}

		return out.toByteArray();
	}

}
