/*
 * Builds the text columns for the KBSData table. Each key string serves as the column header, the
 * column name and the switch label. createAllColumns walks a fixed key order and calls
 * createColumn for each key. createColumn returns an anonymous column subclass that reads one
 * KBSData property for display and, for most keys, supplies its own sort comparator. A key that
 * createColumn does not handle yields null, and createAllColumns skips it.
 */
package com.lanbelor.gwt.patient.data.kbs;

import com.lanbelor.ehr.base.plugin.noekbsclient.data.KBSData;
import com.lanbelor.gwt.patient.data.pid.SpiritMaterialTextColumn;

import gwt.material.design.client.data.component.RowComponent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PatientKbsDataTableColumnFactory
{
	/**
	 * These constants are used as switch case labels, so they must stay compile-time constants.
	 * Renaming one changes both the header and the lookup key.
	 */
	public static final String  FIELD_KBS_TYPE_DETAIL	 = "Ausl\u00f6ser"; 
	public static final String  FIELD_KBS_START	 = "Beginn"; 
	public static final String  FIELD_KBS_END	 = "Ende"; 
	public static final String  FIELD_KBS_CREATOR	 = "Ersteller"; 
	public static final String  FIELD_KBS_OWNER	 = "Eigent\u00fcmer";
	public static final String  FIELD_KBS_REASON	 = "Ausstellungsgrund";

	public List<SpiritMaterialTextColumn<KBSData>> createAllColumns()
	{
		List<SpiritMaterialTextColumn<KBSData>> listColumns = new ArrayList<SpiritMaterialTextColumn<KBSData>>();
		// The order of this list sets the column order in the table, and with it the generated
		// "columnN" keys.
		ArrayList<String> listColumnKey = new ArrayList<String>();
				
		listColumnKey.add(FIELD_KBS_TYPE_DETAIL);
		listColumnKey.add(FIELD_KBS_START);
		listColumnKey.add(FIELD_KBS_END);
		listColumnKey.add(FIELD_KBS_CREATOR);
		listColumnKey.add(FIELD_KBS_OWNER);
		listColumnKey.add(FIELD_KBS_REASON);
		
		for(String currentColumnKey:listColumnKey)
		{
			// Each key is built separately, and a null result is left out rather than added.
			SpiritMaterialTextColumn<KBSData> columnToAdd = createColumn(currentColumnKey);
			
			// check if successful
			if(columnToAdd != null)
				listColumns.add(columnToAdd);
		}
		
		return listColumns;
	}
	
	/**
	 * 
	 * @param columnId
	 * @return the column for the given id or null if the id is unknown
	 */
	public SpiritMaterialTextColumn<KBSData> createColumn(String columnId)
	{
		SpiritMaterialTextColumn<KBSData> column = null;
		// A switch on a String throws NullPointerException when columnId is null.
		switch (columnId)
		{
			case FIELD_KBS_TYPE_DETAIL:
					column = new SpiritMaterialTextColumn<KBSData>(FIELD_KBS_TYPE_DETAIL)
				{
					@Override
					public String getValue(KBSData object)
					{
						return object.getKbsTypeDetail();
					}
					@Override
					public Comparator<? super RowComponent<KBSData>> sortComparator()
					{
						// Compares the shown text without regard to case, so "abc" sorts before
						// "ABD".
						return (o1,o2) -> 			
						{
							return o1.getData().getKbsTypeDetail().compareToIgnoreCase(o2.getData().getKbsTypeDetail());
						};
					}
				};
					column.setName(FIELD_KBS_TYPE_DETAIL);
				break;
			case FIELD_KBS_START:
				column = new SpiritMaterialTextColumn<KBSData>(FIELD_KBS_START)
				{
					@Override
					public String getValue(KBSData object)
					{
						// The column shows the text from getKbsStart, but its comparator sorts on
						// the date from getKbsStartDate.
						return object.getKbsStart();
					}
					
					// Of the columns built here, only the start column returns true for autoSort.
					public boolean autoSort() 
					{
				        return true;
				    }
					
					@Override
					public Comparator<RowComponent<KBSData>> sortComparator()
					{
						return new Comparator<RowComponent<KBSData>>()
						{							
							@Override
							public int compare(RowComponent<KBSData> o1,RowComponent<KBSData> o2)
							{
								// check for null
								if(o1 == null || o2 == null || o1.getData() == null || o2.getData() == null)
									return 0;
								// A missing row, record or date counts as equal to the other side,
								// so such rows keep their relative place rather than causing an
								// error.
								if(o1.getData().getKbsStartDate() == null || o2.getData().getKbsStartDate() == null)
									return 0;
								// Sorting on the date value gives chronological order no matter
								// how the displayed string is formatted.
								return o1.getData().getKbsStartDate().compareTo(o2.getData().getKbsStartDate());
							}
						};				
					}
				};
					column.setName(FIELD_KBS_START);
				break;
			case FIELD_KBS_END:
				column = new SpiritMaterialTextColumn<KBSData>(FIELD_KBS_END)
				{
					@Override
					public String getValue(KBSData object)
					{
						return object.getKbsEnd();
					}
					@Override
					public Comparator<RowComponent<KBSData>> sortComparator()
					{
						return new Comparator<RowComponent<KBSData>>()
						{							
							@Override
							public int compare(RowComponent<KBSData> o1,RowComponent<KBSData> o2)
							{
								// check for null
								if(o1 == null || o2 == null || o1.getData() == null || o2.getData() == null)
									return 0;
								// The same null handling as the start column: a missing date
								// compares as equal.
								if(o1.getData().getKbsEndDate() == null || o2.getData().getKbsEndDate() == null)
									return 0;
								// Sorts by the date from getKbsEndDate, not by the string shown
								// from getKbsEnd.
								return o1.getData().getKbsEndDate().compareTo(o2.getData().getKbsEndDate());
							}
						};				
					}
				};
					column.setName(FIELD_KBS_END);
				break;
			case FIELD_KBS_CREATOR:
					column = new SpiritMaterialTextColumn<KBSData>(FIELD_KBS_CREATOR)
				{
					@Override
					public String getValue(KBSData object)
					{
						return object.getKbsCreator();
					}
					@Override
					public Comparator<? super RowComponent<KBSData>> sortComparator()
					{
						return (o1,o2) -> 			
						{
							// The creator column uses the same case-insensitive text comparison as
							// the column for getKbsTypeDetail.
							return o1.getData().getKbsCreator().compareToIgnoreCase(o2.getData().getKbsCreator());
						};
					}
				};
					column.setName(FIELD_KBS_CREATOR);
				break;
			case FIELD_KBS_OWNER:
					column = new SpiritMaterialTextColumn<KBSData>(FIELD_KBS_OWNER)
				{
					@Override
					public String getValue(KBSData object)
					{
						return object.getKbsOwner();
					}
					
					@Override
					public Comparator<? super RowComponent<KBSData>> sortComparator()
					{
						return (o1,o2) -> 			
						{
							// The owner column is sorted case-insensitively on getKbsOwner.
							return o1.getData().getKbsOwner().compareToIgnoreCase(o2.getData().getKbsOwner());
						};
					}
				};
					column.setName(FIELD_KBS_OWNER);
				break;
			case FIELD_KBS_REASON:
				// The reason column does not override sortComparator, so it keeps whatever the
				// base column class provides.
				column = new SpiritMaterialTextColumn<KBSData>(FIELD_KBS_REASON)
				{
					@Override
					public String getValue(KBSData object)
					{
						return object.getKbsReason();
					}
				};
					column.setName(FIELD_KBS_REASON);
				break;				
		}
		
		// Stays null for an unhandled key, because column starts as null and the switch has no
		// default branch.
		return column;
	}	
}
