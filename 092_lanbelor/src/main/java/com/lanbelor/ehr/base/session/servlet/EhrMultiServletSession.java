package com.lanbelor.ehr.base.session.servlet;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.translog.log.msg.STL;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * EhrMultiServletSession represents an EHR-Session for servlet's that may hold multiple HttpSession's.
 */

public class EhrMultiServletSession extends EhrSessionBase
{
 /**
  * Key is the decimal string of HttpSession.hashCode(), not the session id, because every stored
  * session must share the same id. All writes happen while holding the lock on this map.
  */
 private final HashMap<String, HttpSession> mapHttpSessions = new HashMap<String, HttpSession>();
 private final static Logger logger = LogManager.getLogger(EhrMultiServletSession.class.getName());
 /**
  * The most recently added session, which is also the one stored in the map.
  */
 private HttpSession httpSession = null;

 /**
  * Constructor for a new {@link EhrMultiServletSession} object.<br>
  *
  * @param httpSession a httpSession and will be stored within the {@link EhrMultiServletSession} object as {@link HttpSession}
  */
 public EhrMultiServletSession(HttpSession httpSession)
  throws EhrException, CodeSystemException
 {
  // The first session's id becomes the EhrSession id; every later addHttpSession must present the
  // same id.
  super( httpSession.getId() );

  addHttpSession( httpSession );
 } // public EhrMultiServletSession()

 public HttpSession getHttpSession()
 {
  return httpSession;
 }

 /*
  * Stores the given HTTP Session, keyed by its hash; rejects sessions with a different id or an already stored hash.
  */
 public void addHttpSession( HttpSession httpSession )
  throws EhrException
 {
  String sessionInfo =
   "EhrBaseSession.ID: " + getSessionId() +
   ", ServletSession.ID: " + httpSession.getId() + ", Session.hash: " + httpSession.hashCode() +
   ", CTX.Name: " + httpSession.getServletContext().getServletContextName();

  logger.info("addHttpSession: try to handle - " + sessionInfo + ", old mapHttpSessions.size: " + mapHttpSessions.size() );

  // check for consistent EhrPortalSession ID - "same session-id found first" concept
  if( getSessionId() != null && !httpSession.getId().equals(getSessionId()) ) {
   // A different id means another client session, so it is never merged into this EhrSession.
   throw new EhrException(new EhrExceptionCode("SESSION_MISMATCH", "SESSION_MISMATCH"), "different httpSessionId found already stored: " + getSessionId() + " / new: " + httpSession.getId() );
  }

  synchronized( mapHttpSessions ) {
   // An equal hash is treated as the same session object already being present; it is rejected,
   // not overwritten.
   if( mapHttpSessions.containsKey("" + httpSession.hashCode()) ) {
    throw new EhrException(new EhrExceptionCode("SESSION_ALREADY_EXISTS", "SESSION_ALREADY_EXISTS"), "session with hash (" + httpSession.hashCode() + ") already added" );
   }
   mapHttpSessions.put( "" + httpSession.hashCode(), httpSession );
   this.httpSession = httpSession;
  } // synchronized( mapHttpSessions )

  logger.info("addHttpSession: " + sessionInfo + "' to EhrMultiSevletSession --> now holding '" + mapHttpSessions.size() + "' HttpSessions" );
 } // public void addHttpSession( HttpSession httpSession )

 /*
  * Removes the given HttpSession; destroys the EhrSession once no HttpSessions are left.
  */
 public HttpSession removeHttpSession( HttpSession httpSession ) throws EhrException
 {
  if( httpSession == null ) {
   throw new EhrException(new EhrExceptionCode("SESSION_IS_NULL", "SESSION_IS_NULL"), "removeHttpSession, httpSession == null");
  }

  logger.info("removeHttpSession: with sessionId= " + httpSession.getId() + ", hash= " + httpSession.hashCode() );

  HttpSession o = null;

  synchronized( mapHttpSessions ) {
   // Null if no session with this hash is stored. The empty-map check below still runs in that
   // case.
   o = mapHttpSessions.remove( "" + httpSession.hashCode() );
   logger.info("removeHttpSession: now holding '" + mapHttpSessions.size() + "' HttpSessions" );

   // The EhrSession is destroyed while the map lock is still held, so no add can slip in between
   // the last removal and the destroy.
   if( mapHttpSessions.size() == 0 ) {
    logger.info("removeHttpSession: no more HttpSessions left --> destroy EhrSession with sessionId= " + getSessionId() );

    // finally destroy EhrSession if no more HttpSessions are left
    EhrApplication.getInstance().destroyEhrSession( getSessionId(), false );
   } else {
    logger.info("removeHttpSession: now holding '" + mapHttpSessions.size() + "' HttpSessions --> NOT destroy EhrSession with sessionId= " + getSessionId() );
   }
  } // synchronized( mapHttpSessions )

  return o;
 } // public HttpSession removeHttpSession( HttpSession httpSession )

 /**
  * Read without the map lock, so the value may be stale under concurrent add or remove.
  */
 public int size()
 {
  return mapHttpSessions.size();
 }

 /*
  * Destroys all HttpSessions that are still stored and invoces the destroy() method of this EhrSession.
  */
 @Override
 protected void destroy()
 {
  // must call invalidate for all HttpSessions, and EhrSession destroy() atomically

  logger.info("destroy: EhrMultiServletSession with sessionId= " + getSessionId() + ", holding '" + mapHttpSessions.size() + "' HttpSessions" );
  logger.info("destroy: invalidating all HttpSession ..." );

  // Invalidating and removing happen under the same lock, so no session can be added while the map
  // is being emptied.
  synchronized( mapHttpSessions ) {
   String key;
   HttpSession httpSession;
   Iterator it;

   // use a clone of th emap for iteration, since underlying map gets modified!!!
   it = ((HashMap)mapHttpSessions.clone()).keySet().iterator();
   while( it.hasNext() ) {
    key = (String) it.next();
    // The key comes from the copy but the value from the live map, which still holds it because
    // only this loop removes entries.
    httpSession = mapHttpSessions.get(key);

    // check for status (getId returns null for invalidated or destroyed session)
    if( httpSession.getId() != null ) {
     logger.info("destroy: invalidate httpSession with sessionId= " + httpSession.getId() + ", hash= " + httpSession.hashCode() );

     // invalidate() can throw IllegalStateException on a session that is already invalid. It is
     // caught so the remaining sessions are still processed and removed.
     try {
      httpSession.invalidate();
     } catch( Exception e ) {
      // maybe session was destroyed !!!
      logger.error("destroy: Exception caught", e);
     }
    } else {
     logger.info("destroy: do NOT invalidate httpSession with hash= " + httpSession.hashCode() + " since it is already invalidated" );
    }

    // always remove httpSession from map, even if it is already invalidated
    mapHttpSessions.remove( "" + httpSession.hashCode() );
    // After the loop the map is empty, whether or not each invalidate succeeded.
    logger.info("destroy: remove from mapHttpSessions, hash= " + httpSession.hashCode() + " --> now holding '" + mapHttpSessions.size() + "' HttpSessions" );
   } // while( it.hasNext() )
  } // synchronized( mapHttpSessions )

  // destroy EhrSession
  super.destroy();
 } // protected void destroy()


 @Override
 public void validateSession( Object obj, String allowedCookieTags, STL t )
  throws Exception
 {
  // obj must be an HttpServletRequest, or the casts throw ClassCastException.
  ServletRequest req = (ServletRequest) obj;
  // getSession() with no argument creates a session if the request has none.
  HttpSession httpSession = ((HttpServletRequest)req).getSession();

  t.trace("EhrMultiSevletSession -> validateSession with ID: " + httpSession.getId());

  // The lookup is by hash of the request's session and runs under the map lock. A session not
  // added to this EhrSession is rejected.
  HttpSession storedHttpSession;
  synchronized( mapHttpSessions ) {
   storedHttpSession = mapHttpSessions.get( "" + httpSession.hashCode() );
  }
  if( storedHttpSession == null ) {
   throw new Exception("validateSession, storedHttpSession is null for hash: " + httpSession.hashCode() + ", and ID: " + httpSession.getId() );
  }

  // The stored session is passed only so that a null can be rejected; the comparisons below use
  // the request's own session.
  validateSession( obj, allowedCookieTags, t, this, storedHttpSession );
 } // public void validateSession( Object obj, String allowedCookieTags, STL t )

 /*
  * Consistency check on the EhrSession info stored here versus the given httpSession parameter.
  */
 private void validateSession( Object obj, String allowedCookieTags, STL t, EhrSessionBase sessionBase, HttpSession myHttpSession )
  throws EhrException
 {
  ServletRequest req = (ServletRequest) obj;
  t.trace("EhrMultiSevletSession.validateSession: ------------------ START ------------------------" );
  long start = System.currentTimeMillis();
  try
  {
   HttpSession httpSession = ((HttpServletRequest)req).getSession();
   // Both null checks raise the same SECURITY code.
   if( httpSession == null || myHttpSession == null ) {
    throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.Session_null" );
   }

   // On the first request of a new session nothing is compared. The client and server properties
   // seen now are recorded as the baseline that every later request must match.
   if( httpSession.isNew() ) {
    t.trace("EhrMultiSevletSession.validateSession: Session is new, doing Init and quit Validation");

    sessionBase.setServerInfo( httpSession.getServletContext().getServerInfo() );
    sessionBase.setRemAddr( req.getRemoteAddr() );
    sessionBase.setRemHost( req.getRemoteHost() );
    // Ports are kept as strings, e.g. 8443 becomes "8443", so they are compared with equals below.
    sessionBase.setRemPort( "" + req.getRemotePort() );
    sessionBase.setProtocol( req.getProtocol() );
    sessionBase.setScheme( req.getScheme() );
    sessionBase.setServerPort( "" + req.getServerPort() );
    sessionBase.setNewCookieUID();

    t.trace("EhrMultiSevletSession.validateSession: after Init \n" + sessionBase.toString() );

   } else {
    t.trace("EhrMultiSevletSession.validateSession: stored SessionID= " + sessionBase.getSessionId());
    String reqSessionId = ((HttpServletRequest)req).getRequestedSessionId();
    String httpSessionId = httpSession.getId();
    t.trace("EhrMultiSevletSession.validateSession:  found RequestedSessionID= " + reqSessionId);
    t.trace("EhrMultiSevletSession.validateSession:  found HttpSessionID= " + httpSessionId);
    // Both the id the client sent and the container's actual id must equal the stored id.
    if( !reqSessionId.equals(sessionBase.getSessionId()) || !httpSessionId.equals(sessionBase.getSessionId()) ) {
     throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.SessionID_Missmatch" );
    }

    t.trace("EhrMultiSevletSession.validateSession: stored ServerInfo= " + sessionBase.getServerInfo());
    String reqServerInfo = httpSession.getServletContext().getServerInfo();
    t.trace("EhrMultiSevletSession.validateSession:  found ServerInfo= " + reqServerInfo);
    if( !reqServerInfo.equals(sessionBase.getServerInfo()) ) {
     throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.ServerInfo_Mismatch" );
    }

    t.trace("EhrMultiSevletSession.validateSession: stored RemoteAddr= " + sessionBase.getRemAddr());
    String reqRemAddr = req.getRemoteAddr();
    t.trace("EhrMultiSevletSession.validateSession:  found RemoteAddr= " + reqRemAddr);
    // Any change of client address, such as a new network, ends validation with a SECURITY error.
    if( !reqRemAddr.equals(sessionBase.getRemAddr()) ) {
     throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.RemoteAddr_Mismatch" );
    }

    t.trace("EhrMultiSevletSession.validateSession: stored RemHost= " + sessionBase.getRemHost());
    String reqRemHost = req.getRemoteHost();
    t.trace("EhrMultiSevletSession.validateSession:  found RemHost= " + reqRemHost);
    if( !reqRemHost.equals(sessionBase.getRemHost()) ) {
     throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.RemoteHost_Mismatch" );
    }

    t.trace("EhrMultiSevletSession.validateSession: stored Protocol= " + sessionBase.getProtocol());
    String reqProto = "" + req.getProtocol();
    t.trace("EhrMultiSevletSession.validateSession:  found Protocol= " + reqProto);
    if( !reqProto.equals(sessionBase.getProtocol()) ) {
     throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.Protocol_Mismatch" );
    }

    t.trace("EhrMultiSevletSession.validateSession: stored Scheme= " + sessionBase.getScheme());
    String reqScheme = "" + req.getScheme();
    t.trace("EhrMultiSevletSession.validateSession:  found Scheme= " + reqScheme);
    if( !reqScheme.equals(sessionBase.getScheme()) ) {
     throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.Scheme_Mismatch" );
    }

    t.trace("EhrMultiSevletSession.validateSession: stored ServerPort= " + sessionBase.getServerPort());
    String reqServerPort = "" + req.getServerPort();
    t.trace("EhrMultiSevletSession.validateSession:  found ServerPort= " + reqServerPort);
    if( !reqServerPort.equals(sessionBase.getServerPort()) ) {
     throw new EhrException( EhrExceptionCode.SECURITY, "EhrMultiSevletSession.validateSession.ServerPort_Mismatch" );
    }
   } // if( httpSession.isNew() ) .. else

   t.trace("EhrMultiSevletSession.validateSession: SUCCESS");
  } finally {
   // Runs on success and on failure, logging the elapsed milliseconds.
   t.trace("EhrMultiSevletSession.validateSession: ------------------ DONE in " + (System.currentTimeMillis() - start) + " ------------------------");
  }
 } // private void validateSession( Object obj, String allowedCookieTags, STL t, EhrSessionBase sessionBase, HttpSession myHttpSession )
}
