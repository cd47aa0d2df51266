/*
 * Stand-in for dcm4che 1.x (org.dcm4cheri.dict), which no package registry serves: the factory of the default
 * dictionaries; its UID dictionary names the UIDs of org.dcm4che.dict.UIDs.
 */
package org.dcm4cheri.dict;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.dcm4che.dict.UIDDictionary;
import org.dcm4che.dict.UIDs;

public class DictionaryFactoryImpl {

	private static final DictionaryFactoryImpl instance = new DictionaryFactoryImpl();

	private final HashMap<String, String> names = new HashMap<>();

	private DictionaryFactoryImpl() {
		for (Field f : UIDs.class.getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
			try {
				names.put((String) f.get(null), f.getName());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static DictionaryFactoryImpl getInstance() {
		return instance;
	}

	public UIDDictionary getDefaultUIDDictionary() {
		return uid -> new UIDDictionary.Entry(uid, names.getOrDefault(uid, uid));
	}
}
