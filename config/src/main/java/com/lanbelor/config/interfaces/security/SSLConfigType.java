package com.lanbelor.config.interfaces.security;

/**
 * Which side of a TLS connection an SSL configuration is for.
 */
public enum SSLConfigType {
	Client,
	Server
}
