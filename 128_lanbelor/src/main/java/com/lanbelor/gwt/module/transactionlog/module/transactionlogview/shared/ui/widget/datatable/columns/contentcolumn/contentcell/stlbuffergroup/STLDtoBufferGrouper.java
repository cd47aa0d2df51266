package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class STLDtoBufferGrouper. Can be used to add STLDtos and create {@link STLDtoBufferGroup}s.
 */
public class STLDtoBufferGrouper {

    /**
     * The STL DTOs. Key is the ID tag of each STL DTO. Value is a map of buffers used by that DTO grouped by Buffer
     * Name, in the order the buffers appear in the DTO.
     */
    protected HashMap<String, LinkedHashMap<String, STLDtoBufferGroup>> stlDtos = new HashMap<>();

    /**
     * The mapping between BufferRefParser and their index inside the stlDTO buffer list. Key is the index of the BufferRefParser
     * in the stlDTO buffer list, value the BufferRefParser.
     */
    protected Map<Integer, Object> indexToBuffer = new HashMap<Integer, Object>();

    /**
     * Adds the STL DTO to the internal grouped representation of buffer references.
     *
     * @param stlDto
     *            the stl dto
     */
    public void addStlDto(STLDto stlDto) {
	// A null DTO is rejected before any lookup of its tags.
	if (stlDto == null) {
	    throw new IllegalArgumentException("Given STLDto to add to the STLDtoBufferGrouper is NULL!");
	}

	String[] bufferReferenceTags = stlDto.getMultiTag("BREF");
	// Insertion order keeps groups in first-appearance order. For example, buffers named A, B, A
	// give group A (indexes 0 and 2), then group B.
	LinkedHashMap<String, STLDtoBufferGroup> groups = new LinkedHashMap<>();

	// a log without buffer references (no BREF tag) has no groups
	for (int i = 0; bufferReferenceTags != null && i < bufferReferenceTags.length; i++) {
	    BufferRefParser bufferRefParser = new BufferRefParser(bufferReferenceTags[i]);
	    // Buffers are grouped by display string. The key put below equals that string because the
	    // group's first buffer sets its name.
	    STLDtoBufferGroup group = groups.get(bufferRefParser.toDisplayString());

	    // IF NOT DEFINED A GROUP YET, CREATE A NEW ONE
	    if (group == null) {
		// i is the buffer's position in the BREF array, recorded for getBufferIndex.
		group = new STLDtoBufferGroup(stlDto, bufferRefParser, i);
		groups.put(group.getName(), group);
	    }
	    // ELSE ADD BUFFER TO GROUP
	    else {
		group.addBuffer(bufferRefParser, i);
	    }
	}

	// Replaces any earlier grouping stored under the same ID, so DTOs sharing an ID also share one
	// entry.
	stlDtos.put((String) stlDto.get("ID"), groups);
    }

    /**
     * Gets the {@link STLDtoBufferGroup}s for the given STL DTO.
     *
     * @param stlDto
     *            the stl dto
     * @return the groups as Hash Map in the order the buffers appear in the DTO. Key is the buffer name, value the STL buffer
     *         group of that name.
     */
    public LinkedHashMap<String, STLDtoBufferGroup> getGroups(STLDto stlDto) {
	// Returns null if no DTO with this ID has been added.
	return stlDtos.get(stlDto.get("ID"));
    }

    /**
     * Gets the {@link STLDtoBufferGroup} for the given STL DTO and buffer name.
     *
     * @param stlDto
     *            the stl dto
     * @param name
     *            the name
     * @return the group. Will return NULL if no group is found or no STLDto defined. Make sure to add a valid STLDto via
     *         {@link #addStlDto(STLDto)}.
     */
    public STLDtoBufferGroup getGroup(STLDto stlDto, String name) {
	LinkedHashMap<String, STLDtoBufferGroup> groups = getGroups(stlDto);

	if (groups != null) {
	    return groups.get(name);
	}

	return null;
    }

    /**
     * Clear the stored STLDtos.
     */
    public void clear() {
	// After clearing, getGroups and getGroup return null until a DTO is added again.
	stlDtos.clear();
    }

}
