package com.lanbelor.xds.query;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The ebRIM objects of a registry response or SubmitObjectsRequest, sorted by kind: document
 * entries (ExtrinsicObject), registry packages (submission sets and folders), associations and the
 * classifications that stand on their own (e.g. the one marking a package as submission set).
 */
public class ResultParsedObjects
{
	private final List<Element>	extrinsicObjects	= new ArrayList<Element>();
	private final List<Element>	registryPackages	= new ArrayList<Element>();
	private final List<Element>	associations		= new ArrayList<Element>();
	private final List<Element>	classifications		= new ArrayList<Element>();

	public List<Element> getExtrinsicObjects()
	{
		return extrinsicObjects;
	}

	public List<Element> getRegistryPackages()
	{
		return registryPackages;
	}

	public List<Element> getAssociations()
	{
		return associations;
	}

	public List<Element> getClassifications()
	{
		return classifications;
	}
}
