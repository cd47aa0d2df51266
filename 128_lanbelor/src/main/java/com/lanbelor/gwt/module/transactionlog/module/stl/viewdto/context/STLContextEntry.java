package com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context;

import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * This entry is a sub structure for {@link STLContext} having information about the stldto.
 */
public class STLContextEntry {

	protected String id;
	protected long creationDate = 0;

	/**
	 * Instantiates the {@link STLContextEntry} from the given stl dto.
	 * 
	 * @param stlDto
	 *            the stl dto
	 */
	public STLContextEntry(STLDto stlDto) {
		id = UtilTransactionlog.get().extractId(stlDto);
		// The creation string must be a plain decimal long, for example "12345" becomes 12345. Any
		// other text makes the constructor throw NumberFormatException.
		creationDate = Long.parseLong(UtilTransactionlog.get().extractCreationDate(
				stlDto));
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the creation date.
	 * 
	 * @return the creation date
	 */
	public long getCreationDate() {
		return creationDate;
	}

}
