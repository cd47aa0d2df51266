/*
 * Serves an in-memory list of FHIR resources to the HAPI server as a paged search result. size
 * reports the total, preferredPageSize suggests pages of ten, and getResources hands out index
 * ranges from the list. The list and the request logger are fixed at construction and shared by
 * every page request.
 */
package com.lanbelor.susi.user.fhir.qdem.provider;

import ca.uhn.fhir.model.primitive.InstantDt;
import ca.uhn.fhir.rest.api.server.IBundleProvider;

import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.DomainResource;

public class BundleProvider implements IBundleProvider{

	private List<DomainResource>	resources		= null;

	private STL						logger			= null;

	public BundleProvider(List<DomainResource> resources, STL logger) {
		this.resources = resources;
		this.logger = logger;
	}

	public Integer size() {
		return resources.size();
	}

	public Integer preferredPageSize() {
		return 10;
	}

	/**
	 * The upper bound is clamped to the list size but the lower one is not. With 25 resources, a
	 * request for 20..30 returns the five items 20 to 24, and a start at or past the end yields an
	 * empty list.
	 */
	public List<IBaseResource> getResources(int theFromIndex, int theToIndex) {
		int end = Math.min(theToIndex, resources.size());
		List<IBaseResource> ret = new ArrayList<IBaseResource>();
		for (int i = theFromIndex; i < end; i++) {
			ret.add(resources.get(i));
		}
		logger.info(CommandUtils.currentTime() + "BundleProvider.getResources: Returning Results FromIndex " + theFromIndex + ", thIndex " + theToIndex);
		logger.info(CommandUtils.currentTime() + "BundleProvider.getResources: Result Size = " + ret.size());
		return ret;
	}

	@Override
	public InstantDt getPublished() {
		return new InstantDt();
	}

	/**
	 * Each call returns a fresh random UUID, so repeated calls for the same result give different
	 * values.
	 */
	@Override
	public String getUuid() {
		return UUID.randomUUID().toString();
	}
}
