/*
 * Reads the header of an uploaded DICOM file and turns its fields into XDS document metadata for a
 * one-document source submission. The request's file ID must be a relative path without ".."
 * segments. It is then passed with the folder name XdsSrcUploadedFiles to
 * FileSystemUtil.createDirAndOrFile. Study date and time, modality and anatomic region codes,
 * study instance UID, descriptions, SOP class and institution are copied onto a DocumentMetadata.
 * That metadata is mapped to a DocumentClientDto. Modality and region are looked up through the
 * code system tool in the user's locale language, falling back to English.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.DicomMetadataBindingRsp;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.UIDDictionary;
import org.dcm4cheri.dict.DictionaryFactoryImpl;

/**
 * Stateless apart from the executor field; every request rebuilds its metadata from the file.
 */
public class MetadataBindingHandler extends EhrBasePluginHandler<XdsSourceEBPCfg>
{
	public static final String HANDLER_NAME = "MetadataBindingHandler";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	@Override
	protected Component getLicenseProfile()
	{
		return Component.XDS_I_b;
	}

	public DicomMetadataBindingRsp getDicomMetadataBinding( DicomMetadataBindingRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws EhrException
	{
		// The base executor dispatches to one of the exec overloads below, and both lead to
		// _getDicomMetadataBinding.
		return (DicomMetadataBindingRsp)getDicomMetadataBinding.execBase( rq, connectionContext, t );
	}

	/**
	 * The overload without a connection context passes null, which the worker never reads.
	 */
	private SHandlerExecRspRq<DicomMetadataBindingRsp, DicomMetadataBindingRq> getDicomMetadataBinding = new SHandlerExecRspRq<DicomMetadataBindingRsp, DicomMetadataBindingRq>( this, "getDicomMetadataBinding" ) {
		@Override
		protected DicomMetadataBindingRsp exec( DicomMetadataBindingRq rq, STLSoap t ) throws Exception
		{
			return _getDicomMetadataBinding( rq, null, t );
		}

		@Override
		protected DicomMetadataBindingRsp exec( DicomMetadataBindingRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t ) throws Exception
		{
			return _getDicomMetadataBinding( rq, connectionContext, t );
		}
	};


	private DicomMetadataBindingRsp _getDicomMetadataBinding( DicomMetadataBindingRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
	{
		// startPart is paired with stopActPart in the finally block, so the log part closes on
		// success and on any exception.
		log.startPart( this.getClass(), "getDicomMetadataBinding" );
		try{
			DocumentMetadata metadata = new DocumentMetadata();
            
			//file handling
			if( rq.getUploadFileID() == null ) throw new Exception( "No fileID available, dicom file could not be loaded!" );
			// Rejects absolute, rooted, drive-qualified or parent-traversing IDs before any file
			// is opened.
			if( !isRelativeInsideFolder( rq.getUploadFileID() ) ) throw new Exception( "Invalid fileID, dicom file could not be loaded!" );
			File f = FileSystemUtil.createDirAndOrFile( "XdsSrcUploadedFiles", rq.getUploadFileID() );

            
			DcmObjectFactory dof = DcmObjectFactory.getInstance();
			Dataset dataset = dof.newDataset();
			// Closed in the finally block below, so the file is released even when reading the
			// header throws.
			FileInputStream fin = new FileInputStream( f );
			try {
				// read the header up to the pixel data (7FE0,0010)
				dataset.readFile( fin, FileFormat.DICOM_FILE, 0x7FE00010 );
			} finally {
				fin.close();
			}
	        
	        // study date (0008,0020) and study time (0008,0030)
	        Date d = dataset.getDateTime( 0x00080020, 0x00080030 );
	        // The creation time is set only when a date-time can be built from study date and
	        // time; otherwise it stays unset.
	        if (d!=null) {
		        Calendar c = Calendar.getInstance();
		        c.setTime(d);
		        metadata.setCreationTime(c); }
	        
	        IHEClassification modality = null;
	        IHEClassification region = null;
	        // Only CodeSystemException is caught here; any other exception from the mappers ends
	        // the request. If the modality lookup throws, the region is never looked up, and
	        // metadata is still built without the missing codes.
	        try {
		        modality = mapAcquisitionModality(dataset.getString( 0x00080060 ));   // modality
		        region = mapAnatomicRegion(dataset.get( 0x00082218 ));               // anatomic region sequence
	        }catch (CodeSystemException e) {
	        	e.printStackTrace();
	        }
	        if (modality!=null) metadata.addEventCode(modality);   // theoretically could be more than one event code
	        if (region!=null)   metadata.addEventCode(region);     // theoretically could be more than one event code
	        
	        // The study instance UID is joined with "^^^^" and the study instance UID type. If the
	        // tag is absent, Java string concatenation writes "null" in its place.
	        List<String> referenceIdList = new ArrayList<String>();
	        // study instance UID
	        referenceIdList.add(dataset.getString( 0x0020000D )+"^^^^urn:ihe:iti:xds:2016:studyInstanceUID");
	        metadata.setReferenceIdList( referenceIdList);
	        
	        metadata.setName(dataset.getString( 0x00081030 ));          // study description
	        metadata.setDescription(dataset.getString( 0x0008103E ));   // series description
	        
	        // The default UID dictionary from dcm4che turns the SOP class UID into a readable name
	        // for the format code.
	        UIDDictionary dictionary = DictionaryFactoryImpl.getInstance().getDefaultUIDDictionary();
	        String sopClassUID = dataset.getString( 0x00080016 );      // SOP class UID
			String sopClassName =  dictionary.lookup(sopClassUID) != null ? dictionary.lookup(sopClassUID).name : sopClassUID;
			// The format code is the SOP class UID together with its dictionary name, or the UID itself when the dictionary has no entry.
			metadata.setFormatCode(new IHEClassification(sopClassUID, sopClassName, "1.2.840.10008.2.6.1") );
			// The MIME type is always application/dicom, whatever the SOP class.
			metadata.setMimeType( new MimeType( "application/dicom", "application/dicom") );
			
			String institution = dataset.getString( 0x00080080 );      // institution name
			// An author is added only for a non-blank institution name. It carries just that
			// institution, with the other two author fields null.
			if ((institution!=null)&&(institution.trim().length()!=0)){
				List<AuthorMetadata> authorData = new ArrayList<AuthorMetadata>();
				List<String>authorInstitution = new ArrayList<String>();
				authorInstitution.add(institution);
				authorData.add(new AuthorMetadata(authorInstitution,null,null));
				metadata.setAuthor(authorData);
			}
            
			fin.close();
			
			log.info( "createMetadata" );
           
            ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
            // The mapped DTO is the only document in the returned submission.
            documents.add( EhrXdsSrcMapper.mapDocumentToDto( metadata ) );
            SourceSubmissionClientDto sourceSubmission = new SourceSubmissionClientDto();
            sourceSubmission.setDocuments(documents);
            
			return new DicomMetadataBindingRsp( sourceSubmission );
		}finally{
			log.stopActPart();
		}
	}
		
	/**
	 * Checks that a file ID stays inside its base folder. For example, "a/b.dcm" passes, while
	 * "/x", "\\x", "C:x", "../x" and "a\\..\\b" fail. The split covers both separators, and only
	 * an exact ".." segment is rejected, so a name like "..x" passes.
	 */
	private static boolean isRelativeInsideFolder( String fileID )
	{
		if( new File( fileID ).isAbsolute() || fileID.startsWith( "/" ) || fileID.startsWith( "\\" ) || fileID.indexOf( ':' ) >= 0 ) return false;
		for( String part : fileID.split( "[/\\\\]" ) ){
			if( part.equals( ".." ) ) return false;
		}
		return true;
	}

	/**
	 * A null modality returns null without a lookup. The language defaults to "en" when the
	 * session has no user or the user has no locale. A value missing from the AcquisitionModality
	 * set also yields null, so no event code is added.
	 */
	private IHEClassification mapAcquisitionModality(String modality) throws Exception {
		if( modality == null ) return null;
		String language = "en";
		if( getSession().getUsr() != null && getSession().getUsr().getLocale() != null )
			language = getSession().getUsr().getLocale().getLanguage();
		// get modality code
		Code acquisitionModalityCode = EhrBaseCodeSystemTool.getCode( CodeSystemDef.DCMCodes, SchemeSetDefinition.AcquisitionModality, language, modality );
        if( acquisitionModalityCode == null ) return null;
        // create retval
        return new IHEClassification( acquisitionModalityCode.getCode(), acquisitionModalityCode.getDisplay(), acquisitionModalityCode.getCodingScheme() );
	}
	
	/**
	 * Each pass overwrites anatomicRegionCode, so only the last item's code value is looked up.
	 * With two items holding codes A and B, only B is mapped.
	 */
	private IHEClassification mapAnatomicRegion(DcmElement regionSeq) throws Exception {
		if (regionSeq==null) return null;
		String anatomicRegionCode = null;
		for( int i = 0 ; i < regionSeq.vm() ; i++){
			Dataset anatomicRegion = regionSeq.getItem(i);
			anatomicRegionCode = anatomicRegion.getString( 0x00080100 );   // code value
			}//of for loop
		// Null when the last item has no code value, even if earlier items had one.
		if (anatomicRegionCode==null) return null;
		String language = "en";
		if( getSession().getUsr() != null && getSession().getUsr().getLocale() != null )
			language = getSession().getUsr().getLocale().getLanguage();
		// get anatomic region code
		Code anatomicRegion = EhrBaseCodeSystemTool.getCode( CodeSystemDef.DCMCodes, SchemeSetDefinition.AnatomicRegion, language, anatomicRegionCode );
        // A code missing from the AnatomicRegion set yields null, and the caller then adds no
        // region event code.
        if( anatomicRegion == null ) return null;
        // create retval
        return new IHEClassification( anatomicRegion.getCode(), anatomicRegion.getDisplay(), anatomicRegion.getCodingScheme() );
	}
	
}
