/*
 * Outcome of a store, invalidate or query call: ERROR or SUCCESS.
 */
package com.lanbelor.ehr.ws.remoting.trc;

public enum TRCRspStatus {
ERROR
,SUCCESS 
}
