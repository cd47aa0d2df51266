/*
 * Exports a patient's XDS content as one XdmSubset per submission set. createSubset walks the
 * top-level documents and then each folder and its documents, downloads every document through the
 * stored query into a local file, and groups the results by submission set unique ID in
 * XdmContainer objects. buildSubsets then creates a SubmitObjectsRequest for each container with
 * MetadataCreator and wraps it with the container's files in an XdmSubset. One running counter is
 * shared by every download in a call, so each retrieved file gets a different name.
 */
package com.lanbelor.exchange.out.xdm;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.exception.DocumentAvailabilityException;
import com.lanbelor.xds.exception.XuaSecurityAssertionException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMapperInitiatingException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingAccessException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingException;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.XdsStoredQuery;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import javax.xml.soap.SOAPException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class XdmSubsetCreator {
	/**
	 * Every document retrieval in this class goes through this query.
	 */
	private XdsStoredQuery query = null;
	
	public XdmSubsetCreator (final XdsStoredQuery query) {
		this.query = query;
	}
	
	/**
	 * <p>Creates XDM subsets (one per submission set) from a PatientContent,
	 * retrieving each document via the stored query.</p>
	 *  
	 * @param exporting_user
	 * @param patient_content
	 * @param auditParameter
	 * @param log
	 * @return <code>XdmSubset[]</code>, the XDM packages (null, if no content is given)
	 * @throws Exception
	 */
	public XdmSubset[] createSubset (final String exporting_user,
									 final PatientContent patient_content,
									 final XdsAuditParameter auditParameter,
									 final STLSoap log) throws Exception {
		// A null content yields null rather than an empty array, so callers must check for both.
		if (patient_content == null) {
			return null;
		}
		
		// collect documents from content, grouped by submission set
		Hashtable<String, XdmContainer> submission_set_map = new Hashtable<String, XdmContainer>();
		List<DocumentItem> documents = patient_content.getDocuments();
		int counter = 0;
		// Top-level documents are numbered first: with two of them, they get counter values 0 and
		// 1, and the first document inside a folder continues with 2.
		for (DocumentItem document : documents) {
			String ss_uid = document.getSubmissionSet().getUniqueID();
			// A document whose submission set already has a container is added to it; otherwise a
			// new container is created and takes that document's submission set.
			if (submission_set_map.containsKey (ss_uid)) {
				// add container entry
				submission_set_map.get (ss_uid).addDocumentItem (document);
				submission_set_map.get (ss_uid).addDocumentFile (retrieveDocument (document,
																				   counter,
																				   auditParameter,
																				   log));
			}
			else {
				// create container entries
				XdmContainer container = new XdmContainer();
				container.addDocumentItem (document);
				container.setSubmissionSet (document.getSubmissionSet());
				container.addDocumentFile (retrieveDocument (document,
															 counter,
															 auditParameter,
															 log));
				submission_set_map.put (ss_uid, 
										container);
			}
			++counter;
			
		}
		
		// A folder lands in its own submission set's container; a folder whose submission set has
		// no documents still gets a container, and so a subset with no files.
		List<FolderItem> folders = patient_content.getFolders();
		for (FolderItem folder : folders) {
			String ss_uid = folder.getSubmissionSet().getUniqueID();
			if (submission_set_map.containsKey (ss_uid)) {
				// A container holds one folder, so a later folder with the same submission set
				// replaces an earlier one.
				submission_set_map.get (ss_uid).setFolderItem (folder);
			}
			else {
				XdmContainer container = new XdmContainer();
				container.setSubmissionSet (folder.getSubmissionSet());
				container.setFolderItem (folder);
				submission_set_map.put (ss_uid,
										container);
			}
			
			// Folder documents are grouped by their own submission set, which can differ from the
			// folder's.
			documents = folder.getDocuments();
			for (DocumentItem document : documents) {
				ss_uid = document.getSubmissionSet().getUniqueID();
				if (submission_set_map.containsKey (ss_uid)) {
					// add container entry
					submission_set_map.get (ss_uid).addDocumentItem (document);
					submission_set_map.get (ss_uid).addDocumentFile (retrieveDocument (document,
																					   counter,
																					   auditParameter,
																					   log));
				}
				else {
					// create container entries
					XdmContainer container = new XdmContainer();
					container.addDocumentItem (document);
					container.setSubmissionSet (document.getSubmissionSet());
					container.addDocumentFile (retrieveDocument (document,
																 counter,
																 auditParameter,
																 log));
					submission_set_map.put (ss_uid, 
											container);
				}
				++counter;
			}
		}
		
		return buildSubsets (submission_set_map);
	}
	
	/**
	 * The array has one slot per container and is filled in Hashtable key enumeration order, which
	 * need not match the order in which submission sets were met.
	 */
	private XdmSubset[] buildSubsets (final Hashtable<String, XdmContainer> submission_set_map) throws Exception {
		int counter = 0;
		
		XdmSubset[] subsets = new XdmSubset[submission_set_map.size()];
		Enumeration<String> e = submission_set_map.keys();
		while (e.hasMoreElements()) {
			String ss_uid = e.nextElement();
			XdmContainer container = submission_set_map.get (ss_uid);
			// The SOR is built from the downloaded files, so the metadata and the file slots that
			// XdmSubset adds refer to the same documents.
			Document sor = new MetadataCreator (container.getDocumentFiles(),
												container.getSubmissionSet(),
												container.getFolderItem()).create();
			subsets[counter++] = new XdmSubset (container.getSubmissionSet().getPatientID(),
												container.getSubmissionSet().getUniqueID(),
												sor,
												container.getDocumentFiles());
		}
		
		return subsets;
	}
	
	private SourceDocumentItem retrieveDocument (final DocumentItem di,
												 final int counter,
												 final XdsAuditParameter auditParameter,
												 final STLSoap log) throws MalformedURLException,
																		   IOException,
								 					   						   RepositoryUniqueIdMappingAccessException,
								 					  						   RepositoryUniqueIdMappingException,
								 					  						   NamingException,
								 					  						   XuaSecurityAssertionException,
								 					  						   DocumentAvailabilityException,
								 					  						   RepositoryUniqueIdMapperInitiatingException,
								 					  						   DOMException,
								 					  						   ParserConfigurationException,
								 					  						   SOAPException,
								 					  						   SException {
		InputStream doc = query.retrieveDocument (di,
												  auditParameter,
												  log).getDocumentStream();
		try {
		// The extension is chosen by the first substring found in the MIME type, checked as pdf,
		// xml, dicom, then text: "text/xml" gives doc4.xml, not .txt, and an unmatched type keeps
		// the bare name "doc4".
		String tmp_file = "doc" + counter;
		// file extension by mime type
		if (di.getMimeType().getMimeType().indexOf ("pdf") != -1) {
			tmp_file = "doc" + counter + ".pdf";
		}
		else if (di.getMimeType().getMimeType().indexOf ("xml") != -1) {
			tmp_file = "doc" + counter + ".xml";
		}
		else if (di.getMimeType().getMimeType().indexOf ("dicom") != -1) {
			tmp_file = "doc" + counter + ".dcm";
		}
		else if (di.getMimeType().getMimeType().indexOf ("text") != -1) {
			tmp_file = "doc" + counter + ".txt";
		}
		// The name is relative, so the file is created in the process's working directory and
		// overwrites any file of the same name there.
		FileOutputStream fos = new FileOutputStream (tmp_file);
		byte[] buffer = new byte[65536];
		int bytes = 0;
		while ((bytes = doc.read (buffer)) != -1) {
			fos.write (buffer,
					   0,
					   bytes);
		}
		fos.close();
		File f = new File (tmp_file);
		// Files stay on disk until the JVM exits, since XdmSubset reads their length and name
		// after this method returns.
		f.deleteOnExit();
		return new XdmDocumentItem (f,
									di);
		}
		finally {
			// The retrieved stream is closed on every exit path, including a failed write.
			doc.close();
		}
	}
	
	/**
	 * Pairs a downloaded file with the query metadata it came from; the DocumentItem is passed
	 * directly as its DocumentMetadata.
	 */
	private class XdmDocumentItem implements SourceDocumentItem {
		private File document = null;
		private InputStream document_stream = null;
		private DocumentMetadata metadata = null;
		private String document_id = null;
		
		public XdmDocumentItem (final File f,
								final DocumentMetadata dm) {
			// The file is required, and the metadata must be non-null as well, because its UUID is
			// read on the next lines.
			if (f == null) {
				throw new IllegalArgumentException ("file is null");
			}
			document = f;
			metadata = dm;
			// The document ID is the metadata UUID, the same value XdmSubset matches against the
			// ExtrinsicObject id.
			setDocumentID (dm.getUUID());
		}
		
		@Override
		public File getDocument () {
			return document;
		}
		
		/**
		 * Unless document_stream is set, each call opens a new FileInputStream that the caller
		 * must close; if opening fails, the trace is printed and null is returned.
		 */
		public InputStream getDocumentStream () {
			if (document_stream != null) {
				return document_stream;
			}
			if (document != null) {
				try {
					return new FileInputStream (document);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		public void setDocumentID (final String document_id) {
			this.document_id = document_id;
		}
		
		public String getDocumentID () {
			return document_id;
		}
		
		@Override
		public DocumentMetadata getMetadata () {
			return metadata;
		}
		
		public boolean isSigned () {
			return false;
		}
	}
	
	/**
	 * Collects everything belonging to one submission set: its documents, the downloaded files,
	 * the submission set item and at most one folder.
	 */
	private class XdmContainer {
		Vector<DocumentItem> di = new Vector<DocumentItem>();
		SubmissionSetItem submission_set = null;
		FolderItem folder = null;
		Vector<SourceDocumentItem> files = new Vector<SourceDocumentItem>();
		
		public void addDocumentItem (final DocumentItem item) {
			di.add (item);
		}
		
		public void setSubmissionSet (final SubmissionSetItem item) {
			submission_set = item;
		}

		public void setFolderItem (final FolderItem item) {
			folder = item;
		}
		
		public void addDocumentFile (final SourceDocumentItem item) {
			files.add (item);
		}
		
		public SubmissionSetItem getSubmissionSet () {
			return submission_set;
		}
		
		public FolderItem getFolderItem () {
			return folder;
		}
		
		/**
		 * Files come back in the order they were added, which follows the traversal in
		 * createSubset.
		 */
		public SourceDocumentItem[] getDocumentFiles () {
			return files.toArray (new SourceDocumentItem[] {});
		}
	}
}
