/*
 * Serves static stylesheets and canned sample documents over HTTP, handling GET the same as POST.
 * Requests whose URI ends in .xsl or .css are answered from a configuration directory resolved
 * through SSysCfgImpl, using only the last path segment as the file name. Every other request gets
 * one of the fixed mock files under consultationMock in the user's home directory, picked by the
 * mimeType parameter. Both paths copy the file to the response in 64 KB chunks.
 */
package com.lanbelor.ehr.base.loader;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class LoaderMockServlet extends HttpServlet
{
	private static final long				serialVersionUID			= -2196809405082622567L;

	/**
	 * Delegates to doPost so that both HTTP methods share one dispatch.
	 */
	public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		doPost( req, res );
	}

	public void doPost( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
		String	uri	= req.getRequestURI();
		// Only the URI suffix decides the branch. getRequestURI excludes the query string, so a
		// .css path with ?mimeType=video/mp4 still serves the stylesheet.
		if ( uri != null && ( uri.endsWith( ".xsl" ) || uri.endsWith( ".css" ) ) )
		{
			File	dataFile	= null;
			if ( uri.endsWith( ".xsl" ) )
			{
				File	cdaDir		= SSysCfgImpl.instance().getCfgDirFor( "cda", "cda" );
				File	stylesDir	= new File( cdaDir, "styles" );
				dataFile = new File( stylesDir, uri.substring( uri.lastIndexOf( "/" ) + 1, uri.length() ) );
				res.setContentType( "text/xsl" );
			}
			else if ( uri.endsWith( ".css" ) )
			{
				File	csDir			= SSysCfgImpl.instance().getCfgDirFor( "cs", "cs" );
				// The subfolder is the context init parameter applicationName with UI appended;
				// with applicationName=portal the file is looked up in cs/portalUI.
				File	portalUIDir		= new File( csDir, req.getServletContext().getInitParameter("applicationName") + "UI" );
				dataFile = new File( portalUIDir, uri.substring( uri.lastIndexOf( "/" ) + 1, uri.length() ) );
				res.setContentType( "text/css" );
			}
			// dataFile is always set here because the outer test already guarantees one of the two
			// suffixes. A missing file leaves the response empty apart from its content type.
			if ( dataFile.exists() )
			{
				FileInputStream		fis		= new FileInputStream( dataFile );
				try
				{
					OutputStream		os		= res.getOutputStream();
					byte[]				buffer	= new byte[ 65536 ];
					int					bytes	= 0;

					// read returns -1 at end of stream, and each pass writes only the bytes
					// actually read into the buffer.
					while ( ( bytes = fis.read( buffer ) ) != -1 )
						os.write( buffer, 0, bytes );
					os.flush();
					os.close();
				}
				finally
				{
					fis.close();
				}
			}
			// Returning here skips the flush and close at the end of the method, because the
			// found-file path has already closed the stream itself.
			return;
		}
		else
		{
			String	userHome	= System.getProperty( "user.home" );
			// A missing or unrecognised mimeType, including null, falls through to the final else
			// and is answered with mock.pdf as application/pdf.
			String mimeType = req.getParameter("mimeType");
			if ("application/pdf".equals(mimeType)) {
				// If the mock file is absent, the FileNotFoundException from this constructor
				// propagates out of doPost before any content type is set.
				FileInputStream fis = new FileInputStream( userHome + File.separator + "consultationMock" + File.separator + "mock.pdf" );
				try {
					res.setContentType("application/pdf");
					byte[] buffer = new byte[ 65536 ];
					int bytes = 0;
					while ( ( bytes = fis.read( buffer ) ) != -1 )
						res.getOutputStream().write( buffer, 0, bytes );
				} finally {
					fis.close();
				}
			} else if ("text/xml".equals(mimeType)) {
				FileInputStream fis = new FileInputStream( userHome + File.separator + "consultationMock" + File.separator + "mock.xml" );
				try {
					res.setContentType("text/xml");
					byte[] buffer = new byte[ 65536 ];
					int bytes = 0;
					while ( ( bytes = fis.read( buffer ) ) != -1 )
						res.getOutputStream().write( buffer, 0, bytes );
				} finally {
					fis.close();
				}
			} else if ("text/plain".equals(mimeType)) {
				FileInputStream fis = new FileInputStream( userHome + File.separator + "consultationMock" + File.separator + "mock.txt" );
				try {
					res.setContentType("text/plain");
					byte[] buffer = new byte[ 65536 ];
					int bytes = 0;
					while ( ( bytes = fis.read( buffer ) ) != -1 )
						res.getOutputStream().write( buffer, 0, bytes );
				} finally {
					fis.close();
				}
			} else if ("video/mp4".equals(mimeType)) {
				FileInputStream fis = new FileInputStream( userHome + File.separator + "consultationMock" + File.separator + "mock.mp4" );
				try {
					res.setContentType("video/mp4");
					byte[] buffer = new byte[ 65536 ];
					int bytes = 0;
					while ( ( bytes = fis.read( buffer ) ) != -1 )
						res.getOutputStream().write( buffer, 0, bytes );
				} finally {
					fis.close();
				}
			} else if ("application/dicom".equals(mimeType)) {
				FileInputStream fis = new FileInputStream( userHome + File.separator + "consultationMock" + File.separator + "mock.dcm" );
				try {
					res.setContentType("application/dicom");
					byte[] buffer = new byte[ 65536 ];
					int bytes = 0;
					while ( ( bytes = fis.read( buffer ) ) != -1 )
						res.getOutputStream().write( buffer, 0, bytes );
				} finally {
					fis.close();
				}
			} else {
				FileInputStream fis = new FileInputStream( userHome + File.separator + "consultationMock" + File.separator + "mock.pdf" );
				try {
					res.setContentType("application/pdf");
					byte[] buffer = new byte[ 65536 ];
					int bytes = 0;
					while ( ( bytes = fis.read( buffer ) ) != -1 )
						res.getOutputStream().write( buffer, 0, bytes );
				} finally {
					fis.close();
				}
			}
		}
		// Reached only by the mock branches, which write through getOutputStream but do not close
		// it themselves.
		res.getOutputStream().flush();
		res.getOutputStream().close();
	}
}
