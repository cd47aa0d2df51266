/*
 * Collects the distinct organizational unit names from the return children of a permissions
 * response and skips entries that have no name. A null response, or a null child list, gives null.
 * A response with no named units gives an empty array.
 */
package com.lanbelor.archive.client.extractor;

import com.lanbelor.archive.client.soap.XMLUtils;

import java.util.HashSet;
import java.util.List;

import org.w3c.dom.Element;

public class UserPermissionsExtractor
{
   public static String[] extractOrganizations(Element rsp)
   {
      String[] ret = null;

      if (rsp != null)
      {
         List<Element> permissions = XMLUtils.getChildElements(rsp, "return");
         if (permissions != null)
         {
            HashSet<String> organizations = new HashSet<>();

            for (Element permission : permissions)
            {
               String value = XMLUtils.extractElementContent(permission, "organizationalUnitName");
               
               if (value != null)
               {
                  organizations.add(value);
               }
            }
            
            // The HashSet removes duplicates, so the order of the array is unspecified and does
            // not follow the response.
            ret = organizations.toArray(new String[organizations.size()]);
         }
      }
      
      return(ret);
   }

}
