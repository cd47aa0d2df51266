/*
 * Asks the archive which organizational units the configured user may access. It sends one SOAP
 * request carrying only the endpoint credentials and passes the
 * getOrganizationalUnitPermissionsResponse element to UserPermissionsExtractor, which turns it
 * into a String array.
 */
package com.lanbelor.archive.client;

import com.lanbelor.archive.client.extractor.UserPermissionsExtractor;
import com.lanbelor.archive.client.soap.GetOrganizationalUnitPermissionsCreator;
import com.lanbelor.archive.client.soap.XMLUtils;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.soap.STLSoap;

import javax.xml.soap.SOAPMessage;

public class OrganizationalUnitPermissionsFinder extends ArchiveClient {
	
	public OrganizationalUnitPermissionsFinder(WSE hospwsEndpoint) {
        super(hospwsEndpoint);
    }
    
    public OrganizationalUnitPermissionsFinder(WSE hospwsEndpoint, boolean logSoap) {
        super(hospwsEndpoint, logSoap);
    }

    /**
     * The returned array is exactly what the extractor produces. Any failure that is not an
     * SException is wrapped as UnableToRetrieveUserPermissions with its cause, while an SException
     * passes through unchanged.
     */
    public String[] findPermission(STLSoap stl) throws SException {
    	String[] ret = null;
        try {        	
        	stl.info(DateTimeUtils.currentTime() + ": Creating SOAP and Sending to Archive");  
        	SOAPMessage rsp = createAndSend(new GetOrganizationalUnitPermissionsCreator(endpoint.url(), endpoint.userAuthentication().userName(),
            		endpoint.userAuthentication().password()), stl);
            ret = UserPermissionsExtractor.extractOrganizations(XMLUtils.getFirstChildElement(rsp.getSOAPBody(), "getOrganizationalUnitPermissionsResponse"));
        } catch (Exception e) {        	
        	if (e instanceof SException) {
                throw (SException) e;
            }
            throw new SException(SExceptionInfoArchiveClient.UnableToRetrieveUserPermissions, e.getMessage(), "UserPermissions", e);
        }
        return ret;
    }
    
}
