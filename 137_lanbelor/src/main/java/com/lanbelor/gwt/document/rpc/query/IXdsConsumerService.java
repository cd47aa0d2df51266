package com.lanbelor.gwt.document.rpc.query;

/**
 * The Interface IXdsConsumerService.
 */
public interface IXdsConsumerService {
	
}
