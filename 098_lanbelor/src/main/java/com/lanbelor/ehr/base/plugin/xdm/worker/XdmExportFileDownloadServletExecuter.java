/*
 * Streams a previously built XDM zip archive from a per-user export share to the client and then
 * deletes its export directory. The dir and zip parameters name a directory and a file under the
 * share, which lies below the user.home system property. The zipname parameter sets the file name
 * offered to the client. Canonical-path checks keep both paths inside the share, and the action
 * name is checked before any file access.
 */
package com.lanbelor.ehr.base.plugin.xdm.worker;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides the functionality for downloading files from the server.
 * as defined in the base plugin execution framework for servlets.
 */
public class XdmExportFileDownloadServletExecuter implements EhrBasePluginServletExecuter {

	/**
	 * Value the Act parameter must carry to reach download.
	 */
	public static final String ACTION_XDM_DOWNLOAD = "xdmDownload";

	/**
	 * home is read once, in the constructor, and the share path below it is fixed and built with
	 * the platform separator.
	 */
	private String home = null;
	private String fileshare = ".Tiani-Spirit" + File.separator + "ehr" + File.separator + "xdm";

	/**
	 * Create instance of the Executer. 
	 */
	public XdmExportFileDownloadServletExecuter() {
		super();
		home = (String) System.getProperties().get("user.home");
	}

	/* (non-Javadoc)
	 * @see com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter#executeServletRequest(com.lanbelor.ehr.base.loader.LoaderData, com.lanbelor.ehr.base.session.EhrSessionBase, com.lanbelor.translog.soap.STLSoap)
	 */
	public void executeServletRequest(LoaderData loaderData,
			EhrSessionBase session, STLSoap t) throws Exception {
		this.executeServletRequest(loaderData, session, null, t);
	}
	
	public void executeServletRequest(LoaderData loaderData,
			EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
		String action = loaderData.getParameter("Act");    
		if (!ACTION_XDM_DOWNLOAD.equals(action)) 
		{
			t.error("XdmExportFileDownloadServletExecuter.executeServletRequest: found ACTION= "
					+ action
					+ "expected ACTION= "
					+ ACTION_XDM_DOWNLOAD);
			throw new EhrException (EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		download( loaderData, session, connectionContext, t );
	}
	
	public void download (LoaderData loaderData, EhrSessionBase session, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, IOException
	{
		// None of the three parameters is checked for null; a null dir or zip is concatenated as
		// the text "null".
		String dir = loaderData.getParameter("dir");   
		String zip = loaderData.getParameter("zip");
		String zipname = loaderData.getParameter("zipname");
		
		// refuse paths that leave the export share
		File shareDir = new File( home + File.separator + fileshare );
		File exportDir = new File( home + File.separator + fileshare + File.separator + dir );
		File zipFile = new File( home + File.separator + fileshare + File.separator + dir + File.separator + zip );
		// The trailing separator makes the prefix strict. With share S, dir "a" and zip "b.zip"
		// resolve to S/a/b.zip and pass, while dir "..", an empty dir or a sibling such as S2 fail
		// because their canonical path lacks the "S/" prefix.
		String sharePrefix = shareDir.getCanonicalPath() + File.separator;
		if (!zipFile.getCanonicalPath().startsWith(sharePrefix)
				|| !exportDir.getCanonicalPath().startsWith(sharePrefix))
		{
			throw new EhrException (EhrExceptionCode.PLUGIN_SERVEXEC, "INVALID_PATH");
		}
		
		// set file transmit info
		loaderData.onSetContentType("application/zip");
		loaderData.onSetFileName(zipname);

		OutputStream out = loaderData.getOutStream();

		// stream data
		FileInputStream in = new FileInputStream( zipFile );
		// The input file is closed even when streaming fails. The output is closed, and the export
		// directory deleted, only after a successful copy, so a failed transfer leaves the files
		// in place.
		try {
			stream(in, out);
			out.flush();
		} finally {
			in.close();
		}
		out.close();
		
		// cleanup
		FileSystemUtil.deleteDir(exportDir);
	}
    
	/**
	 * Streams the in stream to the out stream.
	 * @param in the in stream
	 * @param out the out stream
	 * @throws IOException
	 */
	private void stream(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 64 KB chunks until read returns -1; neither stream is closed here.
		byte[] buffer = new byte[65536];  // 64 KB
		int bytes = 0;
		while ( (bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
	}
	    
}
