/*
 * Writes XDS submission subsets to a directory in the XDM media layout. The layout is an INDEX.HTM
 * summary page, IHE_XDM/SUBSETnn folders holding METADATA.XML and renamed document copies, a
 * stylesheet, CSS, images, README.TXT and optional DICOM files; a separate method zips a directory
 * tree. exportSubmission checks its input, records audit details, sets xdm_root and then calls
 * createFileStructure and writeDicom. The index page travels as one string through createSubsets,
 * writePatientInformation, the patient-name or folder row writers and writeSubmissionSet, each
 * appending markup and returning it. The fields xdm_root and user are set by exportSubmission and
 * read by the writers, so every path and header value comes from the most recent call.
 */
package com.lanbelor.exchange.out.xdm;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.xds.audit.EventOutcomeIndicator;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.source.io.RequestDocumentV3;
import com.lanbelor.xds.util.SubmitObjectRequestDataHandler;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * This class must be used for exporting XDS documents to a XDM conform media. For more information about XDM, please visit http://ihe.net <br/>
 */
public class XdmExport {
	/**
	 * When non-null, its values fill the index header cells ahead of the user and organization
	 * fallbacks.
	 */
	private XdmExportAuthor authorData = null;
	/**
	 * Assigned by exportSubmission before any writer runs; every output path is built from it.
	 */
	private String xdm_root = null;
	/**
	 * Serializes the metadata DOM; its UTF-8 encoding matches the decoding in
	 * serializeMetadataToString.
	 */
	private XmlSerializer formater = null;
	/**
	 * Reads the submission set unique ID used as the audit participant object.
	 */
	private SubmitObjectRequestDataHandler data_extractor = new SubmitObjectRequestDataHandler();
	
	/**
	 * Copied from the audit user only when authorData is null; it then fills the Author cell, and
	 * a later call without a user keeps the earlier value.
	 */
	private String user = null;
	/**
	 * When non-null, supplies the Institution, Address and State cells and the README creator
	 * block in place of author data.
	 */
	private Organization organization = null;
	
	/**
	 * Without author data, the Author cell falls back to the audit user name.
	 */
	public XdmExport() {
		this(null);			
	}
	
	public XdmExport(XdmExportAuthor authorData) {
		// store the data relevant for the export index file (author, origanization, etc.)		
		this.authorData = authorData;	
		// UTF-8 matches the charset declared in the index page's meta tag.
		formater = new XmlSerializer("UTF-8");
	}
	
	/**
	 * Exports XDS documents containing within the submission subsets to the directory xdm_root.
	 * 
	 * @param auditParameter audit informaton relevant for creating the audit information
	 * @param xdm_root path of the directory
	 * @param subset array of submission subsets
	 * @param dicom optional dicom data to be exported as well
	 * @throws XdmStructuralException if the Xdm structure is not correct (e.g. no subsets, no root directory specified)
	 * @throws IOException if IO errors occur
	 * @throws ParserConfigurationException is thrown if the metadata can not be parsed to a xml DOM document
	 * @throws MetadataParseException if the submission metadata can not be read
	 * 
	 */
	public void exportSubmission(XdsAuditParameter auditParameter, String xdm_root, XdmSubset[] subset, DicomSubset dicom) throws XdmStructuralException, IOException, ParserConfigurationException, MetadataParseException {
		// Both checks run before any field changes, so a rejected call leaves xdm_root and user as
		// they were; a null array fails here with a NullPointerException instead.
		if(subset.length == 0) {
			throw new XdmStructuralException("No Subsets");
		}
		if(xdm_root == null) {
			throw new XdmStructuralException("No xdm_root");
		}
				
		// The participant object set here from the first subset is only a starting value:
		// createSubsets overwrites it for each subset before logging.
		try {
			if(auditParameter != null) {
				String submission_uid = data_extractor.getSubmissionSetUniqueID(subset[0].getSubmitObjectsRequest());				
				auditParameter.setParticipantObject(new ParticipantObject(submission_uid, null, null, null, null));
				
				if(authorData == null) {
					ActiveParticipant u = auditParameter.getUser();
					if(u != null) {
						user = u.getUserName();				
					}
				}
			}
		} catch(MetadataParseException e) {
			// A metadata failure at this stage is reported as a structural error, unlike the same
			// failure in createFileStructure, which is rethrown as is.
			throw new XdmStructuralException(e.getMessage());
		}
		
		
		// store the root directory of the xdm media - internal variable
		this.xdm_root = xdm_root;
		
		// create the necessary files and directories
		try {
			// Each failure is audited with the minor-failure outcome and rethrown. Subsets written
			// before the failure have already logged success, so one export can record both
			// outcomes.
			createFileStructure(subset, auditParameter);	
		} catch(IOException e) {
			e.printStackTrace();
			XdsAudit.logDocumentExport(auditParameter, EventOutcomeIndicator.MINORFAILURE.getCode());
			throw e;
		} catch(ParserConfigurationException e) {
			e.printStackTrace();
			XdsAudit.logDocumentExport(auditParameter, EventOutcomeIndicator.MINORFAILURE.getCode());
			throw e;
		} catch(MetadataParseException e) {
			e.printStackTrace();
			XdsAudit.logDocumentExport(auditParameter, EventOutcomeIndicator.MINORFAILURE.getCode());
			throw e;
		}
		
		try {
			// DICOM files are written last, so a failure here leaves the finished XDM part on disk
			// and logs a minor failure after the subset successes.
			writeDicom(dicom);
		} catch(IOException e) {
			e.printStackTrace();
			XdsAudit.logDocumentExport(auditParameter, EventOutcomeIndicator.MINORFAILURE.getCode());
			throw e;
		}		
	}
	
	/**
	 * This function creates the html / xml file structure within the xdm root directory.
	 * 
	 * @throws IOException 
	 * @throws ParserConfigurationException 
	 * @throws MetadataParseException 
	 */
	private void createFileStructure(XdmSubset[] subset, XdsAuditParameter auditParameter) throws IOException, ParserConfigurationException, MetadataParseException {
		// create the IHE_XDM directory used for storing the submission subsets
		createIheXdmDirectory();
		
		// read the existing index page, empty if there is none
		String index = createIndexHtml();
		
		// flag indicating if it is a new index file or the file has been existant
		boolean is_new_index_file = index.length() == 0;
		
		// create the html code 
		if(is_new_index_file) {
			// The page header is built only for a new index; an existing page is reused as is, and
			// createSubsets strips its closing tags before appending.
			StringBuffer buffer = new StringBuffer();
									
			buffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.0//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic10.dtd\">");
			buffer.append("<html>");
			buffer.append("<head>");
			buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>");
			buffer.append("<title>ExampleSoft XDM</title>");
			buffer.append("<link rel=\"stylesheet\" href=\"index.css\" type=\"text/css\" />");
			buffer.append("</head>");
			buffer.append("<body>");
			
			// header
			buffer.append("<div width=\"100%\">");
			buffer.append("<img src=\"header.jpg\" width=\"500px\">");
			buffer.append("</div>");			
			
			buffer.append("<p><br/></p>");
						
			// title of the export
			buffer.append("<table class=\"table100\">");
				buffer.append("<tr><th class=\"tableTitle\"><h1>SpiritEHR - XDM Document</h1></th></tr>");
				buffer.append("<tr><th class=\"tableTitle\"><h3>(Cross-Enterprise Document Media Interchange)</h3></th></tr>");
			buffer.append("</table>");
			
			buffer.append("<p><br/></p>");
			
					
			// first seperator information: author, institution, address
			buffer.append("<table class=\"tableTitleColored\">");
				buffer.append("<tr><td><h3 style=\"color: white;\">Data Creator and additional information</h3></td></tr>");
			buffer.append("</table>");	
		
			buffer.append("<p></p>");
			
			buffer.append("<table class=\"tableData\">");
				buffer.append("<tr>");
					buffer.append("<td class=\"tableDataWidth200\"><strong>Author:</strong></td>");
					buffer.append("<td class=\"tableDataWidth400\">");
					// The author cell tries authorData first, then the audit user name, and
					// otherwise stays empty.
					if(this.authorData != null && this.authorData.getAuthor() != null) {
						buffer.append(this.authorData.getAuthor());						
					} else if(user != null){
						buffer.append(this.user);
					}
					buffer.append("</td>");
					buffer.append("<td class=\"tableDataWidth150\"><strong>Additional information:</strong></td>");					
					buffer.append("<td class=\"tableDataWidth100\"><em><a href=\"README.TXT\">readme.txt</a></em></td>");
				buffer.append("</tr>");
				buffer.append("<tr>");
					buffer.append("<td class=\"tableDataWidth200\"><strong>Institution:</strong></td>");
					buffer.append("<td class=\"tableDataWidth400\">");
					if(this.authorData != null && this.authorData.getOrganization() != null) {
						buffer.append(this.authorData.getOrganization());
					} else if(organization != null){
						// Without author data, the institution is the first getO value of the
						// organization.
						buffer.append(organization.getO()[0]);
					}
					buffer.append("</td>");
					buffer.append("<td class=\"tableDataWidth150\"><strong>XDM - Technical Framework:</strong></td>");					
					buffer.append("<td class=\"tableDataWidth100\"><em><a href=\"http://www.ihe.net/Technical_Framework/upload/IHE_ITI_TF_6-0_Vol2b_FT_2009-08-10.pdf\">XDM - PDF file</a></em></td>");
				buffer.append("</tr>");
				buffer.append("<tr>");
					buffer.append("<td class=\"tableDataWidth200\"><strong>Address:</strong></td>");
					buffer.append("<td class=\"tableDataWidth400\">");
						// The organization fallback joins the first getPostalCode and first getSt
						// values with a space, for example "1010" and "Main" give "1010 Main";
						// when only one exists, it is written alone.
						if(this.authorData != null && this.authorData.getOrganizationAddress() != null) {
							buffer.append(this.authorData.getOrganizationAddress());
						} else if(organization != null) {							
							if(organization.getPostalCode() == null || organization.getPostalCode().length == 0) {								
								if(organization.getSt() != null && organization.getSt().length != 0) {
									buffer.append(organization.getSt()[0]);
								}
							} else {								
								if(organization.getSt() == null || organization.getSt().length == 0) {
									buffer.append(organization.getPostalCode()[0]);		
								} else {
									buffer.append(organization.getPostalCode()[0] + " " + organization.getSt()[0]);		
								}
							}
						}	
					buffer.append("</td>");
					buffer.append("<td></td>");
					buffer.append("<td></td>");
				buffer.append("</tr>");
				buffer.append("<tr>");
					buffer.append("<td class=\"tableDataWidth200\"><strong>State:</strong></td>");
					buffer.append("<td class=\"tableDataWidth400\">");
					// The organization fallback uses the first getL value, only when that array is
					// present and non-empty.
					if(this.authorData != null && this.authorData.getOrganizationState() != null) {
						buffer.append(this.authorData.getOrganizationState());
					} else if(organization != null && organization.getL() != null && organization.getL().length != 0) {
						buffer.append(organization.getL()[0]);
					}
					buffer.append("</td>");
					buffer.append("<td></td>");
					buffer.append("<td></td>");
				buffer.append("</tr>");
			buffer.append("</table>");
			
			buffer.append("<p></p>");
			
			buffer.append("<table class=\"tableTitleColored\">");
				buffer.append("<tr><td><h3 style=\"color: white;\">Export Data</h3></td></tr>");
			buffer.append("</table>");	
			
			buffer.append("<p></p>");
			
			// The body is left open here because the subset tables and the closing tags are
			// appended after it.
			index = buffer.toString();
		}
		
		// write the subsets
		index = createSubsets(is_new_index_file, index, subset, auditParameter);
					
		// END of XDM Export
		index += "</body>";
		// The two tags are appended with no whitespace between them, producing exactly the
		// "</body></html>" marker that createSubsets searches for when the next export reuses this
		// page.
		index += "</html>";
		
		// write the index.html page
		writeIndexHtml(index);

		// write the metadata.xsl file and the index.css file
		writeStylesheet();
		
		// xdm header.jpg and seperator.png images
		writeImages();
		
		// write the readme.txt file
		writeReadme();
	}
	
	/**
	 * This function returns the content of the INDEX.HTM page within the xdm root directory. If no such page is found, an empty string is returned.
	 * 
	 * @return the content of the index file as a string
	 * @throws IOException if IO error occurs
	 */
	private String createIndexHtml() throws IOException {
		// Reads the whole file into memory in 64 KB chunks and decodes it as UTF-8, the same
		// encoding writeIndexHtml uses.
		File index = new File(xdm_root + File.separator + "INDEX.HTM");
		
		// A missing file returns an empty string, which createFileStructure treats as a new index;
		// an existing but empty file is treated the same way.
		if(index.exists() == false) {
			return new String();
		}
		
		byte[] buffer = new byte[65536];
		int bytes = 0;
		
		FileInputStream fin = new FileInputStream(index);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		while((bytes = fin.read(buffer)) != -1) {
			baos.write(buffer, 0, bytes);
		}

		fin.close();
		
		return new String(baos.toByteArray(), "UTF-8");
	}
	
	/**
	 * Overwrites the whole page, since the string already holds any earlier content plus the new
	 * subsets.
	 */
	private void writeIndexHtml(String index) throws IOException {
		FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "INDEX.HTM");
		fos.write(index.getBytes("UTF-8"));
		fos.close();
	}
	
	/**
	 * Copies bundled resources, looked up through getInputStream, into the root so that the
	 * stylesheet link in each METADATA.XML and the CSS link in the index resolve.
	 */
	private void writeStylesheet() throws IOException {
		try (FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "metadata.xsl");
				InputStream in = getInputStream("xdm/metadata.xsl")) {
			streamBytes(in, fos);
		}
		
		try (FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "index.css");
				InputStream in = getInputStream("xdm/index.css")) {
			streamBytes(in, fos);
		}
	}
	
	/**
	 * The header image is referenced by the index header and the separator image by the CSS file
	 * copied alongside it.
	 */
	private void writeImages() throws IOException {
		try (FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "header.jpg");
				InputStream in = getInputStream("xdm/header.jpg")) {
			streamBytes(in, fos);
		}
		
		try (FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "seperator.png");
				InputStream in = getInputStream("xdm/seperator.png")) {
			streamBytes(in, fos);
		}
	}	
	
	/**
	 * Builds the text in memory and then replaces any existing README.TXT.
	 */
	private void writeReadme() throws IOException {
		StringBuffer buffer = new StringBuffer();

		buffer.append("Data on this drive is arranged in standard XDM format.\n");
	    buffer.append("The IHE_XDM directory contains subdirectories for each exported Document.\n");
	    buffer.append("Each subdirectory will contain a metadata file, as well as the exported Document.\n\n");		
	    buffer.append("Application:\n");
	    buffer.append("ExampleSoft XDM Creator\n\n");
	    buffer.append("Contact:\n");
	    buffer.append("ExampleSoft GmbH\n");
	    buffer.append("Examplestreet 1\n");
	    buffer.append("1000 Example City\n");
	    
	    // The creator block is added only when an organization is set, and each line only when its
	    // first value exists.
	    if(organization != null) {
	    	buffer.append("\n");
	    	buffer.append("Creator:\n");	    	
	    	
	    	if(organization.getO() != null && organization.getO().length != 0) {
	    		buffer.append(organization.getO()[0] + "\n");
	    	}
	    	
	    	if(organization.getStreet() != null && organization.getStreet().length != 0) {
	    		buffer.append(organization.getStreet()[0] + "\n");
	    	}
	    	
	    	
	    	// Same postal-code and getSt combination rule as the Address cell of the index page,
	    	// with a newline after it.
	    	if(organization.getPostalCode() == null || organization.getPostalCode().length == 0) {	    		
	    		if(organization.getSt() != null && organization.getSt().length != 0) {
	    			buffer.append(organization.getSt()[0] + "\n");
	    		}
	    	} else {	    		
	    		if(organization.getSt() == null || organization.getSt().length == 0) {
	    			buffer.append(organization.getPostalCode()[0] + "\n");	    			
	    		} else {
	    			buffer.append(organization.getPostalCode()[0] + " " + organization.getSt()[0] + "\n");	    			
	    		}
	    	}
	    	
	    	
	    	if(organization.getL() != null && organization.getL().length != 0) {
	    		buffer.append(organization.getL()[0] + "\n");
	    	}
	    }
	    
		FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "README.TXT");
		fos.write(buffer.toString().getBytes());
		fos.close();
	}
	
	/**
	 * Does nothing when dicom is null or when either its DICOMDIR file or its file directory is
	 * null.
	 */
	private void writeDicom(DicomSubset dicom) throws IOException {		
		if(dicom == null) {
			// do not write anything			
			return;
		}
		
		if(dicom.getDicomDir() == null || dicom.getDicomFileDirectory() == null) {
			return;
		}				
		
		// write the dicomdir file
		try (FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "DICOMDIR");
				FileInputStream fin = new FileInputStream(dicom.getDicomDir())) {
			streamBytes(fin, fos);
		}
		
		// write the respective dicom directory and its files
		String dir = dicom.getDicomFileDirectory().getName();
		
		// The copy directory takes the last name component of the source directory, e.g. a source
		// ".../IMAGES" becomes "<root>/IMAGES".
		new File(xdm_root + File.separator + dir).mkdirs();
		
		// Entries are copied one level deep under their original names.
		File[] files = dicom.getDicomFileDirectory().listFiles();
		
		for(int i = 0;i < files.length;i++) {
			String dicomfile = files[i].getName();
			
			try (FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + dir + File.separator + dicomfile);
					FileInputStream fin = new FileInputStream(files[i])) {
				streamBytes(fin, fos);
			}
		}
		
	}
	
	
	/**
	 * This function creates the xdm root directory and the IHE_XDM directory in which the submission subsets are stored.
	 */
	private void createIheXdmDirectory() throws IOException {
		// mkdirs creates any missing parents; directories that already exist are left in place.
		if(new File(xdm_root).exists() == false) {
			new File(xdm_root).mkdirs();
		}
		
		new File(xdm_root + File.separator + "IHE_XDM").mkdirs();
	}
	
	private String createSubsets(boolean is_new_index_file, String index, XdmSubset[] subset, XdsAuditParameter auditParameter) throws ParserConfigurationException, IOException, MetadataParseException {
		// Numbering below depends on this directory existing, because list() on a missing
		// directory returns null.
		if(new File(xdm_root + File.separator + "IHE_XDM").exists() == false) {
			new File(xdm_root + File.separator + "IHE_XDM").mkdirs();			
		}
		
		// Numbering continues after the entries already in IHE_XDM: with 3 existing entries and 2
		// subsets, the folders are SUBSET04 and SUBSET05. Every entry counts, not only SUBSET
		// folders.
		int existing_subsets = new File(xdm_root + File.separator + "IHE_XDM").list().length;		
				
		for(int i = 0;i < subset.length;i++) {
			int subset_number = (i + 1) + existing_subsets;
			String subset_counter = null;
			
			// Pads to at least two digits: 7 gives "07", 12 gives "12", 105 gives "105".
			if(subset_number < 10) {
				subset_counter = "0" + subset_number;
			} else {
				subset_counter = "" + subset_number;
			}
								
			// create a folder with the name of subset_counter
			new File(xdm_root + File.separator + "IHE_XDM" + File.separator + "SUBSET"+ subset_counter).mkdirs();
			
			// A new page gets a table appended after its header. A reused page swaps its closing
			// marker for the table tag once; because replaceAll removes every marker, later
			// subsets in the same loop fall to the plain append branch.
			if(is_new_index_file) {
				// then append the patient id and the metadata/document links
				index += "<table class=\"tableData\">";				
			} else {
				// check whether the existing file ends with the closing </body></html> tags
				if(index.indexOf("</body></html>") != -1) {
					// at the end of the file, remove the finishing tags and append the data
					index = index.replaceAll("</body></html>", "<table class=\"tableData\">");						
				} else {
					// this is not the last one, append the data
					index += "<table class=\"tableData\">";
				}
			}
						 
			// Appends the subset's rows, writes its files and closes the table.
			index = writePatientInformation(index, subset[i], subset_counter);
			
			// Runs after writePatientInformation has written the subset's documents and metadata,
			// so success is logged only for subsets that are on disk.
			if(auditParameter != null) {
				String submission_uid = data_extractor.getSubmissionSetUniqueID(subset[i].getSubmitObjectsRequest());				
				auditParameter.setParticipantObject(new ParticipantObject(submission_uid, null, null, null, null));
				
				XdsAudit.logDocumentExport(auditParameter, EventOutcomeIndicator.SUCCESS.getCode());
			}
		}
		
		return index;
	}
	
	/**
	 * Without document items, a single Folder row is written; otherwise only the first item's
	 * metadata supplies the patient rows.
	 */
	private String writePatientInformation(String index, XdmSubset subset, String subset_counter) throws ParserConfigurationException, IOException {
		if(subset.getSourceDocumentItems() == null || subset.getSourceDocumentItems().length == 0) {			
			index = writeFolder(index, subset, subset_counter);
		} else {
			SourceDocumentItem item = subset.getSourceDocumentItems()[0];
			
			// Entries are read as "PID-n|value", and each value is the text after the first pipe.
			List<String> sourcePatientInfo = item.getMetadata().getSourceRecordTargetInfo();
			
			if(sourcePatientInfo == null || sourcePatientInfo.size() == 0) {
				// does not include any information, just write the submission set download link
				index = writeEmptyPatientName(index, subset, subset_counter);
			} else {
				// there must be a source patient info
				String patientNamePid = null;
				
				// When several PID-5 entries exist, the last one wins.
				for(String patientInfo : sourcePatientInfo) {
					if(patientInfo.startsWith("PID-5")) {
						patientNamePid = patientInfo;
					}
				}
				
				// write the patient name
				if(patientNamePid != null) {
					index = writePatientName(index, patientNamePid, subset, subset_counter);
				} else {
					index = writeEmptyPatientName(index, subset, subset_counter);
				}		
				
				// write gender, birthdate, address
				for(String patientInfo : sourcePatientInfo) {
					if(patientInfo.startsWith("PID-8")) {
						String sex = patientInfo.substring(patientInfo.indexOf("|") + 1);
						String gender = null;
						
						// Only an exact "M" or "F" maps to a label: "PID-8|F" gives Female, while
						// "PID-8|U" or an empty value gives Other.
						if(sex.equals("M")) {
							gender = "Male";
						} else if(sex.equals("F")) {
							gender = "Female";
						} else {
							gender = "Other";
						}
						
						index += "<tr>";
							index += "<td class=\"tableDataWidth200\"><strong>Gender:</strong></td>";
							index += "<td>" + gender + "</td>";
							index += "<td></td>";
							index += "<td></td>";
						index += "</tr>";
					} else if(patientInfo.startsWith("PID-7")) {
						// The date text is shown unparsed and only HTML-escaped.
						String birthday = patientInfo.substring(patientInfo.indexOf("|") + 1);
						
						index += "<tr>";
							index += "<td class=\"tableDataWidth200\"><strong>Birth Date:</strong></td>";
							index += "<td>" + escapeHtml(birthday) + "</td>";
							index += "<td></td>";
							index += "<td></td>";
						index += "</tr>";
					} else if(patientInfo.startsWith("PID-11")) {
						// Splitting on "^" gives the address parts: "1 Main
						// St^^Springfield^IL^62701" becomes Address "1 Main St" and City/State
						// "Springfield, IL 62701". Part 1 is never shown.
						String addressField = patientInfo.substring(patientInfo.indexOf("|") + 1);
						String[] addressParts = addressField.split("\\^");	
						
						index += "<tr>";
							index += "<td class=\"tableDataWidth200\"><strong>Address:</strong></td>";
							index += "<td>";
								if(addressParts.length >= 1) {
									index += escapeHtml(addressParts[0]);
								}								
							index += "</td>";
							index += "<td></td>";
							index += "<td></td>";
						index += "</tr>";
						
						index += "<tr>";
							index += "<td class=\"tableDataWidth200\"><strong>City/State:</strong></td>";
							index += "<td>";
							if(addressParts.length >= 3) {
								index += escapeHtml(addressParts[2]) + ", ";
							} 
							if(addressParts.length >= 4) {
								index += escapeHtml(addressParts[3]) + " ";
							}
							if(addressParts.length >= 5) {
								index += escapeHtml(addressParts[4]);
							}
							index += "</td>";
							index += "<td></td>";
							index += "<td></td>";
						index += "</tr>";
					}
				}
			}
			
			// The Patient ID row is written whenever items exist, including when no source patient
			// info was found.
			String patientID = item.getMetadata().getPatientID();
			patientID = escapeHtml(patientID);
			
			index += "<tr>";
				index += "<td class=\"tableDataWidth200\"><strong>Patient ID:</strong></td>";
				index += "<td>" + patientID + "</td>";
				index += "<td></td>";
				index += "<td></td>";
			index += "</tr>";
		}
		
		// Closes the table opened in createSubsets for all three row branches, then adds an empty
		// separator table.
		index += "</table>";			
				
		index += "<p></p>";
		
		index += "<table class=\"tableSeperator\">";
		index += "<tr><td></td></tr>";
		index += "</table>";
		
		index += "<p></p>";
		
		return index;
	}
	
	/**
	 * Parses "Last^First^...": "PID-5|Doe^John^Q" gives "John Doe", and a value without "^" is
	 * shown as the last name alone.
	 */
	private String writePatientName(String index, String patientInfo, XdmSubset subset, String subset_counter) throws ParserConfigurationException, IOException {
		String nameString = patientInfo.substring(patientInfo.indexOf("|") + 1);		
		String lastName = null; 
		String firstName = null;
		
		if(nameString.contains("^") == false) {
			lastName = nameString;
		} else {				
			lastName = nameString.substring(0, nameString.indexOf("^"));
			String lastNameRest = nameString.substring(nameString.indexOf("^") + 1);
			
			if(lastNameRest.indexOf("^") == -1) {
				firstName = lastNameRest;
			} else {
				firstName = lastNameRest.substring(0, lastNameRest.indexOf("^"));				
			}
		}
		
		index += "<tr>";
			index += "<td class=\"tableDataWidth200\"><strong>Patient Name:</strong></td>";
			index += "<td class=\"tableDataWidth400\">";
			if(firstName == null) {
				index += escapeHtml(lastName) + "</td>";		
			} else {
				index += escapeHtml(firstName) + " " + escapeHtml(lastName) + "</td>";
			}				
			index += "<td class=\"tableDataWidth150\"><strong>Metadata:</strong></td>";					
			// The row is left open inside the href attribute; writeSubmissionSet completes the
			// link and closes the row.
			index += "<td class=\"tableDataWidth100\"><em><a href=\"";
			
		return writeSubmissionSet(index, subset, subset_counter);
	}
	
	/**
	 * Same open-ended row as writePatientName, with an empty name cell.
	 */
	private String writeEmptyPatientName(String index, XdmSubset subset, String subset_counter) throws ParserConfigurationException, IOException {
		index += "<tr>";
			index += "<td class=\"tableDataWidth200\"><strong>Patient Name:</strong></td>";
			index += "<td class=\"tableDataWidth400\"></td>";
			index += "<td class=\"tableDataWidth150\"><strong>Metadata:</strong></td>";					
			index += "<td class=\"tableDataWidth100\"><em><a href=\"";	
			
		return writeSubmissionSet(index, subset, subset_counter);
	}	
	
	/**
	 * Same open-ended row layout, labelled Folder, used when the subset has no document items.
	 */
	private String writeFolder(String index, XdmSubset subset, String subset_counter) throws ParserConfigurationException, IOException {
		index += "<tr>";
			index += "<td class=\"tableDataWidth200\"><strong>Folder</strong></td>";
			index += "<td class=\"tableDataWidth400\"></td>";
			index += "<td class=\"tableDataWidth150\"><strong>Metadata:</strong></td>";					
			index += "<td class=\"tableDataWidth100\"><em><a href=\"";	
			
		return writeSubmissionSet(index, subset, subset_counter);
	}
	
	/**
	 * Produces the subset's METADATA.XML and document copies, then finishes the half-written link
	 * row with the metadata URL.
	 */
	private String writeSubmissionSet(String index, XdmSubset subset, String subset_counter) throws ParserConfigurationException, IOException {
		String metadata = serializeMetadataToString(subset);
		
		// Inserts the stylesheet instruction right after the XML declaration, or at the start when
		// there is none. The path "../../metadata.xsl" reaches the root from IHE_XDM/SUBSETnn.
		if(metadata.indexOf("?>") != -1) {
			String xml_declaration = metadata.substring(0, metadata.indexOf("?>") + 2);
			metadata = metadata.replace(xml_declaration, xml_declaration + "<?xml-stylesheet type=\"text/xsl\" href=\"../../metadata.xsl\"?>");
		} else {
			metadata = "<?xml-stylesheet type=\"text/xsl\" href=\"../../metadata.xsl\"?>" + metadata;
		}
		
		SourceDocumentItem[] items = subset.getSourceDocumentItems();
				
		if(items != null) {
			for(int x = 0;x < items.length;x++) {
				/*
				 * Links to the documents
				 */
				int counter = x + 1;
				String document_counter = "";
				
				// Pads document numbers to five digits: 3 gives "00003" and 120 gives "00120";
				// from 100000 on, the number is unpadded.
				if(counter < 10) {
					document_counter = "0000" + counter;
				} else if(counter < 100) {
					document_counter = "000" + counter;
				} else if(counter < 1000) {
					document_counter = "00" + counter;
				} else if(counter < 10000) {
					document_counter = "0" + counter;
				} else {
					document_counter = "" + counter;
				}
								
				String filename = items[x].getDocument().getName(); 
				String file_extension = "";
				
				if(filename.lastIndexOf(".") != -1) {
					// The extension runs from the last dot and is uppercased, so "report.pdf" is
					// copied as "DOC00001.PDF"; a name without a dot gets no extension.
					file_extension = filename.substring(filename.lastIndexOf("."), filename.length()).toUpperCase();
				}
				
				// write the document to the <subset counter> directory						
				writeDocument(subset_counter, items[x].getDocument(), "DOC" + document_counter + file_extension);
								
				// replace the filename by its DOCXXX.extension equivalent
				metadata = metadata.replace(filename, "DOC" + document_counter + file_extension);
			}			
		}
		
		// Writes the metadata only after all document renames have been applied to it.
		String url = writeMetadata(index, subset, metadata, subset_counter);			
		
		index += url + "\">METADATA.XML</a></em></td>";
		
		index += "</tr>";				
		
		return index;
	}	

	
	/**
	 * Converts the request to a V3 DOM, serializes it and decodes it as UTF-8 to match the
	 * serializer's encoding.
	 */
	private String serializeMetadataToString(XdmSubset subset) throws ParserConfigurationException, IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Document metadataDocument = new RequestDocumentV3().convertToV3(subset.getSubmitObjectsRequest());		
		formater.serialize(metadataDocument, baos);		
		return new String(baos.toByteArray(), "UTF-8");
	}	
	
	private String writeMetadata(String index, XdmSubset subset, String metadata, String subset_counter) throws IOException {						
		FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "IHE_XDM" + File.separator + "SUBSET"+ subset_counter + File.separator + "METADATA.XML");
		fos.write(metadata.getBytes("UTF-8"));
		fos.close();
			
		// Uses forward slashes whatever the platform separator is, because the value becomes an
		// HTML link.
		return "IHE_XDM/SUBSET" + subset_counter + "/METADATA.XML";		
	}
	
	/**
	 * Copies the document byte for byte under its DOC-numbered name inside the subset folder.
	 */
	private void writeDocument(String subset_counter, File document, String xdm_filename) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(xdm_root + File.separator + "IHE_XDM" + File.separator + "SUBSET"+ subset_counter + File.separator + xdm_filename);
				FileInputStream fin = new FileInputStream(document)) {
			streamBytes(fin, fos);
		}
	}
	
	/**
	 * Null passes through unchanged; the five HTML special characters are replaced, e.g. "O'Neil &
	 * Co" becomes "O&#39;Neil &amp; Co".
	 */
	private static String escapeHtml(String text) {
		if(text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0;i < text.length();i++) {
			char c = text.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Copies until end of stream without closing either stream; callers close both through
	 * try-with-resources.
	 */
	private void streamBytes(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[65536];
		int bytes = 0;
		
		while((bytes = in.read(buffer)) != - 1) {
			out.write(buffer, 0, bytes);
		}
	}
	
	/**
	 * Looks up a resource through the class loader, falling back to the system class loader when
	 * nothing is found; the result can still be null.
	 */
	private InputStream getInputStream(String path) {
		InputStream in = null;

        if (XdmExport.class.getClassLoader() == null) {
            in = XdmExport.class.getResourceAsStream(path);
        } else {
            in = XdmExport.class.getClassLoader().getResourceAsStream(path);
        	if(in == null) {        
        		in = ClassLoader.getSystemResourceAsStream(path); 
        	}
        }

		return in;
	}
	
	
	/**
	 * Zips the tree under dir2zip with entry names relative to it, and returns the zipfile path.
	 * Any IOException is printed and rethrown as a ZipException carrying only its message.
	 */
	public String zipXdm(String dir2zip, String zipfile) throws ZipException {
		ZipOutputStream zos = null;
		
		try {			
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipfile)));
			
			zipDir(dir2zip, dir2zip, zos);
			zos.close();
		} catch(IOException e) {
			e.printStackTrace();
			throw new ZipException(e.getMessage());
		} finally {
			// After a normal close, this second close does nothing, because ZipOutputStream
			// ignores repeated closes.
			if (zos != null) try { zos.close(); } catch (IOException e) { }
		}
		
		return zipfile;
	}
	
	
	/**
	 * Zips a fixed directory into zipfile.zip in the working directory, using the same path as
	 * both root and start.
	 */
	public static void main(String[] args) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream("zipfile.zip")));
		
		new XdmExport().zipDir("C:\\Users\\exampleuser\\Desktop\\XdmTester\\", "C:\\Users\\exampleuser\\Desktop\\XdmTester\\", zos);
		
		if (zos != null) try { zos.close(); } catch (IOException e) { }
	}
	
	/**
	 * Entry names are file paths with the root_dir text removed, backslashes turned into forward
	 * slashes and any leading slash dropped. For example, root "/data/xdm" and file
	 * "/data/xdm/IHE_XDM/SUBSET01/METADATA.XML" give "IHE_XDM/SUBSET01/METADATA.XML".
	 */
	private void zipDir(String root_dir, String dir2zip, ZipOutputStream zos) throws IOException {
	    File zipDir = new File(dir2zip);
	    
	    String[] dirList = zipDir.list();
	    
	    byte[] readBuffer = new byte[2156];
	    int bytesIn = 0;
	    
	    for(int i=0; i<dirList.length; i++) {
	      File f = new File(zipDir, dirList[i]);
	      if(f.isDirectory()) {	    	  
	    	  String filePath = f.getPath();
	    	  // Assumes every path starts with the root_dir text exactly as it was passed in; the
	    	  // root itself yields an empty name and gets no directory entry.
	    	  String dirPath = filePath.substring(root_dir.length(), filePath.length());
	    	  
	    	  if(dirPath != null && dirPath.length() != 0) {	    		  	    		
	    		dirPath = dirPath.replaceAll("\\\\", "/");
		    		
		    	if(dirPath.startsWith("/")) {
		    		dirPath = dirPath.substring(1);
		    	}
		    	
		    	// A trailing slash marks the zip entry as a directory, and that entry is written
		    	// before its contents through the recursion below.
		    	if(!dirPath.endsWith("/")) {
		    		dirPath += "/";
		    	}
		    		
	    	    ZipEntry anEntry = new ZipEntry(dirPath);
	    	    zos.putNextEntry(anEntry);
	    	  }
	    	  
	        //This block implements the recursion for nested subdirectories.
	        zipDir(root_dir, filePath, zos);	        
	        continue;
	      }
	      FileInputStream fis = null;
	      try {
	    	//Create a new Zip entry with path name
	        fis = new FileInputStream(f);
	        
	        String path = f.getPath();
	        path = path.substring(root_dir.length(), path.length());
	        path = path.replaceAll("\\\\", "/");
	        
	    	if(path.startsWith("/")) {
	    		path = path.substring(1);
	    	}
	        
	        ZipEntry anEntry = new ZipEntry(path);
	        zos.putNextEntry(anEntry);
	        
	        while ((bytesIn = fis.read(readBuffer)) != -1) {
	          zos.write(readBuffer, 0, bytesIn);
	        }
	      } finally {
	    	  if (fis != null) {
	    		  try {
	    			  fis.close();
	    		  }catch(IOException e) {
	    			  e.printStackTrace();
	    		  }
	    	  }
	      }
	    }
	}
}
