/*
 * Handles a single-file multipart upload for the XDS source plugin. It checks the "Act" parameter,
 * parses the request with Commons FileUpload and, when the configuration names a clamd daemon,
 * scans the bytes first. It then hands the content to the session's XdsSourceEBPAccess plugin and
 * writes back one line of key="value" attributes describing the stored file. The configuration
 * behind ebpCobCfg is resolved on every upload, so scanning turns on or off by configuration
 * alone. The parsed item's stream is closed and its content deleted in a finally block, whether or
 * not the upload succeeds.
 */
package com.lanbelor.ehr.base.plugin.xdssource.worker;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.loader.HttpLoaderData;
import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.xdssource.XdsSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;

import fi.solita.clamav.ClamAVClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload2.core.DiskFileItem;
import org.apache.commons.fileupload2.jakarta.servlet6.JakartaServletDiskFileUpload;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class XdsSrcFileUplServletExecuter implements EhrBasePluginServletExecuter {
	/**
	 * Value the "Act" request parameter must carry; any other value, including a missing one, is
	 * rejected before the request body is parsed.
	 */
	public static final String 					ACTION				= "uploadFile";
	private COBCfg<XdsSourceEBPCfg>				ebpCobCfg			= null;
	
	public XdsSrcFileUplServletExecuter(COBCfg<XdsSourceEBPCfg> ebpCobCfg) {
		this.ebpCobCfg = ebpCobCfg;
	}
	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, STLSoap log) throws Exception {
		// Delegates with a null connection context, which is then passed unchanged to the plugin's
		// uploadFile.
		this.executeServletRequest(loaderData, session, null, log);
	}
	@Override
	public void executeServletRequest(LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws Exception {
		String											action				= loaderData.getParameter("Act");
		
		if (!ACTION.equals(action)) {
			log.error("XdsSrcFileUplServletExecuter.executeServletRequest: found ACTION= " + action + "expected ACTION= " + ACTION);
			throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// The cast requires an HttpLoaderData; any other LoaderData subtype fails here with a
		// ClassCastException.
		this._uploadFile((HttpLoaderData)loaderData, session, connectionContext, log);
	}
	private void _uploadFile(HttpLoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException, IOException, FileUploadException {
		JakartaServletDiskFileUpload 					upload 							= new JakartaServletDiskFileUpload();
		// Reads the whole multipart body; each form part, file or plain field, becomes one
		// DiskFileItem.
		List<DiskFileItem> 								items 							= upload.parseRequest(loaderData.getReq());
		DiskFileItem 									item 							= null;
		InputStream 									in 								= null;
		XdsSrcUploadRsp									rsp								= null;
		String											fileID							= null;
		XdsSourceEBPCfg									sourceConfiguration				= null;

		log.info("XdsSrcFileUplServletExecuter._uploadFile: items.size= " + items.size());
		// Exactly one part is accepted. A form sending a file plus a text field yields two items
		// and ends in the exception at the bottom.
		if ((items != null) && (items.size() == 1)) {
			item = items.get(0);
			log.info("XdsSrcFileUplServletExecuter._uploadFile: " + item.getContentType());
			log.info("XdsSrcFileUplServletExecuter._uploadFile: " + item.getFieldName());
			log.info("XdsSrcFileUplServletExecuter._uploadFile: " + item.getName());
			log.info("XdsSrcFileUplServletExecuter._uploadFile: " + item.getSize());
			in = item.getInputStream();
			try {
			if (in != null) {							
				try {
					// Looked up from the base service per request; a CodeSystemException becomes
					// CONFIGURATION_NOT_AVAILABLE.
					sourceConfiguration = ebpCobCfg.value(EhrApplication.getInstance().getEhrBaseService()); 
				} catch (CodeSystemException e) {
					log.error("XdsSrcFileUplServletExecuter._uploadFile: loading configuration failed", e);
					throw new EhrException(EhrExceptionCode.XDSSRC, "CONFIGURATION_NOT_AVAILABLE");
				}
				// scan the upload with clamd when a clamd host and port are configured
				if (sourceConfiguration != null && sourceConfiguration.getClamdHost() != null && !sourceConfiguration.getClamdHost().isEmpty() && sourceConfiguration.getClamdPort() != -1) {
					// A port of -1 counts as not configured. The input stream can be read only
					// once, so it is buffered fully in memory: one copy goes to clamd and a fresh
					// ByteArrayInputStream over the same bytes goes to the plugin.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					FileSystemUtil.copyInOut(in, baos);
					log.info("Send to clamd " + sourceConfiguration.getClamdHost() + ":" + sourceConfiguration.getClamdPort());
					boolean isClean = false;
					try {
						ClamAVClient avclient = new ClamAVClient(sourceConfiguration.getClamdHost(), sourceConfiguration.getClamdPort());
						byte[] reply = avclient.scan(baos.toByteArray());
						isClean = ClamAVClient.isCleanReply(reply);
					} catch (Exception ex) {
						log.error("Error connecting to clamd " + sourceConfiguration.getClamdHost() + ":" + sourceConfiguration.getClamdPort(), ex);
						// Rethrown so that a clamd failure aborts the request instead of storing
						// an unscanned file.
						throw ex;
					}
					log.info("clamd isClean " + isClean);
					if (isClean) {						
						rsp = ((XdsSourceEBPAccess)session.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME)).uploadFile(new ByteArrayInputStream(baos.toByteArray()), connectionContext, log);					
						fileID = rsp.getFileID();
						log.info("XdsSrcFileUplServletExecuter._uploadFile: fileID= " + fileID);
						
						// A generic octet-stream type is narrowed to text/plain by the client
						// filename. For example, "notes.txt" becomes text/plain, but "notes.TXT"
						// stays octet-stream because endsWith is case-sensitive.
						if ("application/octet-stream".equals(rsp.getMimeType())) {
							String filename = item.getName();
							if (filename.endsWith(".txt") || filename.endsWith(".text")) {
								rsp.setMimeType("text/plain");	
							}
						}
						
						// When the plugin reports no MIME type, the content type sent by the
						// client is used instead. getBytes encodes with the platform default
						// charset.
						String rspInfo = "status=\"success\" fileID=\"" + fileID + "\" clientFilename=\"" + item.getName() + "\" serverFilename=\"" + rsp.getFileName() + "\" filesize=\"" + rsp.getFileSize() + "\" mimeType=\"" + (rsp.getMimeType() == null ? item.getContentType() : rsp.getMimeType()) + "\" formatCode=\"" + rsp.getFormatCode() + "\"";
						OutputStream out = loaderData.getOutStream();
						out.write(rspInfo.getBytes());
						out.flush();
					} else {
						// An infected file is answered with HTTP 403 and the fixed key
						// "file.upload.virus" as the body; the plugin is never called.
						loaderData.getRsp().setStatus(403);
						OutputStream out = loaderData.getOutStream();
						out.write("file.upload.virus".getBytes());
						out.flush();						
					}	
				} else {
					// Without scanning, the item's stream goes straight to the plugin, so no
					// in-memory copy is made.
					rsp = ((XdsSourceEBPAccess)session.getPluginAccess(XdsSourceEBPCreator.PLUGIN_NAME)).uploadFile(in, connectionContext, log);					
					fileID = rsp.getFileID();
					log.info("XdsSrcFileUplServletExecuter._uploadFile: fileID= " + fileID);
					
					if ("application/octet-stream".equals(rsp.getMimeType())) {
						String filename = item.getName();
						if (filename.endsWith(".txt") || filename.endsWith(".text")) {
							rsp.setMimeType("text/plain");	
						}
					}
					String rspInfo = "status=\"success\" fileID=\"" + fileID + "\" clientFilename=\"" + item.getName() + "\" serverFilename=\"" + rsp.getFileName() + "\" filesize=\"" + rsp.getFileSize() + "\" mimeType=\"" + (rsp.getMimeType() == null ? item.getContentType() : rsp.getMimeType()) + "\" formatCode=\"" + rsp.getFormatCode() + "\"";
					OutputStream out = loaderData.getOutStream();
					out.write(rspInfo.getBytes());
					out.flush();
				}				
			}
			} finally {
				if (in != null) {
					in.close();
				}
				// Removes the item's temporary content, whether it was held in memory or on disk.
				item.delete();
			}
		} else {
			// Reached for zero parts and for two or more parts alike.
			throw new EhrException(EhrExceptionCode.XDSSRC, "NO_OR_MORE_THEN_ONE_FILE_UPLOADED");
		}
	}
}
