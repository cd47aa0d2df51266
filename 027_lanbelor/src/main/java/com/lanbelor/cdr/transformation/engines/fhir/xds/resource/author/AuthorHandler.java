/*
 * Exposes the two protected author-building overloads of AuthorDefinition as public methods,
 * passing every argument through unchanged and returning their lists as is, so callers outside the
 * package can use these entry points.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.author;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthor;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthorTypes;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;

import java.util.List;

public class AuthorHandler extends AuthorDefinition {

	public List<XdsAuthor> writeFhirAuthors(XdsObjBase xdsSource, List<XdsValueClassification> authorSourceList, XdsAuthorTypes type)  throws Exception{
		return _writeFhirAuthors(xdsSource, authorSourceList, type);
	}


	public List<XdsAuthor> writeFhirAuthors(List<String> authorSourceList, XdsAuthorTypes type)  throws Exception{
		return _writeFhirAuthors(authorSourceList, type);
	}

}
