/*
 * Orders objects by their sort-date strings, compared case-insensitively and reversed when
 * descending is set; objects that are not DtoSortableObject, or that have no date, get the special
 * handling below.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.shared.GWT;
import com.melvitro.cldto.base.DtoSortableObject;

import java.util.Comparator;
import java.util.Date;

public class FolderDocumentSorter implements Comparator
    {
        boolean descending = true;
    
        public FolderDocumentSorter(boolean descending) 
        {
            this.descending = descending;
        }
 
        public int compare(Object v1, Object v2)
        {
            Object o1 = null;
            Object o2 = null;

            if(v1 instanceof DtoSortableObject)
            {
                o1 = ((DtoSortableObject)v1).getSortDate();
            }
            
            if(v2 instanceof DtoSortableObject)
            {
                o2 = ((DtoSortableObject)v2).getSortDate();
            }
            
            if (o1 == null && o2 == null)
            {
                GWT.log("123 o1 == null && o2 == null");
                return 0;
            }
            
            if (o1 == null)
            {
                // getYear() returns the current year Y minus 1900, so the sum is Y+1; + evaluates
                // left to right, so this integer addition happens before the string is appended,
                // giving Y+1 followed by 1231235959.
                o1 = new Date().getYear()+1901 + "1231235959";
            }            
            
            if (o2 == null)
            {
                o2 = new Date().getYear()+1901 + "1231235959";
            }
            
            int i = 0;
            
            if (o1 instanceof String && o2 instanceof String)
            {
                i = ((String) o1).toUpperCase().compareTo(((String) o2).toUpperCase());

                if (descending)
                {
                    return i * -1;
                }
                else
                {
                    return i;
                }
            }
            else
            {
                // Dates that are not Strings compare as equal.
                return 0;
            }
        }
    }
