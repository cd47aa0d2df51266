package com.lanbelor.ets.tsa.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTSA;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Stores audit values in the transaction's data cache and runs the audit handler. If either the
 * transaction or the handler is null, nothing is cached and send only logs a warning.
 */
public class ClientAudit {
	public static enum AuditKeys{
		HTTP_RQ_HEADER_FROM,
		TSANonce,				
		TSAHashAlgorithm,		
		TSAReqPolicy,
		TSASerialNumber,
		CADESType}
	
	private final SusiHttpTransactionInstance transaction;
	private final SusiHandler auditHandler;
	
	public ClientAudit(SusiHttpTransactionInstance transaction, SusiHandler auditHandler, STL log) throws SException, CodeSystemException {
		this.transaction = transaction;
		this.auditHandler = auditHandler;
	}

	/**
	 * add key value pair to transaction data cache.<br>
	 * 
	 * Additionally the Base64 encoded UTF-8 bytes of the value are stored with the key
	 * plus '_B64' as the last part of the key.<br>
	 * Nothing is stored if no transaction or audit handler is set.
	 * 
	 * @param key
	 * @param value
	 * @throws UnsupportedEncodingException 
	 */
	public void addToCache(String key, String value) throws UnsupportedEncodingException {
		if (transaction != null && auditHandler != null) {
			transaction.data().storeCachedObject(key, value);
			// For example, key "TSANonce" is also stored as "TSANonce_B64". The value must not be
			// null, because getBytes is called on it.
			transaction.data().storeCachedObject(key+"_B64", Base64.getEncoder().encodeToString(value.getBytes("UTF-8")));
		}
	}
	
	/*
	 * get String value from cache:
	 *  
	 * @param key
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String getFromCache(String key) throws UnsupportedEncodingException {
		if (transaction != null && auditHandler != null) {
			Object o = transaction.data().getCachedObject(key);
			if (o == null) return null;
			// Throws ClassCastException if a non-String object was cached under this key.
			return (String) o;
		} return null;
	}
	
	/**
	 * Method is used for sending the audit with an optional exception (which is then
	 * temporarily added to the transaction).
	 */
	public void send(Exception ex, STL log) throws SException {
		if (transaction != null && auditHandler != null) {
			Exception e = ex;

			if (e != null) {
				// the audit can't be sent if the transaction already contains exceptions
				if (transaction.hasExceptions() || transaction.hasPartialExceptions()) {
					throw new SException(SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED, "Transaction contains Exceptions." ,this.getClass().getSimpleName());
				}
				if (! (e instanceof SException)) {
					e = new SException(SExceptionInfoTSA.TSA_TIMESTAMPCREATIONFAILED, this.getClass().getSimpleName(), e); 
				}
				// Always an SException at this point, because other exceptions were wrapped above.
				transaction.addException((SException) e);
				try {
					_send(log);
				} finally {
					// Taken out again after sending, so the given exception is only in the transaction
					// while the audit handler runs.
					transaction.exceptions().remove(e);
				}
			} else {
				_send(log);
			}
		} else {
			log.warn("Can't send audit. No transaction or auditHandler set.");
		}
	}
	
	private void _send(STL log) throws SException {
		SusiHandlerExecutionCallBack cb = transaction.loadHandlerClass(auditHandler);
		transaction.stl().debug("ClientAudit cb:"+cb);
		cb.execute(transaction);
	}
}
