/*
 * A socket network type for HL7 connections; it adds no methods of its own.
 */
package com.lanbelor.configuration.base;

public interface HL7SocketNetwork extends SocketNetwork {

}
