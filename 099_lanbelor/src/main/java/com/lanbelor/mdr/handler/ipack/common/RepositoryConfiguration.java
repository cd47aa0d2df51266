package com.lanbelor.mdr.handler.ipack.common;

import com.lanbelor.config.interfaces.WSE;

/**
 * One configured repository: the key it is found by, its repository unique id and its endpoint.
 */
public class RepositoryConfiguration {
    private String identifier;
    private String repositoryUniqueId;
    private WSE endpoint;

    public RepositoryConfiguration(String identifier, String repositoryUniqueId, WSE endpoint) {
        this.identifier = identifier;
        this.repositoryUniqueId = repositoryUniqueId;
        this.endpoint = endpoint;
    }

    public WSE getEndpoint() {
        return endpoint;
    }
}
