package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup;

import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class STLDtoBufferGroup, which represents a group of BUFFER REFERENCES sharing the same display name.
 */
public class STLDtoBufferGroup {

    /** The STL DTO for which these buffers exist after the grouping. */
    protected STLDto stlDto;

    /** The name of the buffer group. */
    protected String name = "EmptySTLBufferGroup" + System.currentTimeMillis();

    /** The buffers in this group. */
    protected List<BufferRefParser> buffers = new ArrayList<BufferRefParser>();

    /** The mapping between buffer IDs and their index inside the stlDTO buffer list. */
    protected Map<Object, Integer> bufferToIndex = new HashMap<Object, Integer>();

    /** The minimum log level of all buffers in this group. */
    protected int logLevel = Integer.MAX_VALUE;

    /**
     * Instantiates a new STL buffer group.
     *
     * @param stlDto
     *            the STL DTO
     * @param bufferRefParser
     *            the initial buffer reference parser that will be contained in this group. It defines the name of this group.
     * @param index
     *            the index of the bufferRefParser in the STL DTO buffer list
     */
    public STLDtoBufferGroup(STLDto stlDto, BufferRefParser bufferRefParser, int index) {
	// The constructor always adds one buffer, so the "EmptySTLBufferGroup" name and the MAX_VALUE
	// level are replaced at once.
	this.stlDto = stlDto;
	addBuffer(bufferRefParser, index);
    }

    /**
     * Adds a buffer to this group and lowers the log level of the group if the buffer has a lower one.<br/>
     * The first buffer added to the group defines its name and initial log level.
     *
     * @param bufferRefParser
     *            the buffer reference parser to add
     * @param index
     *            the index of the bufferRefParser in the STL DTO buffer list
     */
    public void addBuffer(BufferRefParser bufferRefParser, int index) {
	// The first buffer sets the group name and level. Later buffers never rename the group; they
	// can only lower its level.
	if (buffers.size() == 0) {
	    name = bufferRefParser.toDisplayString();
	    logLevel = bufferRefParser.getLevel();
	}

	// Keeps logLevel at the minimum over all buffers. For example, levels 3, 1, 2 give 1.
	determineLogLevel(bufferRefParser);

	buffers.add(bufferRefParser);

	// Keyed by buffer ID, so a repeated ID overwrites the earlier index while both buffers stay in
	// the list.
	bufferToIndex.put(bufferRefParser.getBufferID(), index);
    }

    /**
     * Determine log level.
     *
     * @param bufferRefParser
     *            the buffer ref parser
     */
    protected void determineLogLevel(BufferRefParser bufferRefParser) {
	int givenLogLevel = bufferRefParser.getLevel();

	if (givenLogLevel < logLevel) {
	    logLevel = givenLogLevel;
	}
    }

    @Override
    public String toString() {
	String stringToReturn = name;

	// For example, a 300-character name on a group of 3 buffers shows its first 256 characters,
	// then "... (3)".
	if (stringToReturn.length() > 256) {
	    stringToReturn = stringToReturn.substring(0, 256) + "...";
	}

	int numberOfBuffers = buffers.size();
	// A single buffer shows no count.
	if (numberOfBuffers > 1) {
	    stringToReturn += " (" + numberOfBuffers + ")";
	}

	return stringToReturn;
    }

    /**
     * Gets the full display string of the first buffer in this group, or the group name if the group is empty.
     *
     * @return the full display string
     */
    public String getFullDisplayString() {
	if (buffers.size() > 0) {
	    // Only the first buffer's full string is shown, however many buffers the group holds.
	    return buffers.get(0).toFullDisplayString();
	} else {
	    return name;
	}
    }

    /**
     * Gets the buffers for this row.
     *
     * @return the buffers
     */
    public List<BufferRefParser> getBuffers() {
	// Returns the internal list. Changes made through it bypass the logLevel and index bookkeeping
	// in addBuffer.
	return buffers;
    }

    /**
     * Gets the name of this buffer group.
     *
     * @return the buffer name
     */
    public String getName() {
	return name;
    }

    /**
     * Sets the name of this buffer group.
     *
     * @param name
     *            the buffer name
     */
    public void setName(String name) {
	// Renaming does not re-key STLDtoBufferGrouper's map, which still holds the group under its
	// original name.
	this.name = name;
    }

    /**
     * Gets the size. Used to determine how many buffers are contained in this group.
     *
     * @return the size
     */
    public int getSize() {
	return buffers.size();
    }

    /**
     * Gets the log level used for this buffer group.
     *
     * @return the log level as integer
     */
    public int getLogLevel() {
	return logLevel;
    }

    /**
     * Sets the log level used for this buffer group.
     *
     * @param logLevel
     *            the log level as integer
     */
    public void setLogLevel(int logLevel) {
	// Replaces the computed minimum. A later addBuffer only lowers the level from this value.
	this.logLevel = logLevel;
    }

    /**
     * Gets the index of the given buffer reference inside the STL DTO buffer list.
     *
     * @param buffer
     *            the buffer reference parser
     * @return the buffer index
     */
    public Integer getBufferIndex(BufferRefParser buffer) {
	if (buffer == null) {
	    // HashMap accepts a null key, so this returns an index only if a buffer with a null ID was
	    // stored.
	    return bufferToIndex.get(null);
	}
	return bufferToIndex.get(buffer.getBufferID());
    }

    /**
     * Gets the stl dto.
     *
     * @return the stl dto
     */
    public STLDto getStlDto() {
	return stlDto;
    }

}
