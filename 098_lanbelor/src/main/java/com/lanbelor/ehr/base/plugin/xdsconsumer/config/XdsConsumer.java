package com.lanbelor.ehr.base.plugin.xdsconsumer.config;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

/**
 * A configured XDS (or XCA) document consumer of the plugin: its registry query endpoint, the
 * repositories it retrieves from and its XDS domain.
 */
public interface XdsConsumer extends CodeObject
{
	/**
	 * The "name" the front end selects the consumer by; null or blank for the default consumer.
	 */
	String getConsumerName();

	boolean isXca();

	boolean isOnlyOneXdsQuery() throws CodeSystemException;

	XdsQualifiedQuery createSQ4Retrieve(EhrBaseUser user, String uniqueId, STLSoap t) throws Exception;

	XdsQualifiedQuery createSQ4RetrieveImgDocSet(EhrBaseUser user, String uniqueId, STLSoap t) throws Exception;

	XdsQualifiedQuery createSQ4Query(EhrBaseUser user, STLSoap t) throws Exception;

	Domain getXdsDomain() throws CodeSystemException;

	XdsQueryImpl getQueryImpl();

	CommunityBehaviours getCommunityBehaviours();
}
