package com.lanbelor.stl;

/**
 * @name				STLLogCallBack
 * @description			receives the request and the response of a client call (for example the SOAP message
 * 						context of a web service call) to write them to a transaction log
 */
public interface STLLogCallBack<T>
{
	void logRequest(T rq);

	void logResponse(T rsp);
}
