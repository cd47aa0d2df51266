/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.db.SusiDBDatasource;
import com.lanbelor.susi.core.resource.cluster.SusiClusterResource;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;

/**
 * Registers the susi core elements: "SusiCfg" (the configuration root), "Handler", "ValueValidator", "ValueMapping", "Resource", "ClusterResource",
 * "BufferFileWriter", "DomainLink", "WSEImpl", "DomainResource", "WSEResource", "ValueResolver" and "HttpTransaction".
 */
public class COBClassModelSusi {

	static {
		// the scheme sets of the configuration (SusiCfgImpl.schemeSetNN)
		com.lanbelor.valueset.model.impl.COBClassModelValueSet.init();
		COBClassModel.instance().addClassDef("SusiCfg", SusiCfgImpl.class, "the root of a susi configuration");
		COBClassModel.instance().addClassDef("Handler", SusiHandlerImpl.class, "a handler of a service's chain");
		COBClassModel.instance().addClassDef("ValueValidator", com.lanbelor.susi.core.filter.ValueValidator.class, "validates a value of the transaction against a regular expression");
		COBClassModel.instance().addClassDef("ClaimType", com.lanbelor.susi.core.assertion.ClaimType.class, "a claim of a token request");
		COBClassModel.instance().addClassDef("ResolvingValueValidator", com.lanbelor.susi.core.filter.ResolvingValueValidator.class, "compares the values its resolver reads from two objects");
		COBClassModel.instance().addClassDef("ValueMapping", com.lanbelor.susi.core.resolver.ValueMapping.class, "maps the values of a value resolver through a mapping element");
		COBClassModel.instance().addClassDef("Resource", SusiResourceImpl.class, "a configured resource: its attributes and child resources");
		COBClassModel.instance().addClassDef("DBDatasource", SusiDBDatasource.class, "a database: its data source and database name");
		COBClassModel.instance().addClassDef("DBConnection", com.lanbelor.susi.core.db.DBConnection.class, "a JDBC database connection: driver, URL, user and password");
		COBClassModel.instance().addClassDef("ClusterResource", SusiClusterResource.class, "a JGroups cluster group the service members join");
		COBClassModel.instance().addClassDef("BufferFileWriter", BufferFileWriter.class, "a file records are appended to");
		COBClassModel.instance().addClassDef("PresentationContext", com.lanbelor.susi.core.resource.dcm.PresentationContext.class, "a DICOM presentation context: abstract syntax (key) and transfer syntaxes");
		COBClassModel.instance().addClassDef("DCME", com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl.class, "a DICOM node: host, port and AE titles");
		// "Endpoints": the endpoints of a configuration, registered by their fullest class
		com.lanbelor.config.interfaces.EndpointsCfg.init();
		// "Domains" and "Domain": the patient id domains a service checks (CheckDomain)
		com.lanbelor.config.interfaces.domain.Domains.init();
		// a configured "Domain" is the host's implementation
		COBClassModel.instance().addClassDef("Domain", com.lanbelor.susi.core.resource.domain.DomainImpl.class, "a patient identifier domain");
		COBClassModel.instance().addClassDef("DomainLink", com.lanbelor.susi.core.resource.domain.DomainLink.class, "a link to a patient identifier domain");
		COBClassModel.instance().addClassDef("SSLConfigImpl", com.lanbelor.susi.core.resource.cert.SSLConfigImpl.class, "a TLS configuration of a service");
		COBClassModel.instance().addClassDef("Daemon", com.lanbelor.susi.core.service.daemon.SusiTimerDaemon.class, "a daemon that runs its handlers on its timer");
		COBClassModel.instance().addClassDef("ThreadPool", com.lanbelor.susi.core.service.threadpool.SusiThreadPool.class, "a pool of threads the services run work on");
		COBClassModel.instance().addClassDef("WSEImpl", com.lanbelor.susi.core.resource.endpoint.WSEImpl.class, "a web service endpoint of the susi configuration");
		COBClassModel.instance().addClassDef("DomainResource", com.lanbelor.susi.core.resource.SusiDomainResource.class, "a patient identifier domain taken as a resource");
		COBClassModel.instance().addClassDef("WSEResource", com.lanbelor.susi.core.resource.endpoint.SusiWSEResource.class, "a web service endpoint taken as a resource");
		COBClassModel.instance().addClassDef("ValueResolver", com.lanbelor.susi.core.resolver.ValueResolverBase.class, "a configured value (attribute value)");
		COBClassModel.instance().addClassDef("HttpTransaction", com.lanbelor.susi.http.SusiHttpTransaction.class, "a configured transaction of an HTTP service: the requests its filters accept run through its handlers");
	}

	public static void init() {
		// load all defs above
	}
}
