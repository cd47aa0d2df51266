package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeItem;

/**
 * One code of a scheme set (value set): a code object whose key is the code.
 */
public interface Code extends CodeItem {
}
