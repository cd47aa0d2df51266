/*
 * Builds an OWL ontology in an in-memory Jena model from the registered code-object class model
 * and/or the loaded code systems, then serializes it to a stream. write2JenaOWL drives the export:
 * it can add every registered class through addCOBClassToOWL, and then, for each selected code
 * system, either adds the classes reached by walking its object tree (addCOBCSClass) or adds one
 * individual per object (addCOBCSIndividual), or both. A doneMap keyed by namespace plus class
 * name is shared across one export, so each class is created and expanded only once. Individuals
 * look their classes up in the model, so a code system's classes are added before its individuals.
 */
package com.lanbelor.codesystem.owl;

import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.SusiBaseService;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.daemon.SusiDaemon;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLHost;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.jena.ontology.DatatypeProperty;
import org.apache.jena.ontology.Individual;
import org.apache.jena.ontology.OntClass;
import org.apache.jena.ontology.OntModel;
import org.apache.jena.ontology.OntModelSpec;
import org.apache.jena.ontology.Ontology;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.util.URIref;

public class COBKnowledgeBase {

	public static final Object syncWriteAll = new Object();

	/**
	 * Any of null, an empty array, a lone "-", or "*" or ".*" as the first entry selects every
	 * loaded code system; otherwise each entry is one code system name, e.g. {"a","b"} exports
	 * exactly those two.
	 */
	public static void write2JenaOWL(OutputStream out, STL stl, boolean addCOBClassModel, boolean useEquivalentForElements, boolean addIndividuals, String...css) throws Exception
	{
		stl.startPart(COBKnowledgeBase.class, "write2JenaOWL");
		stl.info("create and write COBClassModel to OWL using Jena");
		// A lone "-" becomes null here and is expanded to all loaded code systems below, before
		// the loop.
		if (css.length == 1 && css[0].equals("-")) css = null;
		
		// OWL_MEM keeps the whole ontology in memory with no reasoner attached.
		OntModel m = ModelFactory.createOntologyModel( OntModelSpec.OWL_MEM);
		String NS = "http://acme.example/owl/";

		Ontology o = m.createOntology(NS);
		o.setComment("Acme COB (CodeObject) OWL model extracted from COBKnowledgeBase - "+SUtil.array2Str(css)+" hostname :"+STLHost.localHostName()+"/"+STLHost.localHostAddress(), "");
		o.setLabel("Acme COB OWL - "+SUtil.array2Str(css), "EN");

		// Shared by the class-model pass and the per-code-system pass, so a class already added by
		// one is not rebuilt by the other.
		HashMap<String, OntClass> doneMap = new HashMap<String, OntClass>();
		if (addCOBClassModel)
		{
			stl.startPart(COBKnowledgeBase.class, "addCOBClassModelAsOnt");
			stl.debug("having '"+COBClassModel.instance().classesMap().size()+"' registered COB classes in the CP COBClassModel - start to create base OWL class model");
			Iterator<String> cobClasses = COBClassModel.instance().classesMap().keySet().iterator();
			while (cobClasses.hasNext())
			{
				String cobClass = cobClasses.next();
				addCOBClassToOWL(NS, m, cobClass, doneMap, useEquivalentForElements, stl);
				
			}
			stl.stopActPart();
		}
		HashMap<String, Individual> doneMapInd = new HashMap<String, Individual>();
		// Only the first entry is tested for a wildcard, so {"*","x"} also selects all loaded code
		// systems.
		if (css  == null || css.length == 0 || css[0].equals("*") || css[0].equals(".*")) css = CSStoreImpl.instance().allLoadedCS();
		for (String cs : css)
		{
			stl.startPart(COBKnowledgeBase.class, "accessCS_"+cs);
			SpiritCodeSystem oneCs = new CSAccess(cs, null).cs();
			stl.stopActPart();
			// With the full class model present the per-code-system class walk is skipped; an
			// individual whose class or class@element is then absent from the model is skipped
			// with a warning in addCOBCSIndividual.
			if (!addCOBClassModel)
			{
				stl.startPart(COBKnowledgeBase.class, "addCSAsOnt_"+cs);
				addCOBCSClass(oneCs, NS, m, doneMap, useEquivalentForElements, stl);
				stl.stopActPart();
			}
			if (addIndividuals)
			{
				stl.startPart(COBKnowledgeBase.class, "addCSAsInstance_"+cs);
				// The traversal path starts at the code system's key, and the root has no parent
				// individual.
				addCOBCSIndividual(oneCs, NS, m, doneMapInd, useEquivalentForElements, stl, oneCs.getKey(), null);
				stl.stopActPart();
			}
		}

		stl.startPart(COBKnowledgeBase.class, "writeOWLModel2Stream");
		stl.debug("start to write OWL model to stream");
		// Model.write without a language argument writes RDF/XML.
		m.write(out);
		stl.stopActPart();
		
		stl.stopActPart();
	}

	/**
	 * Depth-first walk over the object tree that adds each object's runtime class; classes seen
	 * before are returned from doneMap, so repeated types cost nothing.
	 */
	private static void addCOBCSClass(CodeObject cob, String NS, OntModel m, Map<String, OntClass> doneMap, boolean useEquivalentForElements, STL stl)
	{
		stl.trace("add COB from cs OntClass :"+cob.buildCfgHierarchyInfo());

		addCOBClassToOWL(NS, m, cob.getClass().getName(), doneMap, useEquivalentForElements, stl);
		
		if (cob.getChilds() != null) for (CodeObject c : cob.getChilds())
		{
			addCOBCSClass(c, NS, m, doneMap, useEquivalentForElements, stl);
		}
	}
	
	/**
	 * Prefers the element-specific class "class@element" and falls back to the plain class.
	 * hierarchyPath is the chain of keys by which the object was reached; when it differs from the
	 * object's own configured path the object is treated as linked in from elsewhere, so only
	 * linkTo/linkedFrom edges are added and its children are not visited from this position.
	 */
	private static void addCOBCSIndividual(CodeObject cob, String NS, OntModel m, Map<String, Individual> doneMap, boolean useEquivalentForElements, STL stl, String hierarchyPath, Individual parent)
	{
		OntClass cobElem = m.getOntClass(NS+cob.getClass().getName()+"@"+cob.getElemName());
		if (cobElem == null) cobElem = m.getOntClass(NS+cob.getClass().getName());
		if (cobElem == null) 
		{
			stl.warn("OntClass for cobElment is null for class and class@elem :"+NS+cob.getClass().getName()+"@"+cob.getElemName());
			return;
		}
		
		// Trailing slashes are stripped from both paths so "cs/a/" and "cs/a" compare equal. If
		// the configured path is null it stays null, the comparison fails and the object takes the
		// linked branch.
		hierarchyPath = hierarchyPath.endsWith("/") ? hierarchyPath.substring(0, hierarchyPath.length()-1) : hierarchyPath;
		String buildCfgHierarchyInfo = (cob.buildCfgHierarchyInfo()+"").endsWith("/") ? cob.buildCfgHierarchyInfo().substring(0, cob.buildCfgHierarchyInfo().length()-1) : cob.buildCfgHierarchyInfo();

		if (!hierarchyPath.equals(buildCfgHierarchyInfo))
		{
			stl.trace("ignore linked :"+buildCfgHierarchyInfo+"["+hierarchyPath+"], class is :"+cob.getClass().getName());
			if (parent != null)
			{
				// Built with the same scheme as a directly visited individual (class URI,
				// configured path, hashCode), so when the object is also reached at its own path
				// both URIs name one node; URIref.encode escapes characters not allowed in a URI.
				Individual origInstance = m.createIndividual(URIref.encode(cobElem.getURI()+"/"+buildCfgHierarchyInfo + "/" + cob.hashCode()), cobElem);
				Property linkedFrom = m.createObjectProperty(NS + "linkedFrom");
				Property linkTo = m.createObjectProperty(NS + "linkTo");
			
				parent.addProperty(linkTo, origInstance);
				origInstance.addProperty(linkedFrom, parent);
			}
			return;
		}

		stl.trace("add COB Individual :"+cobElem.getURI()+"/"+hierarchyPath + "/" + cob.hashCode());
		// hashCode separates objects that share class and path.
		Individual individual = m.createIndividual(URIref.encode(cobElem.getURI()+"/"+hierarchyPath + "/" + cob.hashCode()), cobElem);
		
		individual.addOntClass(cobElem);
		// The service, daemon and actor flags are checked only inside the base-service branch.
		// Names embed data, e.g. actor "ops" gives property NS+"actor_ops".
		if (cob instanceof SusiBaseService)
		{
			Property isBaseService = m.createObjectProperty(NS+"isBaseService");
			individual.addProperty(isBaseService, cobElem);
			if (cob instanceof SusiService)
			{
				Property isService = m.createObjectProperty(NS+"isService");
				individual.addProperty(isService, cobElem);
				isService = m.createObjectProperty(NS+"service_"+cob.getElemName());
				individual.addProperty(isService, cobElem);
			}
			if (cob instanceof SusiDaemon)
			{
				Property isDaeomon = m.createObjectProperty(NS+"isDaeomon");
				individual.addProperty(isDaeomon, cobElem);
			}
			String actor = cob.getAttrVal("actor");
			if (actor != null)
			{
				Property act = m.createObjectProperty(NS+"actor_"+actor);
				individual.addProperty(act, cobElem);
			}
		}
		if (parent != null)
		{
			Property parentOf = m.createObjectProperty(NS + "parentOf");
			Property childOf = m.createObjectProperty(NS + "childOf");
			
			parent.addProperty(parentOf, individual);
			individual.addProperty(childOf, parent);
		}
			
		String label = null;
		// Three label forms: key equal to the simple class name gives "Foo#"+attribute; key equal
		// to value or "null" falls back to getDisplay(); otherwise the key is joined with the
		// attribute, e.g. key "x" and value "1" give "Foo#x1". Lookups try "attribute", then
		// "value", then "url".
		if (cob.getClass().getSimpleName().equals(cob.getKey()+""))
		{
			label = cob.getClass().getSimpleName()+"#"+cob.getAttrVal("attribute", cob.getAttrVal("value", cob.getAttrVal("url", "")));
		}
		else
		{
			if ((cob.getKey()+"").equals(cob.getValue()+"") || (cob.getKey()+"").equals("null")) label = cob.getClass().getSimpleName()+"#"+cob.getAttrVal("attribute", cob.getAttrVal("value", cob.getAttrVal("url", cob.getDisplay())));
			else label = cob.getClass().getSimpleName()+"#"+cob.getKey()+""+cob.getAttrVal("attribute", cob.getAttrVal("value", cob.getAttrVal("url", "")));
		}
		// An empty chosen attribute leaves "Foo#", which becomes "Foo".
		if (label.endsWith("#")) label = label.substring(0, label.length()-1);
		individual.setLabel(label, "EN");

		// At this point both paths are equal, since the comparison above returned otherwise, so
		// COBPath and COBHierarchyPath carry the same string.
		if (cob.buildCfgHierarchyInfo() != null)
		{
			DatatypeProperty type = m.createDatatypeProperty(NS+"COBPath");
			individual.setPropertyValue(type, m.createTypedLiteral(buildCfgHierarchyInfo));
		}
		if (cob.buildCfgHierarchyInfo() != null)
		{
			DatatypeProperty type = m.createDatatypeProperty(NS+"COBHierarchyPath");
			individual.setPropertyValue(type, m.createTypedLiteral(hierarchyPath));
		}
		if (cob.getAttributes() != null)
		{
			for (String atr : cob.getAttributes().keySet())
			{
				// Braces are dropped from attribute names to form property names, e.g. "{host}"
				// becomes NS+"host".
				DatatypeProperty type = m.createDatatypeProperty(NS+atr.replace("{", "").replace("}", ""));
				type.addDomain(cobElem);
				individual.setPropertyValue(type, m.createTypedLiteral(cob.getAttrVal(atr)));
			}
		}
		if (cob.getChilds() != null) for (CodeObject c : cob.getChilds())
		{
			// Each child's traversal path extends the parent's, e.g. "cs/a" plus key "b" gives
			// "cs/a/b".
			addCOBCSIndividual(c, NS, m, doneMap, useEquivalentForElements, stl, hierarchyPath+"/"+c.getKey(), individual);
		}
	}
	/**
	 * Returns the cached class when present; otherwise creates it and records it in doneMap before
	 * recursing into its supertypes, so later references reuse it. A class missing from the class
	 * model is flagged with NOCOBElement=true and gets no supertypes or config properties.
	 */
	@SuppressWarnings("unused")
	private static OntClass addCOBClassToOWL(String NS, OntModel m, String cobClass, Map<String, OntClass> doneMap, boolean useEquivalentForElements, STL stl)
	{
		OntClass cobOnt = (OntClass)doneMap.get(NS+cobClass);
		if (cobOnt != null) return cobOnt;
	
		stl.trace("addCOBClassToOWL :"+cobClass);
		cobOnt = m.createClass( NS + cobClass);
		cobOnt.setLabel(SUtil.classNameFromClass(cobClass), "EN");
		doneMap.put(NS + cobClass, cobOnt);
		
		COBClassModel.COBClassInfo classInfo = (COBClassModel.COBClassInfo)COBClassModel.instance().classesMap().get(cobClass);
		if (classInfo == null)
		{
			stl.trace("addCOBClassToOWL - NO known COB class :"+cobClass);
			DatatypeProperty type = m.createDatatypeProperty( NS + "NOCOBElement");
			type.addDomain(cobOnt);
			cobOnt.setPropertyValue(type, m.createTypedLiteral(Boolean.TRUE));
			return cobOnt;
		}
		List<String> classTree = classInfo.classTree();
		stl.trace("addCOBClassToOWL '"+cobClass+"' classTree is :"+classTree);
		
		String actCob = cobClass;
		// classTree runs from the direct superclass upward: for C with tree [B, A] this links C
		// under B and B under A. Jena's setSuperClass replaces any earlier superclass statements
		// of that class.
		for (int i=0; i<classTree.size(); i++)
		{
			String c = classTree.get(i);

			OntClass superClass = addCOBClassToOWL(NS, m, c, doneMap, useEquivalentForElements, stl);
			OntClass oc = m.getOntClass(NS+actCob);
			oc.setSuperClass(superClass);

			actCob = c;
		}
		DatatypeProperty type = m.createDatatypeProperty( NS + "COBType");
		type.addDomain(cobOnt);
		cobOnt.setPropertyValue(type, m.createTypedLiteral(classInfo.type()+""));

		// COBPath is declared with this class as domain but no value is set here; individuals set
		// it.
		type = m.createDatatypeProperty( NS + "COBPath");
		type.addDomain(cobOnt);
		for (COBCfgValueBase cfgV : classInfo.cfgValues())
		{
			// Config identifiers containing "=" are named after the config-value class instead;
			// "?" becomes "/", so "a?b" yields NS+"a/b".
			String key = (!cfgV.ident().contains("="))  ? cfgV.ident() : cfgV.getClass().getSimpleName();
			key = key.replace("?", "/");
			DatatypeProperty val = m.createDatatypeProperty( NS + key);
			val.addDomain(cobOnt);
			val.setComment(cfgV.description(), "EN");
			
			// Values are stringified, so a missing default is stored as the text "null".
			addDataSubProp(m, NS, cfgV.mandatory()+"", val, key+"_mandatory", val);
			addDataSubProp(m, NS, cfgV.defValue()+"", val, key+"_defValue", val);
			addDataSubProp(m, NS, cfgV.resolver()+"", val, key+"_resolver", val);
		}
		
		// if the class is a COB element it is represented as a sub-class of cobclas@elementname
		if (classInfo.elements() != null && classInfo.elements().size() > 0)
		{
			DatatypeProperty elemsDP = m.createDatatypeProperty( NS + "COBElements");
			elemsDP.addDomain(cobOnt);
			cobOnt.setPropertyValue(elemsDP, m.createTypedLiteral(SUtil.list2Str(classInfo.elements())));

			for (String elems : classInfo.elements())
			{
				// Each element gets its own subclass "class@element", which addCOBCSIndividual
				// prefers when typing individuals.
				OntClass cobE = m.createClass( NS + cobClass+"@"+elems);
				cobE.setLabel(SUtil.classNameFromClass(cobClass)+"@"+elems, "EN");
				COBClassModel.COBElementInfo elemInfo = (COBClassModel.COBElementInfo) COBClassModel.instance().get(elems);
				// With exactly one element its description also becomes the class comment.
				if (classInfo.elements().size() == 1) cobOnt.setComment(elemInfo.description(), "EN");
				cobE.setComment(elemInfo.description(), "EN");
				cobE.setSuperClass(cobOnt);
				cobE.addSeeAlso(cobOnt);
				cobOnt.addSeeAlso(cobE);
				cobOnt.addSubClass(cobE);
				// Equivalence makes the class and its element class interchangeable to a reasoner,
				// on top of the subclass link.
				if (useEquivalentForElements)
				{
					cobOnt.addEquivalentClass(cobE);
					stl.trace("add '"+elems+"' EQUIVALENT to :"+cobClass);
				}
				
				DatatypeProperty val = m.createDatatypeProperty( NS + "COBElementName");
				val.addDomain(cobE);
				val.setComment("if true the elment is registered as a COB element", "EN");
				cobE.setPropertyValue(val, m.createTypedLiteral(elems));
				
				for (COBCfgValueBase cfgV : elemInfo.cfgValues())
				{
					String key = (!cfgV.ident().contains("="))  ? cfgV.ident() : cfgV.getClass().getSimpleName();
					key = key.replace("?", "/");
					val = m.createDatatypeProperty( NS + key);
					// Element config properties use the same naming rule as above and take the
					// owning class, not the element class, as domain.
					val.addDomain(cobOnt);
					val.setComment(cfgV.description(), "EN");
					
					addDataSubProp(m, NS, cfgV.mandatory()+"", val, key+"_mandatory", val);
					addDataSubProp(m, NS, cfgV.defValue()+"", val, key+"_defValue", val);
					addDataSubProp(m, NS, cfgV.resolver()+"", val, key+"_resolver", val);
				}
			}
		}
		return cobOnt;
	}

	/**
	 * Creates property NS+key, stores value as that property's value on setTo, and makes it a
	 * subproperty of val; every caller passes the same property for setTo and val.
	 */
	private static void addDataSubProp(OntModel m, String NS, String value, DatatypeProperty setTo, String key, DatatypeProperty val)
	{
		DatatypeProperty dp = m.createDatatypeProperty( NS + key);
		setTo.setPropertyValue(dp, m.createTypedLiteral(value));
		val.addSubProperty(dp);
	}
}
