/*
 * Reads an XDM directory tree laid out as root/IHE_XDM/<subset>/METADATA.XML plus document files,
 * and sends each subset as a submission through one reused XdsSourceRequest. For every subset,
 * readSubsets runs readMetadata, which loads METADATA.XML and converts it with RequestDocumentV2,
 * and then parseDocuments. parseDocuments turns the matching ExtrinsicObjects into
 * SourceDocuments, checks that their URIs resolve inside the subset directory, compares stored
 * hashes and may rewrite patient ids in the DOM. Both optional listeners are read during
 * readSubsets, so they must be set before it is called; importSubset only submits the already
 * parsed subsets.
 */
package com.lanbelor.exchange.in.xdm;

import com.lanbelor.exchange.in.xdm.exception.PatientIdRequestException;
import com.lanbelor.exchange.in.xdm.exception.XdmImportException;
import com.lanbelor.exchange.in.xdm.listener.DicomImportNotificationListener;
import com.lanbelor.exchange.in.xdm.listener.PatientIdRequestListener;
import com.lanbelor.exchange.out.xdm.XdmSubset;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.query.ResultParsedObjects;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.source.io.RequestDocumentV2;
import com.lanbelor.xds.source.io.SoapResponseListener;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xds.util.DocumentHashCreator;
import com.lanbelor.xds.util.SubmitObjectRequestDataHandler;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class for importing data from a XDM directory.<br />
 * <br />
 * An example method for importing data is<br /><br />
 * protected void import( File xdm_root, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log ) throws Exception<br />
 * { <br />
 * 		XdmImport xdsImport = new XdmImport(); <br />
 * 		xdsImport.setPatientIdRequestListener( MyPatientIdRequestListener.getInstance() ); <br />
 * 		xdsImport.importAllSubsets( xdm_root.getAbsolutePath(), endpoint, auditParameter, log ); <br />
 * }<br /> <br />
 */
public class XdmImport implements SoapResponseListener {

	/**
	 * Created once in the constructor and reused by every importSubset call; its XDM-import flag
	 * is switched on only around each request.
	 */
	private XdsSourceRequest source_request = null;
	/**
	 * When null, no patient id is requested and the metadata keeps its original ids.
	 */
	private PatientIdRequestListener patient_id_request_listener = null;
	/**
	 * When null, DICOM documents are submitted unchanged and no DICOMDIR is imported.
	 */
	private DicomImportNotificationListener dicom_import_listener = null;
	/**
	 * Reads patient id, source record target id, author institution and classification schemes out
	 * of a parsed METADATA.XML document.
	 */
	private SubmitObjectRequestDataHandler data_extractor = new SubmitObjectRequestDataHandler();
 
	/**
	 * Parses every subset under a fixed root and merges their registry objects into one set of
	 * lists without duplicates before building the document relationships.
	 */
	public static void main( String[] args ) throws Exception {
		
		XdmImport _import = new XdmImport();
		XdmSubset subsets[] = _import.readSubsets( "F:\\xdm2" );
		ResultParser parser = new ResultParser();
		
		List<DocumentItem> di = null;
		List<SubmissionSetItem> ssi = null;
		List<FolderItem> fi = null;
		List<AssociationItem> ai = null;
		List<DocumentItem> ditems = new ArrayList<DocumentItem>();
		List<SubmissionSetItem> ssitems = new ArrayList<SubmissionSetItem>();
		List<FolderItem> fitems = new ArrayList<FolderItem>();
		List<AssociationItem> aitems = new ArrayList<AssociationItem>();
		
		for( int i = 0; i < subsets.length; i++ ){
			
			Document doc = subsets[i].getSubmitObjectsRequest();
			
			ResultParsedObjects objects = parser.parseObjects( doc.getDocumentElement() );
			
			ai = parser.parseAssociations( objects, null );
			ssi = parser.parseSubmissionSets( objects );
			fi = parser.parseFolders( objects );
			di = parser.parseDocuments( null, objects, ai );
			
			// Linear duplicate check by UUID: if two subsets both contain submission set UUID X,
			// only the one seen first is kept; folders and documents below use the same rule.
			for( SubmissionSetItem subset: ssi ){
				
				boolean allready_added = false;
				for( SubmissionSetItem ssitem: ssitems ){
					String uuid = subset.getUUID();
					if( ssitem.getUUID().equals( uuid ) )
						allready_added = true;
				}
				
				if( !allready_added )
					ssitems.add( subset );
			}
			
			for( FolderItem folder: fi ){
				
				boolean allready_added = false;
				for( FolderItem fitem: fitems ){
					String uuid = folder.getUUID();
					if( fitem.getUUID().equals( uuid ) )
						allready_added = true;
				}
				
				if( !allready_added )
					fitems.add( folder );
			}
			
			for( DocumentItem document: di ){
				
				boolean allready_added = false;
				for( DocumentItem ditem: ditems ){
					String uuid = document.getUUID();
					if( ditem.getUUID().equals( uuid ) )
						allready_added = true;
				}
				
				if( !allready_added )
					ditems.add( document );
			}
			
			// Associations carry no UUID check here; two associations count as duplicates only
			// when both source and target are equal.
			for( AssociationItem association: ai ){
				
				boolean allready_added = false;
				for( AssociationItem _association: aitems ){
					String source = association.getSource();
					String target = association.getTarget();
					
					if( _association.getSource().equals( source ) && _association.getTarget().equals( target ) )
						allready_added = true;
				}
				
				if( !allready_added )
					aitems.add( association );
			}
		}
		
		PatientContent content = new PatientContent();
		// Links the merged associations, submission sets, folders and documents into the
		// PatientContent object.
		content = parser.createDocumentRelationShip( aitems, ssitems, fitems, ditems, content );
		
	}
	
	/**
	 * Creates the importer with a new XdsSourceRequest.
	 */
	public XdmImport(){
		source_request = new XdsSourceRequest();
	}
	
    /**
     * Sets a listener to receive events on importing a Patient Id
     * @param listener
     */
    public void setPatientIdRequestListener( PatientIdRequestListener listener ){
    	patient_id_request_listener = listener;
    }

    /**
     * Removes the listener
     */
    public void removePatientIdRequestListener(){
    	patient_id_request_listener = null;
    }
	
    /**
     * Sets a listener to receive events on import dicom data
     * @param listener a DicomImportNotificationListener implementation
     */
    public void setDicomImportNotificationListener( DicomImportNotificationListener listener ){
    	dicom_import_listener = listener;
    }

    /**
     * Removes the DicomImportNotificationListener
     */
    public void removeDicomImportNotificationListener(){
    	dicom_import_listener = null;
    }
    
    /**
     * Imports all subsets in root directory to an XDS Document Registry related to given parameters
     * @param xdm_root directory where to find IHE_XDM directory
     * @param endpoint where to connect to repository
     * @param auditParameter for audit trail
     * @param log for http connection
     * @throws Exception 
     */
    public void importAllSubsets( String xdm_root, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log ) throws Exception{
		// Every subset is parsed, hash-checked and rewritten before the first submission, so an
		// error in any subset stops the import before anything is sent.
		XdmSubset subsets[] = readSubsets( xdm_root );
		
		for( int i = 0; i < subsets.length; i++ )
			importSubset( subsets[ i ], endpoint, auditParameter, log);
	
		
    }
    
    public XdmSubset[] readSubsets( String xdm_root ) throws XdmImportException, FileNotFoundException, SAXException, IOException, ParserConfigurationException, PatientIdRequestException, IndexOutOfBoundsException, NoSuchAlgorithmException{
    	// Only the IHE_XDM child of the given root is read.
    	if( !new File( xdm_root + File.separator + "IHE_XDM" ).isDirectory() )
    		throw new XdmImportException( "No IHE_XDM directory available! " + xdm_root + File.separator + "IHE_XDM" );
    	
    	// Each entry name returned by File.list is treated as a subset directory; File.list does
    	// not promise any order, so the subset order may vary.
    	String subsets_dir[] = new File( xdm_root + File.separator + "IHE_XDM" ).list();
    	
    	// An empty IHE_XDM directory is rejected rather than producing an empty array.
    	if( subsets_dir.length == 0 )
    		throw new XdmImportException( "No SUBSET directory available! " + xdm_root + File.separator + "IHE_XDM" + File.separator + "SUBSET.." );
    	
    	XdmSubset subsets[] = new XdmSubset[ subsets_dir.length ];
    	
    	for( int i = 0; i < subsets.length; i++ ){
    		
    		String subset_directory = xdm_root + File.separator + "IHE_XDM" + File.separator + subsets_dir[ i ];
    		// parseDocuments runs before getPatientID below, so the patient id is read from the
    		// document after any rewrite by the listener.
    		Document submit_object_request = readMetadata( subset_directory );
    		SourceDocumentItem[] documents = parseDocuments( subset_directory, submit_object_request );
    		try {
				subsets[ i ] = new XdmSubset( data_extractor.getPatientID( submit_object_request ), submit_object_request, documents );
			} catch (MetadataParseException e) {
				e.printStackTrace();
				// The MetadataParseException is rethrown as XdmImportException carrying only its
				// message.
				throw new XdmImportException( e.getMessage() );
			}
    	}
    
    	return subsets;
    }
    
    /**
     * Imports a Subset directly to an XDS Document Registry related to given parameters
     * @param subset an XdmSubset
     * @param endpoint where to connect to repository
     * @param auditParameter for audit trail
     * @param log for http connection
     * @throws Exception 
     */
    public void importSubset( XdmSubset subset, SoapEndpoint endpoint, XdsAuditParameter auditParameter, STLSoap log ) throws Exception{

    	// The flag is set only for this one request and cleared afterwards, so other uses of the
    	// same source_request go out without it.
    	source_request.setXdmImport( true );
    	source_request.request( subset.getSubmitObjectsRequest(), subset.getSourceDocumentItems(), endpoint, auditParameter, log );
    	source_request.setXdmImport( false );
    }
    
    private Document readMetadata( String subset_directory ) throws XdmImportException, FileNotFoundException, SAXException, IOException, ParserConfigurationException{
    	File metadata = new File( subset_directory + File.separator + "METADATA.XML" );
    	if( !metadata.isFile() )
    		throw new XdmImportException( "No METADATA.XML available! " + subset_directory + File.separator + "METADATA.XML" );
    	
    	Document document = new XmlReader().read( metadata );
    	
    	// If the first child node's name contains "stylesheet", as with an xml-stylesheet
    	// processing instruction, it is removed before the document is converted.
    	Node n = document.getFirstChild();
        if (n.getNodeName().contains("stylesheet"))
            document.removeChild(n);
    	
    	// Everything later reads the converted document that is returned here, not the one read
    	// from disk.
    	return new RequestDocumentV2().convertToV2( document );
    }

    
    /**
     * Asks the listener for a replacement patient id once per subset, collects the documents, and
     * when a replacement is given writes it into the submission set and folder
     * ExternalIdentifiers.
     */
    private SourceDocumentItem[] parseDocuments( String subset_directory, Document submit_object_request ) throws PatientIdRequestException, XdmImportException{
    	
    	String patient_id_to_change = null;
    	if( patient_id_request_listener != null ){
	    	try {
				// A null return keeps the original ids; any non-null value is written into the DOM
				// below and by the per-document overload.
				patient_id_to_change = patient_id_request_listener.onPatientIdRequest( data_extractor.getSourceRecordTargetID( submit_object_request ), data_extractor.getPatientID( submit_object_request ), data_extractor.getAuthorInstitution( submit_object_request ) );
			} catch (MetadataParseException e) {
				e.printStackTrace();
				throw new XdmImportException( e.getMessage() );
			}
    	}
    	
    	List<SourceDocument> documents = new ArrayList<SourceDocument>();
    	
    	NodeList ExtrinsicObject = submit_object_request.getElementsByTagName( "ExtrinsicObject" );
        for( int i = 0; i < ExtrinsicObject.getLength(); i++ ){
        	// An ExtrinsicObject is taken when its objectType equals this UUID, or, failing that,
        	// when it has a non-empty id whose classification scheme, looked up by data_extractor,
        	// equals the same UUID.
        	if( ( (Element) ExtrinsicObject.item( i ) ).getAttribute( "objectType" ).equals( "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1" ) )
        		parseDocuments( subset_directory, patient_id_to_change, documents, (Element) ExtrinsicObject.item( i ) );
        	
        	else if( ( (Element) ExtrinsicObject.item( i ) ).getAttribute( "id" ).length() != 0 ){
        		
        		String classificationNode = data_extractor.getClassificationSchemeForId( submit_object_request, ( (Element) ExtrinsicObject.item( i ) ).getAttribute( "id" ) );
        		if( classificationNode != null )
        			if( classificationNode.equals( "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1" ) )
        				parseDocuments( subset_directory, patient_id_to_change, documents, (Element) ExtrinsicObject.item( i ) );
        	}
        	
        	// This block runs inside the ExtrinsicObject loop, once per element; repeated runs
        	// write the same value. With no ExtrinsicObject at all the packages keep their ids.
        	if( patient_id_to_change != null ){
        		NodeList RegistryPackage = submit_object_request.getElementsByTagName( "RegistryPackage" );
        		for( int x = 0; x < RegistryPackage.getLength(); x++ ){
        			if( ( (Element) RegistryPackage.item( x ) ).getAttribute( "objectType" ).equals( "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd" ) ){
        				NodeList ExternalIdentifier = ( (Element) RegistryPackage.item( x ) ).getElementsByTagName( "ExternalIdentifier" );
        				for( int z = 0; z < ExternalIdentifier.getLength(); z++ ) {
        					
        					// Only ExternalIdentifiers under a RegistryPackage of the matched
        					// objectType and with this identificationScheme get the new value.
        					if( ( (Element) ExternalIdentifier.item( z ) ).getAttribute( "identificationScheme" ).equals( "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446" ) ) {   //patient id of the submission set
        						( (Element) ExternalIdentifier.item( z ) ).setAttribute( "value", patient_id_to_change );
        					}
        				}
        			}
        			
        			if( ( (Element) RegistryPackage.item( x ) ).getAttribute( "objectType" ).equals( "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2" ) ){
        				NodeList ExternalIdentifier = ( (Element) RegistryPackage.item( x ) ).getElementsByTagName( "ExternalIdentifier" );
        				for( int z = 0; z < ExternalIdentifier.getLength(); z++ ) {
        					if( ( (Element) ExternalIdentifier.item( z ) ).getAttribute( "identificationScheme" ).equals( "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a" ) ) { //patient id of the folder
        						( (Element) ExternalIdentifier.item( z ) ).setAttribute( "value", patient_id_to_change );
        					}
        				}
        			}
        		}
        	}
        }

    	// Each collected SourceDocument is stored into a SourceDocumentItem array for the subset.
    	return documents.toArray( new SourceDocumentItem[ 0 ] );
    }
    
    /**
     * Builds the SourceDocument for one ExtrinsicObject, verifies its hash and, when a replacement
     * id is given, rewrites the document entry's patient id in place.
     */
    private void parseDocuments( String subset_directory, String patient_id_to_change, List<SourceDocument> documents, Element ExtrinsicObject ) throws XdmImportException{
    	SourceDocument di = null;
    	
        DocumentMetadata metadata = new DocumentMetadata();
    	// The mimeType attribute is passed as both MimeType arguments.
    	metadata.setMimeType( new MimeType( ExtrinsicObject.getAttribute( "mimeType" ), ExtrinsicObject.getAttribute( "mimeType" ) ) );
    	
    	NodeList Slot = ExtrinsicObject.getElementsByTagName( "Slot" );
        for(int i = 0; i < Slot.getLength(); i++){
        	// Each URI slot adds one SourceDocument to the list, but di keeps only the last one,
        	// so the hash check below runs against the file of the last URI slot.
        	if( ( (Element) Slot.item( i ) ).getAttribute( "name" ).equals( "URI" ) ){
        				
            	// The file name is the text of the first Value child of the slot.
            	String filename = ( (Element) Slot.item( i ) ).getElementsByTagName( "Value" ).item( 0 ).getFirstChild().getNodeValue();
            	File document_file = resolveDocumentFile( subset_directory, filename );
            	di = new SourceDocument( document_file, null );
            	di.setMetadata( metadata );
            	
            	if( di.getDocumentType().equals( "dcm" ) && dicom_import_listener != null ){
            		try {
						// DICOMDIR is looked up three levels above the document. For example,
						// root/IHE_XDM/SUBSET01/IMG1.dcm gives parent SUBSET01, then IHE_XDM, then
						// getParent is root, so the listener gets root/DICOMDIR.
						File kos_changed_ae = dicom_import_listener.importDicomData( new File( di.getDocument().getParentFile().getParentFile().getParent() + File.separator + "DICOMDIR" ), di.getDocument() );
						if( kos_changed_ae != null ) //a changed version is returned if the object needed changes
							di.setDocument( kos_changed_ae );
					} catch (Exception e) {
						e.printStackTrace();
						// Any listener failure aborts the subset as an XdmImportException.
						throw new XdmImportException( "Error at dicom import! " + e.getMessage() );
					}
            	}
            	
              	// The ExtrinsicObject id becomes the document id, linking the file to its metadata
              	// entry.
              	di.setDocumentID( ExtrinsicObject.getAttribute( "id" ) );
              	documents.add( di );
        	}
        }
        
        // Counts every entry in the subset directory, METADATA.XML included. With only
        // METADATA.XML there is 1 entry and no error; with a second file and no URI slot the
        // import fails.
        int files = new File( subset_directory ).listFiles().length;
        if( di == null && files > 1 )
        	throw new XdmImportException( "Found documents in " + subset_directory + " but Metadata contains no URI!" );

        if( di != null ){
	        Slot = ExtrinsicObject.getElementsByTagName( "Slot" );
	        for( int i = 0; i < Slot.getLength(); i++ ){
	        	if( ( (Element) Slot.item( i ) ).getAttribute( "name" ).equals( "hash" ) ){      	
	        		String hash = ( (Element) Slot.item( i ) ).getElementsByTagName( "Value" ).item( 0 ).getFirstChild().getNodeValue();
	              	try {
	            		
	            		if( di.getDocument() != null ){
		              		String file_hash = DocumentHashCreator.createHash( di.getDocument() );
		              		// The comparison ignores case, so upper and lower case hex spellings
		              		// of the same hash both match.
		              		if( !hash.equalsIgnoreCase( file_hash ) )
		              			throw new XdmImportException( "Document " + di.getDocument().getAbsolutePath() + " seems to be modified, calculated hash " + file_hash + " doesnt match the metadata hash " + hash );
	            		}
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
	
	
	        	} 
	        }
        }
        
        if( patient_id_to_change != null ){
			NodeList ExternalIdentifier = ExtrinsicObject.getElementsByTagName( "ExternalIdentifier" );
			for( int i = 0; i < ExternalIdentifier.getLength(); i++ ){
				// Only ExternalIdentifiers inside this ExtrinsicObject are changed, and only those
				// with this identificationScheme.
				if( ( (Element) ExternalIdentifier.item( i ) ).getAttribute( "identificationScheme" ).equals( "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427" ) ){ //patient id of the document entry
					( (Element) ExternalIdentifier.item( i ) ).setAttribute( "value", patient_id_to_change );
				}
			}
        }
    }

    /**
     * Resolves a URI slot against the subset directory and rejects any path whose canonical form
     * lies outside it; the non-canonical File is returned.
     */
    private File resolveDocumentFile( String subset_directory, String filename ) throws XdmImportException{
    	File document_file = new File( subset_directory + File.separator + filename );
    	String base_path;
    	String document_path;
    	try {
    		// The trailing separator prevents a sibling prefix match. For subset
    		// /x/IHE_XDM/SUBSET1, the name ../SUBSET10/a.pdf resolves to
    		// /x/IHE_XDM/SUBSET10/a.pdf; without the separator, /x/IHE_XDM/SUBSET1 would still be
    		// a prefix and the path would pass.
    		base_path = new File( subset_directory ).getCanonicalPath() + File.separator;
    		document_path = document_file.getCanonicalPath();
    	} catch (IOException e) {
    		// A failing canonicalization is reported as XdmImportException with the original
    		// message appended.
    		throw new XdmImportException( "Cannot resolve document " + filename + " in " + subset_directory + ": " + e.getMessage() );
    	}
    	if( !document_path.startsWith( base_path ) )
    		throw new XdmImportException( "Document URI " + filename + " points outside of " + subset_directory + "!" );
    	return document_file;
    }

	/**
	 * The SoapResponseListener callbacks only print to standard output and do not change any
	 * importer state.
	 */
	@Override
	public void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items) {
		System.out.println( "No connection to repository " + e.getMessage() );
	}

	@Override
	public void onSoapErrorResponse(Exception ex, String response) {
		System.out.println( "Error sending to repository" );
		System.out.println( response );
		ex.printStackTrace();
	}

	@Override
	public void onSoapSuccessResponse(String response) {
		System.out.println( "Success sending to repository" );
		System.out.println( response );
	}
	
	
	/**
	 * Accepts a name when its last path component contains afn anywhere. For example, with afn
	 * "SUBSET", "SUBSET01" and "OLD_SUBSET" are accepted and "METADATA.XML" is not.
	 */
	class DirFilter implements FilenameFilter {
		String afn;
	
		DirFilter(String afn) { this.afn = afn; }
	
		@Override
		public boolean accept(File dir, String name) {
		// Strip path information:
		String f = new File(name).getName();
			return f.indexOf(afn) != -1;
		}
	}
}
