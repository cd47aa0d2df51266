package com.lanbelor.config.interfaces.xds;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;

/**
 * An XDS repository of a community: its unique id and endpoints.
 */
public interface XdsRepositoryResource {

	/**
	 * The repository unique id.
	 */
	String repositoryUniqueId();

	/**
	 * The endpoint of the Remove Documents transaction (ITI-86); it must be configured.
	 */
	WSE getRemoveDocumentEndpoint() throws SException;

	/**
	 * The endpoint of the Retrieve Document Set transaction (ITI-43); it must be configured.
	 */
	WSE getRetrieveDocumentEndpoint() throws SException;

	/**
	 * The endpoint of the Provide and Register Document Set transaction (ITI-41); it must be configured.
	 */
	WSE getSubmitDocumentEndpoint() throws SException;
}
