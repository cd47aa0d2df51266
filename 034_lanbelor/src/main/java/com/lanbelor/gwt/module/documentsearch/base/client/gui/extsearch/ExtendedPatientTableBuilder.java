package com.lanbelor.gwt.module.documentsearch.base.client.gui.extsearch;

import com.google.gwt.user.cellview.client.AbstractCellTable;
import com.google.gwt.user.cellview.client.DefaultCellTableBuilder;

/**
 * Builds the rows of the extended patient table: one row per patient with its columns.
 *
 * @param <T> The type of the rows.
 */
public class ExtendedPatientTableBuilder<T> extends DefaultCellTableBuilder<T>
{
   public ExtendedPatientTableBuilder( AbstractCellTable<T> cellTable )
   {
      super( cellTable );
   }
}
