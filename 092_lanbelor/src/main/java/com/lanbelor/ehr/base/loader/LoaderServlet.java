/*
 * Serves stylesheet files and dispatches loader requests to plugin executers. A URI ending in .xsl
 * or .css streams a file from a configuration directory, with no logging and no parameter checks.
 * Any other request must carry exactly one of Act and AppAct. AppAct goes to an application-wide
 * executer with no session. Act either runs a built-in action (user photo, configuration reload,
 * test) or resolves a session, from the sessionId parameter or the HTTP session, and hands the
 * request to that session's executer. Each dispatched request uses its own STLSoap log, committed
 * in finally, and reloadConfiguration reuses the same all-session reload.
 */
package com.lanbelor.ehr.base.loader;

import com.lanbelor.configuration.reload.ConfigurationReload;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrActInst;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoaderServlet extends HttpServlet implements ConfigurationReload
{
	private static final long serialVersionUID = -2196809405082622567L;
    
    /**
     * Act values and parameter names that doPost compares against.
     */
    public final static String SERVLETPATH="LoaderServlet";
    public final static String PARAM_SESSIONID="sessionId";	
    public final static String ACTION_USRPHOTO="usrPhoto";
    public final static String USRINDEX="photoIndex";
    public final static String ACTION_RELOAD_CFG="reloadCfg";
    public final static String CFG_FILE="cfgFile";
    public final static String USR_DN="usr_dn";

	@Override
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
    	// GET and POST are handled the same way, so parameters may come from the query string or
    	// the body.
    	doPost(req, res);
	}
	
	@Override
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        String uri = req.getRequestURI();

		// stylesheets are served directly from the configuration directories
		if (uri != null && (uri.endsWith(".xsl") || uri.endsWith(".css")))
 		{
			File dataFile = null;
			if (uri.endsWith(".xsl"))
			{
				// Only the last path segment is kept, so a request for /a/b/report.xsl reads
				// styles/report.xsl under the cda configuration directory, whatever the prefix.
				File cdaDir = SSysCfgImpl.instance().getCfgDirFor ("cda", "cda");
				File stylesDir = new File (cdaDir, "styles");
		 		
		 		dataFile = new File(stylesDir, uri.substring(uri.lastIndexOf("/")+1, uri.length()));
				res.setContentType("text/xsl");
			}
			else if (uri.endsWith(".css"))
			{
		 		File csDir = SSysCfgImpl.instance().getCfgDirFor ("cs", "cs");		 		
				// The folder name is the applicationName context init parameter plus "UI": for
				// "portal", a request for /x/main.css reads csDir/portalUI/main.css.
				File portalUIDir = new File(csDir, req.getServletContext().getInitParameter("applicationName") + "UI");				
				dataFile = new File(portalUIDir, uri.substring(uri.lastIndexOf("/")+1, uri.length()));
				res.setContentType("text/css");
			}
			
			// If the file is missing, nothing is written and no error is sent; only the content
			// type has been set.
			if (dataFile.exists())
			{
				FileInputStream fis = new FileInputStream(dataFile);
				try
				{
				OutputStream os = res.getOutputStream();
		 		
				// Copies in 64 KiB chunks until read returns -1. The finally block closes the file
				// even if writing fails.
				byte [] buffer = new byte[65536];
				int bytes = 0;
				while ((bytes = fis.read(buffer)) != -1) {
					os.write(buffer, 0, bytes);
				}
				os.flush();
				os.close();
				}
				finally
				{
				fis.close();
				}
			}
			
			return;
		}


		// One log per request; the finally below commits it on success and on error.
		final STLSoap stl = EhrApplication.newSTL (EhrActInst.LoaderServlet, "doPost");
		stl.addHttpRequest (req, null);
		// Final copies, so the anonymous HttpLoaderData subclasses below can capture them.
		final HttpServletResponse myRes = res;
		final HttpServletRequest myReq = req;
		try
		{
			final Map<String, String[]> paraMap = req.getParameterMap();
			
			String action = req.getParameter ("Act");
			String appAction = req.getParameter ("AppAct");
			
			// Exactly one of the two parameters must be present. Both missing, or both present,
			// throws, and the catch below answers 500.
			if ((action == null) && (appAction == null))
			{
				throw new Exception ("ACTION and APP_ACTION are NULL (Act & AppAct) !!!");
			}
			if ((action != null) && (appAction != null))
			{
				throw new Exception ("ACTION and APP_ACTION are NOT NULL (Act='" + action + "' & AppAct='" + appAction + "') !!!");
			}
			
			// The log action is named after whichever parameter is set.
			stl.reInit (null, null, null, null, new STLAction ((action != null) ? action : appAction), null);
			stl.trace ("LoaderServlet.doPost: found action ( ACTION and APP_ACTION ( Act='" + action + "', AppAct='" + appAction + "' )");
			
			if (stl.shouldLog().trace())
			{
				final String reqUri = req.getRequestURI();
				final String reqUrl = req.getRequestURL().toString();
				stl.trace("LoaderServlet.doPost: reqUri= "+reqUri);
				stl.trace("LoaderServlet.doPost: reqUrl= "+reqUrl);		
				stl.trace("LoaderServlet.doPost: RequestParamterMap:");
				for (final Iterator<String> it=paraMap.keySet().iterator(); it.hasNext();)
				{
					final String param=it.next();
					// Logs only the first value of each parameter.
					stl.trace("LoaderServlet.doPost: reqParam:"+param+"= "+paraMap.get(param)[0]);
				}		
			}

			if (appAction != null)
			{
				// AppAct path: the executer comes from the application, and a null session is
				// passed, so the handler must not rely on one.
				final HttpLoaderData ld = new HttpLoaderData()
				{
					@Override
					public void onSetContentType(String p_Type)
					{
						// Unlike the Act variant below, this one also traces the resulting content
						// type.
						stl.trace("LoaderServlet.doPost: resulting contentType= " + p_Type);
						myRes.setContentType (p_Type);
					}
					
					public void onSetFileName(String s) 
					{
						if (s != null && s.trim().length()>0)
						{
							myRes.setHeader("Content-disposition", "attachment; filename=\"" + s + "\"");
						}
					}
				};
				
				ld.setRequestParameterMap (req.getParameterMap());
				// The response stream is fetched before the executer runs; the handler writes
				// through ld.getOutStream.
				final OutputStream out= myRes.getOutputStream();
				ld.setOutStream (out);
				ld.setReq(myReq);	  			
				ld.setRsp(myRes);

				EhrApplication.getInstance().getServletExecuter (appAction).executeServletRequest (ld, null, stl);			
			}
			else
			{
				// An explicit sessionId parameter wins over the servlet session. Without it,
				// req.getSession() creates an HTTP session if none exists yet.
				String sessionId = req.getParameter(PARAM_SESSIONID);
				if (sessionId!=null)
				{
					stl.trace("LoaderServlet.doPost: sessionId-Parameter found in Request -> using this sessionId");	
				}
				else
				{
					stl.trace("LoaderServlet.doPost: no sessionId-Parameter found -> creating Session");
		   			sessionId = ( req.getSession().getId());
				}
	   			
				stl.trace("LoaderServlet.doPost: reqSessionId= "+sessionId);
			
				// action is non-null here, because appAction is null and the checks above rule out
				// both being null.
				if (action.equals(ACTION_USRPHOTO))
				{
					_loadUsrPhoto(req.getParameter(USRINDEX), myRes, sessionId, stl);
				}
				else if (action.equals(ACTION_RELOAD_CFG))
				{
					_reloadSessionCfgAll(stl);
				}
				else if (action.equals("TESTIT"))
				{
					_testit();
				}
				else
				{
					final HttpLoaderData ld = new HttpLoaderData()
					{
						@Override
						public void onSetContentType(String p_Type)
						{
							myRes.setContentType (p_Type);
						}
						
						public void onSetFileName(String s) 
						{
							if (s != null && s.trim().length()>0)
							{
								myRes.setHeader("Content-disposition", "attachment; filename=\"" + s + "\"");
							}
						}
					};
					
					ld.setRequestParameterMap (req.getParameterMap());
					final OutputStream out= myRes.getOutputStream();
					ld.setOutStream (out);
					ld.setReq(myReq);	  			
					ld.setRsp(myRes);

					// The session is looked up by id, and the session itself chooses the executer
					// for the action.
					EhrSessionBase session = EhrApplication.getInstance().getEhrSession (sessionId);				
					EhrBasePluginServletExecuter exec = session.getServletExecuter (action, stl);
					exec.executeServletRequest (ld, session, stl);
				}
			}
		}
		catch (Exception e)
		{
			// Sends 500 with the message, logs it, then rethrows. The two linkage errors get the
			// same handling because they are Errors, which catch (Exception) would not stop.
			res.sendError (500, e.getMessage());
			stl.error ("LoaderServlet.doPost: ERROR", e);
			throw new ServletException(e);
		}
		catch (NoClassDefFoundError e)
		{
			res.sendError (500, e.getMessage());
			stl.error ("LoaderServlet.doPost: ERROR", e);
			throw new ServletException(e);
		}
		catch (NoSuchMethodError e)
		{
			res.sendError (500, e.getMessage());
			stl.error ("LoaderServlet.doPost: ERROR", e);
			throw new ServletException(e);
		}
		finally
		{
			// Runs before any rethrow, so the log is committed even for failed requests.
			stl.commitCatched();		
		}
		// Reached only when nothing was thrown, including the photo branch's early returns that
		// write no body.
		myRes.setStatus (200);
    }

    private void _loadUsrPhoto(final String p_Index, final HttpServletResponse p_Res, final String p_SessionId, final STL p_Stl) throws IOException
	{
		final EhrBaseUser user = EhrApplication.getInstance().getEhrSession (p_SessionId).getUsr();
		// Defaults to the first photo. A null or non-numeric photoIndex also makes
		// Integer.parseInt throw NumberFormatException, which leaves 0.
		int index=0;
		try
		{
			index = Integer.parseInt (p_Index);
		}
		catch (NumberFormatException nfe) {} // falls back to the first photo
		
		final byte[][] images=user.getJpegPhotoBinary();
		// With no photos, the method returns before setting a content type or writing anything.
		if (images==null)
 		{
 			return;
 		}	
		
		p_Stl.trace("LoaderServlet._loadUsrPhoto: found "+images.length+" usrPhoto(s)");
 		
		if (images.length==0) return;
		
    	p_Res.setContentType("image/jpeg");
		final OutputStream out= p_Res.getOutputStream();
		
		// Out-of-range indexes fall back to the first image: with 2 images, index 5 or -1 writes
		// images[0], while index 1 writes images[1].
		if (index<0 || images.length<=index)
		{
			out.write(images[0]);
		}
		else
		{
			out.write(images[index]);
		}
	}
    
	private void _reloadSessionCfgAll(final STLSoap p_Stl) throws Exception
    {
    	p_Stl.info("LoaderServlet._reloadSessionCfgAll: Reloading Config for all Sessions");
    	HashMap<String, EhrSessionBase> mapSess = EhrApplication.getInstance().getEhrSessions();
    	// Holding the map's monitor keeps iteration consistent only against other code that locks
    	// the same map.
    	synchronized(mapSess)		
    	{
	    	final Iterator<EhrSessionBase> it=mapSess.values().iterator();
	    	while (it.hasNext())
	    	{
	    		final EhrSessionBase session=it.next();
	    		p_Stl.info("LoaderServlet._reloadSessionCfgAll: reloading config for sessionId= "+session.getSessionId());
	    		p_Stl.info("LoaderServlet._reloadSessionCfgAll: validating user");
	    		// Each session is only validated; the warning records that no user configuration
	    		// is reloaded. A validation failure is logged and the loop moves on, so one bad
	    		// session does not stop the others.
	    		try 
	    		{
		    		session.validateUsr (p_Stl);	    		
					p_Stl.info("LoaderServlet._reloadSessionCfgAll: validation succeeded -> reloading userCfg");
					p_Stl.warn("LoaderServlet._reloadSessionCfgAll: reloading userCfg disabled");
				}
	    		catch (Exception e) 
	    		{
					p_Stl.info("LoaderServlet._reloadSessionCfgAll: validation failed -> ignoring this session");
				}
	    	}
    	}
    	
    	p_Stl.info("LoaderServlet._reloadSessionCfgAll: finally reloading Application-Cfg");
		// Application configurations are reloaded after the loop and outside the lock; an
		// exception here propagates to the caller.
		EhrApplication.getInstance().reloadApplCfgs (p_Stl);
    }
    
    /**
     * Opens a connection to a fixed URL and copies the response body to standard output.
     * Exceptions are only printed, so the TESTIT action still ends with status 200.
     */
    private void _testit()
    {
    	try
    	{
			System.out.println("#AY# LoaderServlet._testit: URL-Connection to testhost");
			URL url = new URL("https://testhost.example:8443/");
			URLConnection con = url.openConnection();
			try (InputStream wadoStream = con.getInputStream())
			{
			FileSystemUtil.copyInOut (wadoStream, System.out);   		
			}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

  	/**
  	 * Returns true only if the full reload completes; an exception is logged and false is
  	 * returned. The finally block commits the log on both paths.
  	 */
  	public boolean reloadConfiguration() 
  	{
		final STLSoap stl = EhrApplication.newSTL (EhrActInst.LoaderServlet, "reloadConfiguration");
		boolean success = false;
		try
		{
		    _reloadSessionCfgAll(stl);
	    	success = true;
		}
		catch (Exception e)
		{
			stl.error ("LoaderServlet.reloadConfiguration: Error reloading configuration", e);
			return success;
		}
		finally
		{
			stl.commitCatched();		
		}
  		return success;
 	}    
}
