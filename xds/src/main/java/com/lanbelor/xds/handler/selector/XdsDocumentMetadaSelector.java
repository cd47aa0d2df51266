package com.lanbelor.xds.handler.selector;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsTag;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects document entries by their metadata: each child of the selector's configuration names a
 * metadata attribute of the entry (its key: the tag id, e.g. classCode, mimeType) and the regular
 * expression (its value) a value of it must match (the code of a coded attribute); an entry is
 * selected when all of them match.
 */
public class XdsDocumentMetadaSelector
{
	private final Map<XdsTag<?>, String> conditions = new LinkedHashMap<XdsTag<?>, String>();

	public void parseSelector(SusiResource resource) throws CodeSystemException
	{
		conditions.clear();
		for (Object child : resource.getChilds())
		{
			CodeObject condition = (CodeObject) child;
			XdsTag<?> tag = tag(condition.getKey());
			if (tag == null)
				throw new CodeSystemException("no document metadata '" + condition.getKey() + "'");
			conditions.put(tag, condition.getValue());
		}
	}

	public boolean match(XdsDoc doc, STL stl) throws SException
	{
		for (Map.Entry<XdsTag<?>, String> condition : conditions.entrySet())
		{
			List<String> values = values(condition.getKey().read(doc, false));
			if (values.stream().noneMatch(v -> v != null && v.matches(condition.getValue())))
			{
				stl.debug("document " + doc + ": " + condition.getKey() + " " + values + " does not match '" + condition.getValue() + "'");
				return false;
			}
		}
		return true;
	}

	private static List<String> values(XdsValue value)
	{
		List<String> values = new ArrayList<String>();
		Object v = value != null ? value.value() : null;
		if (value instanceof XdsValueClassification)
			values.add(((XdsValueClassification) value).getValue());
		else if (v instanceof Collection)
			for (Object o : (Collection<?>) v)
				values.add(o instanceof XdsValueClassification ? ((XdsValueClassification) o).getValue() : String.valueOf(o));
		else if (v != null)
			values.add(String.valueOf(v));
		return values;
	}

	/**
	 * The metadata attribute of the entry of that id.
	 */
	private static XdsTag<?> tag(String id)
	{
		for (Field f : XdsDoc.class.getFields())
		{
			if (!Modifier.isStatic(f.getModifiers()) || !XdsTag.class.isAssignableFrom(f.getType())) continue;
			try
			{
				XdsTag<?> tag = (XdsTag<?>) f.get(null);
				if (tag.getId().equals(id)) return tag;
			}
			catch (IllegalAccessException e)
			{
				// public fields only
			}
		}
		return null;
	}
}
