package com.lanbelor.gwt.module.transactionlog.module.stl.viewdto.context;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * This class is a {@link TreeSet} which contains {@link STLContextEntry} items
 * ordered by their creation date.
 */
public class STLContext extends TreeSet<STLContextEntry> {

	private static final long serialVersionUID = -287657796429890177L;

	/**
	 * This is the ID of this context.
	 */
	protected final String id;

	/**
	 * Instantiates a new sTL context.
	 * 
	 * @param id
	 *            the id
	 */
	public STLContext(String id) {
		// Orders entries by creation date, entries of the same creation date by id. TreeSet treats
		// a compare result of 0 as equality, so only an entry with the same date and id is not
		// added again. A comparison involving null also yields 0.
		super(new Comparator<STLContextEntry>() {

			@Override
			public int compare(STLContextEntry o1, STLContextEntry o2) {
				int compareResult = 0;
				if (o1 != null && o2 != null) {
					long creationDateObject1 = Long.valueOf(o1
							.getCreationDate());
					long creationDateObject2 = Long.valueOf(o2
							.getCreationDate());
					if (creationDateObject1 > creationDateObject2) {
						// the first is greater than the second
						compareResult = 1;
					} else if (creationDateObject1 == creationDateObject2) {
						// both are equal, so the id decides
						compareResult = o1.getId().compareTo(o2.getId());
					} else if (creationDateObject1 < creationDateObject2) {
						// the first is less than the second
						compareResult = -1;
					}
					return compareResult;
				} else {
					return 0;
				}
			}
		});
		this.id = id;
	}

	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}
}
