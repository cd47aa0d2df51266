/*
 * Suggests purpose codes whose display text contains the typed characters, drawn from the EFA
 * folder codes scheme set of the XDS code system. Each child code of that set is tested ignoring
 * case. Each match becomes an EFAPurposeCodeSuggestion carrying the typed text, display, key and
 * coding scheme. An exception ends the search with whatever was collected.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.gwt.ehr.gui.client.rpc.EFAPurposeCodeSuggestService;
import com.lanbelor.gwt.ehr.gui.client.rpc.EFAPurposeCodeSuggestion;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;

import java.util.ArrayList;
import java.util.List;

public class EFAPurposeCodeSuggestServiceImpl extends RemoteServiceServlet implements EFAPurposeCodeSuggestService
{
  private static final long serialVersionUID = 8205893473945780012L;

  @Override
  public List<SuggestOracle.Suggestion> getPurposeCode (String chars) throws CodeSystemException
  {
    List<SuggestOracle.Suggestion> purposeCodes = new ArrayList<SuggestOracle.Suggestion> ();
    
    try
    {
      // At least three characters are needed. Shorter input gives an empty list, and null input
      // throws inside the try and also gives an empty list.
      if(chars.length () < 3)
      {
        return purposeCodes;
      }
      
      SchemeSetAccess   valueSet = new SchemeSetAccess (CodeSystemDef.XdsCodes,null);
      SchemeSet efaPurposeSchemeSet = ((SchemeSetSystem)valueSet.cs ()).schemeSet (SchemeSetDefinition.EFAFolderCodes);
      
      if (efaPurposeSchemeSet == null)
      {
        System.out.println ("No EFAPurposeCode scheme set found!");
        return purposeCodes;
      }
      
      // All direct children of the scheme set are iterated without any attribute filter.
      IteratorCOB<Code> codeIterator = (IteratorCOB) new IteratorCOBImpl(efaPurposeSchemeSet.getChilds());
      
      // add all codes which contain the given chars
      while (codeIterator.hasNext())
      {
        Code code = (Code) codeIterator.next ();
        
        // Unlike a prefix test, this matches anywhere in the display: the typed text abc matches
        // xAbCy.
        if(code.getDisplay ().toLowerCase().contains (chars.toLowerCase()))
        {
          purposeCodes.add(new EFAPurposeCodeSuggestion(chars,code.getDisplay(), code.getKey(), code.getCodingScheme ()));
        }
      }
      
    }
    catch(Exception ex)
    {
      ex.printStackTrace ();
    }
    
    // the only match is the already entered text
    if(purposeCodes.size () == 1 && purposeCodes.get (0).getDisplayString ().equals(chars))
    {
      // A single suggestion whose display string equals the typed text is dropped, leaving an
      // empty list.
      purposeCodes.clear ();
    }
    
    return purposeCodes;
  }
}
