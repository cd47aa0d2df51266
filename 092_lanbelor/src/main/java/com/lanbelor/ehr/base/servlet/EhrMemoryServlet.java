/*
 * Writes a plain-text report of JVM heap figures and the sessions registered in EhrApplication,
 * treating GET like POST. With a kill parameter it prints the figures, destroys the named session
 * and prints them again, so the count before and after can be compared. Otherwise it prints the
 * figures followed by one line per servlet-backed session that has a user. An exception is logged
 * and turned into a 500 if nothing has been committed yet, and the finally block flushes and
 * closes the output stream.
 */
package com.lanbelor.ehr.base.servlet;

import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.servlet.EhrMultiServletSession;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 *	Servlet used to display basic system status
 */
public class EhrMemoryServlet extends HttpServlet 
{
	private static final long serialVersionUID = 8859322856730697305L;

	public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{	
		doPost(request, response);
	}  

	public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException 
	{	
		try
		{
			if (request.getParameter("kill") != null)
			{
				writeMemory(response);
				// The kill value is used as the session key, the same key printed after "session:"
				// in the listing.
				EhrApplication.getInstance().destroyEhrSession(request.getParameter("kill"));                     
				writeMemory(response);
			}
			else
			{
				writeMemory(response);
                 
				HashMap<String,EhrSessionBase> sessionMap = EhrApplication.getInstance().getEhrSessions();
				Iterator<Map.Entry<String, EhrSessionBase>> it = sessionMap.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry<String, EhrSessionBase> session = it.next();
                     
					// Sessions of other EhrSessionBase types are skipped, since the creation and
					// last-access times come from the HttpSession held by EhrMultiServletSession.
					if (session.getValue() instanceof EhrMultiServletSession)
					{
						((EhrMultiServletSession)session.getValue()).getHttpSession();

						// Sessions without a user are left out of the listing, though writeMemory
						// still counts them.
						if (session.getValue() != null && session.getValue().getUsr() != null)
							response.getOutputStream().write(new String("\nsession:" + session.getKey() +  
																		" created: " + new Date(((EhrMultiServletSession) session.getValue()).getHttpSession().getCreationTime()) + 
																		" user: " + session.getValue().getUsr().getUserID() + 
																		" last accessed: " + new Date(((EhrMultiServletSession) session.getValue()).getHttpSession().getLastAccessedTime())).getBytes());
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				// Once report bytes have been sent the status can no longer change, so sendError
				// is tried only on an uncommitted response.
				if (!response.isCommitted())
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		finally
		{
			try
			{
				if (response.getOutputStream() != null)
				{
					response.getOutputStream().flush();
					response.getOutputStream().close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * All three values are raw byte counts from Runtime: free and total describe the currently
	 * allocated heap, and max is the most it may grow to.
	 */
	private void writeMemory(HttpServletResponse response)
		throws Exception
	{
		long	free	= Runtime.getRuntime().freeMemory();
		long	total	= Runtime.getRuntime().totalMemory();
		long	max		= Runtime.getRuntime().maxMemory();
		int		sessionCount = 0;
		
		HashMap<String,EhrSessionBase> sessionMap = EhrApplication.getInstance().getEhrSessions();
		
		// A null map is reported as 0 sessions instead of failing.
		if (sessionMap != null)
			sessionCount = sessionMap.size();             

		ServletOutputStream out = response.getOutputStream();

		out.write(new String("\n" + EhrApplication.getApplicationName()).getBytes());
		out.write(new String("\nFree:  " + free).getBytes());
		out.write(new String("\nTotal: " + total).getBytes());
		out.write(new String("\nMax:   " + max).getBytes());
		out.write(new String("\nSessions: " + sessionCount).getBytes());
		out.write(new String("\n").getBytes());
	}
}
