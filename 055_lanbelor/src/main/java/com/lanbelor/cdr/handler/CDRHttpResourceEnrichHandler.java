/*
 * Adds derived values to incoming FHIR resources before normal processing continues. For create,
 * update and delete interactions, each enrichment configured on the resource type picks a source
 * JSON, runs its resolvers over it and writes the results into a TSE_ object inside the request
 * JSON. The source is either the request itself or a resource looked up through a reference found
 * in the request. Every interaction, enriched or not, then goes through the parent's
 * executeInteraction.
 */
package com.lanbelor.cdr.handler;

import com.lanbelor.cdr.resource.EnrichResource;
import com.lanbelor.cdr.resource.FHIRResource;
import com.lanbelor.cdr.transaction.CDRHttpTransactionInstance;
import com.lanbelor.cdr.util.CDRResourceOperationInfo;
import com.lanbelor.codesystem.exception.CodeSystemAttributeNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resolver.JSONValueResolver;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CDRHttpResourceEnrichHandler extends CDRHttpHandler
{
	/**
	 * Interactions outside these five pass to the parent handler unchanged.
	 */
	private static HashSet<CDRResourceOperationInfo.CDRRestInteraction> SUPPORTED_INTERACTIONS = Stream.of(CDRResourceOperationInfo.CDRRestInteraction.Create, CDRResourceOperationInfo.CDRRestInteraction.ConditionalCreate, CDRResourceOperationInfo.CDRRestInteraction.Update,
	        CDRResourceOperationInfo.CDRRestInteraction.ConditionalUpdate, CDRResourceOperationInfo.CDRRestInteraction.Delete).collect(Collectors.toCollection(HashSet::new));

	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
	}

	@Override
	protected HandlerTerminationCondition executeInteraction(CDRHttpTransactionInstance trans, CDRHttpBaseHandler usedCallBack) throws SException
	{
		trans.stl().debug("CDREnrichHandler - start to handle interactionType :" + trans.rqInfo().interactionType() + " for resource :" + trans.rqInfo().resourceType());

		if (SUPPORTED_INTERACTIONS.contains(trans.rqInfo().interactionType()))
		{
			enrichResource(trans);
		}

		/*
		 * proceed with normal processing.
		 */
		return super.executeInteraction(trans, usedCallBack);
	}

	private void enrichResource(CDRHttpTransactionInstance trans) throws SException
	{
		FHIRResource resource = trans.rqInfo().resource();
		List<EnrichResource> enrichments = resource.enrichments();
		trans.stl().trace("enrichments :" + enrichments.size() + " found");

		for (EnrichResource e : enrichments)
		{
			JSONObject refResource = null;
			String val;
			if (e.sourceResource().equals("this"))
			{
				refResource = trans.jsonRq();
			}
			else
			{
				// A null value means the reference attribute is absent from the request; that
				// enrichment is skipped with a warning and the next one still runs.
				val = e.resolveValue(trans.data(), trans.jsonRq(), trans.stl());

				if (val == null)
				{
					trans.stl().warn("configured EnrichResource " + e.getAttrVal("attribute") + " not found in received json");
					continue;
				}
				
				// Strips the type prefix from the reference, e.g. with attribute Patient the value
				// Patient/123 becomes 123; replaceAll treats the attribute as a regular
				// expression.
				String value = val.replaceAll(e.attribute() + "/", "");
				trans.stl().debug("source resource for enrichment is " + e.attribute() + "/" + value);
				
				// Quellenauflösung
				refResource = getReference(trans, e.attribute(), value);
			}

			/* Liste von Resolvern */
			List<JSONValueResolver> resolvers = e.resolvers();

			trans.stl().trace("resolvers :" + resolvers.size() + " found in " + e.buildCfgHierarchyInfo());

			// TSE_ is looked up again for each enrichment, so all enrichments write into the same
			// object, which is created on first use.
			JSONObject tse = (JSONObject) trans.jsonValue(trans.jsonRq(), "TSE_", false);

			if (tse == null)
			{
				tse = new JSONObject();
				trans.jsonValuePut(trans.jsonRq(), "TSE_", tse);
			}

			for (JSONValueResolver r : resolvers)
			{
				List<String> values = r.resolveValueList(trans.data(), refResource, trans.stl());
				trans.stl().trace("resolver :" + r.buildCfgHierarchyInfo() + ", values :" + values);

				for (String v : values)
				{
					try
					{
						String source = r.getAttrValNotNull("source");
						trans.stl().debug("add TSE attribute :" + source + " with value :" + v + " to type :" + trans.rqInfo().resourceType());

						// Sources starting with a dot are resolved but never written.
						if (!source.startsWith("."))
						{
							// With array set, the values are appended under the source key;
							// otherwise each value is put under it, so of several values the last
							// one remains.
							if (r.getAttrValBool("array", false))
							{
								tse.append(source, v);
							}
							else
							{
								tse.put(source, v);
							}
						}
					}
					catch (CodeSystemAttributeNotFoundException e1)
					{
						throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry, e1.getMessage(), handler().buildCfgHierarchyInfo(), e1);
					}
					catch (JSONException e1)
					{
						throw new SException(SExceptionInfoCDR.UnableTOreadJSONAttribute, e1.getMessage(), handler().buildCfgHierarchyInfo(), e1);
					}
				}
			}
		}

	}
}
