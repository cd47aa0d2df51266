/*
 * Suggests cities for an input box from the Cities scheme set of the geographic administrative
 * units code system. The candidate codes are narrowed by the state argument when it is non-empty,
 * and otherwise by the country argument. Each candidate whose display starts with the typed
 * characters, ignoring case, becomes a CitySuggestion. Any exception ends the search, and whatever
 * was collected up to that point is returned.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.gwt.ehr.gui.client.rpc.CitySuggestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.CitySuggestion;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CitySuggestServiceImpl extends RemoteServiceServlet implements CitySuggestService
{
  private static final long serialVersionUID = -2957071806279271575L;

  @Override
  public List<SuggestOracle.Suggestion> getCity (String country, String state, String chars) throws CodeSystemException
  {
  List<SuggestOracle.Suggestion> cities = new ArrayList<SuggestOracle.Suggestion> ();
        
    try
    {
      // An empty prefix gives no suggestions. A null prefix throws inside the try and also ends
      // with an empty list.
      if(chars.length () < 1)
      {
        return cities;
      }

      SchemeSetAccess   valueSet = new SchemeSetAccess (CodeSystemDef.GeoAdminUnits,null);
      SchemeSet citySchemeSet    = ((SchemeSetSystem)valueSet.cs ()).schemeSet (SchemeSetDefinition.Cities);

      if (citySchemeSet == null)
      {
        System.out.println ("No cities scheme set found!");
        return cities;
      }
      
      Iterator<Code> codeIterator = null;
      
      // A non-empty state takes priority and is matched against the municipality attribute of each
      // city code; the country is then ignored.
      if (state != null && state.length() != 0)
      {
        IteratorCOB<Code> icob = citySchemeSet.iteratorCodesFilter (new COBIteratorFilterAttribute("municipality",state,false));
        
        if(icob == null)
        {
          System.out.println ("No cities found for municipality " + state);
          return cities;
        }

        codeIterator = icob.iterator();
      }
      else
      {
        // With neither state nor country there is no filter to apply, so nothing is suggested.
        if(country == null)
          return cities;
        
        // The country is matched against the state attribute of the codes.
        IteratorCOB<Code> icob = citySchemeSet.iteratorCodesFilter (new COBIteratorFilterAttribute("state",country,false));
        
        if(icob == null)
        {
          System.out.println ("No cities found!");
          return cities;
        }

        codeIterator = icob.iterator();
      }
      
      // add all codes which start with given chars
      while (codeIterator.hasNext())
      {
        Code code = (Code) codeIterator.next ();
        
        // Example: the typed text ber matches the display Berlin, because both are lowercased
        // before the prefix test.
        if(code.getDisplay ().toLowerCase().startsWith (chars.toLowerCase()))
        {
          // Each suggestion carries the typed text, the display, the code key and the municipality
          // attribute.
          cities.add(new CitySuggestion(chars,code.getDisplay(), code.getKey(), code.getAttrVal ("municipality")));
        }
      }
      
    }
    catch(Exception ex)
    {
      ex.printStackTrace ();
    }
    
    // the only match is the already entered text
    if(cities.size () == 1 && cities.get (0).getDisplayString ().equals(chars))
    {
      // When the single remaining suggestion's display string equals the typed text exactly, the
      // list is emptied so no redundant entry is shown.
      cities.clear ();
    }
    
    return cities;
  }
}
