/*
 * Builds TLS and plain sockets for DICOM connections from configuration objects. An instance holds
 * an SSLContextAdapter that initTLSConf loads with key and trust stores, protocols, the
 * client-auth mode, a CRL-based revocation check and handshake listeners. getServerSocketFactory
 * then produces server sockets from that adapter state. The static createClientSocket does not use
 * the adapter. It opens either a plain socket or a TLS socket built from the endpoint's client SSL
 * settings, and adds a logging handshake listener.
 */
package com.lanbelor.susi.dcm.srv.util;

import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.susi.core.resource.cert.SSLConfigImpl;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ServerSocketFactory;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.dcm4che.util.HandshakeFailedListener;
import org.dcm4che.util.SSLContextAdapter;
import org.dcm4cheri.util.SpiritCertificateValidatorListener;

public final class DcmSrvSocketFac{     
		
	 /**
	  * Obtained through getInstance; every setting made in initTLSConf lands here and feeds
	  * getServerSocketFactory.
	  */
	 private SSLContextAdapter ssl = SSLContextAdapter.getInstance();
	 
	 private KeyStore keyStore;
     private KeyStore trustStore;
         
  
     public DcmSrvSocketFac() {
		super();
	}
     
     /**
      *  initialize TLS config from com.lanbelor.config
      * @param sslSettings
      * @param hscL       HandshakeCompletedListener
      * @param hsfL 	   HandshakeFailedListener
      * @throws GeneralSecurityException
      * @throws IOException
      */
      public void initTLSConf(SSLConfig sslSettings,
    		  				  HandshakeCompletedListener hscL, 
    		  				  HandshakeFailedListener hsfL,
    		  				  STL stl)  throws GeneralSecurityException, IOException, Exception   {
    	    
    	  
			if (sslSettings == null) {
				throw new Exception("no SSLConfig given");
			}
    	  
			// Stores are loaded only while still null, so a second initTLSConf call on the same
			// instance keeps the first key and trust stores. Protocols, client auth, the validator
			// and the listeners are applied again on each call.
			if( keyStore == null ) {		 
				keyStore = sslSettings.keyStore().keyStore();
				ssl.setKey(keyStore, sslSettings.keyStore().keyStorePwd().toCharArray());
			}
			
			if( trustStore == null ) {  
				trustStore = sslSettings.trustStore().trustStore();
				ssl.setTrust(trustStore);
			}
			
			// tlsVersion is a comma-separated list, so "TLSv1.2,TLSv1.3" becomes two protocol
			// names; no trimming is done, so spaces around commas stay part of the names.
			ssl.setEnabledProtocols(sslSettings.tlsVersion().split(","));

			// The cast requires the settings to be an SSLConfigImpl; otherwise a
			// ClassCastException ends the call before the validator and listeners are set.
			ssl.setNeedClientAuth(((SSLConfigImpl) sslSettings).clientAuth());
			// The validator reads sslSettings.crl() on each check, so the CRL is consulted at
			// handshake time. With no CRL configured, every certificate passes this check.
			ssl.setSCertValidator(new SpiritCertificateValidatorListener() {
				@Override
				public void isRevoked(X509Certificate cert, SSLSocket socket) throws CertificateException {
					try {
						CRLCfg crl = sslSettings.crl();
						if( crl != null ) {
							if (crl.isRevoked(cert)) {							
								throw new CertificateException("Certificate with: " + "IssuerDN '" + cert.getIssuerDN() + "' and SubjectDN '" + cert.getSubjectDN() + "' is revoked");
							}
						}
					} catch (Exception e) {
						throw new CertificateException(e);
					}
				}
			});
			
			ssl.addHandshakeCompletedListener(hscL);
			ssl.addHandshakeFailedListener(hsfL);
      }
      
      public static Socket createClientSocket(DcmEndpointImpl dcme, STL stl) throws Exception  {  
    	  
    	  stl.debug("DcmSrvSocketFac.createClientSocket with: " + dcme);
    	  // The plain socket connects within connecTimeout, which then also bounds reads.
    	  if( !dcme.isSecure() ) {
    		  stl.debug("DcmSrvSocketFac.createClientSocket: NON-SECURE");

    		  Socket s = new Socket();
    		  s.connect(new InetSocketAddress(dcme.host(), dcme.port()), dcme.connecTimeout());
    		  s.setSoTimeout(dcme.connecTimeout());
    		  return s;
    	  }
    	  stl.debug("DcmSrvSocketFac.createClientSocket: SECURE");

			  stl.startPart(DcmSrvSocketFac.class, "createClientSocket");
			  // Only the endpoint's Client-type SSL settings are used, and a missing entry is an
			  // error.
			  SSLConfig sslCfg = dcme.sslConfig(SSLConfigType.Client);
			  
			  if (sslCfg == null) {
		    		  throw new Exception("DCME does not have SSLSettings for type '" + SSLConfigType.Client + "'");
			  }

			  SSLSocket sslclientsocket = null;

			  try {		  		   
				   ClientSSLSocket client = new ClientSSLSocket();
				   // The tlsVersion string is split into protocol names as in initTLSConf.
				   client.setProtocols(sslCfg.tlsVersion().split(","));
				   // Cipher suites, key store, password, trust store and the optional CRL all come
				   // from the same client config; null is passed when no CRL is configured.
				   sslclientsocket = (SSLSocket) client.init(dcme.port(), dcme.host(), 
						   sslCfg.cipherSuites().toArray(new String[sslCfg.cipherSuites().size()]), 
						   sslCfg.keyStore().keyStore(), 
						   sslCfg.keyStore().keyStorePwd(), 
						   sslCfg.trustStore().trustStore(), 
						   sslCfg.crl() != null ? sslCfg.crl().getCRL() : null);

				   addTLSHanshakeListener(sslclientsocket, stl);

			  } catch (Exception e) {
				  throw new SException(SExceptionInfo.UnableToSetupClientSSLSocket, e.getMessage(), dcme.buildCfgHierarchyInfo(), e);
			  } finally {
				  // Closes the log part opened by startPart whether setup succeeded or threw.
				  stl.stopActPart();
			  }

			  return sslclientsocket; 
      }
      
	 /**
	  * Adds a handshake listener that logs the cipher suite, principals and
	  * certificates of the connection for debugging purposes.
	  * 
	  * @param sslclientsocket
	  * The SSL socket on which to register the handshake listener
	  * @param stl
	  * The logger to write to
	  */
	 private static void addTLSHanshakeListener(SSLSocket sslclientsocket, STL stl) {		 
		 // The listener only reads the handshake event and writes log entries. Nothing is logged
		 // unless debug is enabled, and the local certificate dump also needs traceContent.
		 sslclientsocket.addHandshakeCompletedListener(event -> {  
			 try {
				 if (stl.shouldLog().debug()) {
					 stl.debug("ClientVerboseHandshakeListener start");
					 stl.debug("Ciphersuite for this connection: " + event.getCipherSuite());		
					 // Verbose own certificate
					 if (stl.shouldLog().traceContent()) {
						 StringBuffer localCerts = new StringBuffer();
						 Certificate[] localcerts = event.getLocalCertificates();
						 for (int i = 0; i < localcerts.length; i++) {
							 localCerts.append("localCert " + i + "\n");
							 localCerts.append(localcerts[i]);
							 localCerts.append("\n\n");
						 }		
						 stl.trace(new STLContentString(localCerts.toString(), "localCertificates"));
					 }

					 stl.debug("Local principal: " + event.getLocalPrincipal());
					 stl.debug("Remote Principal: " + event.getPeerPrincipal());
					 // The first peer certificate is the peer's own one, the start of its chain,
					 // so its subject and issuer name the remote party.
					 X509Certificate cert = (X509Certificate) event.getPeerCertificates()[0];
					 String peer = cert.getSubjectDN().getName();		    
					 stl.debug("Name of the Subject DN: " + peer);		   
					 stl.debug("Certificate issuer: " + cert.getIssuerDN());	
					 stl.trace(new STLContentString(cert+"","remoteCertificates"));		
				 }
			 } catch (SSLPeerUnverifiedException pue) {
				 if (stl.shouldLog().debug()) {
					 stl.debug(":C Peer unverified :" + pue.getMessage());
				 }
			 }
		 });		 
	 }
      
	 
	 public KeyStore getKeyStore() {
		 return keyStore;
	 }
	 public KeyStore getTrustStore() {
		 return trustStore;
	 }
	 /**
	  * Builds server sockets limited to the given suites from the adapter state set by
	  * initTLSConf; null or empty suites are rejected before the adapter is called.
	  */
	 public ServerSocketFactory getServerSocketFactory(List<String> cipherSuites) throws Exception {
		 if( cipherSuites == null || cipherSuites.size() == 0 ) {
			 throw new Exception("no CipherSuites given");
		 }
		 return ssl.getServerSocketFactory(cipherSuites.toArray(new String[cipherSuites.size()]));
	 }
     
     
   }
