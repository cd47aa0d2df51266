package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * A value set: a code object whose children are the codes it allows.
 */
public interface ValueSet extends CodeObject {
}
