/*
 * GWT remote service that answers scheme set and code set requests directly from the code system
 * model. The exception is facility mapping, which is forwarded to the session's code service
 * plugin. Both public methods funnel into getOneSchemeSet, which opens the scheme set for the
 * requested code system and language, picks an iterator filter from the regex and attribute
 * filter, and copies each matching code into a new SchemeSetImpl with shared value set and code
 * system copies. Any exception is printed, and an empty response is returned instead of being
 * passed to the client.
 */
package com.lanbelor.ehr.base.plugin.codes.gwt.remoting.server;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterAttributesIndexOf;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexOf;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCreator;
import com.lanbelor.ehr.base.plugin.codes.ValueSetAccess;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.CodeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.ehr.gwt.remoting.server.SpiritRemoteServiceServlet;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.impl.CodeSystemImpl;
import com.lanbelor.valueset.model.impl.SchemeSetImpl;
import com.lanbelor.valueset.model.impl.ValueSetImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.valueset.model.interfaces.SchemeSetSystem;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the remot service layer (GWT) mock implementation for a value set
 */

public class EhrRS_ValueSetMockImpl extends SpiritRemoteServiceServlet implements EhrRS_ValueSet {
  private static final long serialVersionUID = 2692182974478068575L;

  @Override
  public SchemeSetRsp getSchemeSet(SchemeSetRq rq) {
    System.out.println("getSchemeSet-start");

    try {
      System.out.println("getSchemeSet-end");
      // The end marker is printed before _getSchemeSet runs; any exception it throws falls through
      // to the catch blocks and to the empty SchemeSetRsp below.
      return _getSchemeSet(rq);
    } catch (CodeSystemException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.out.println("getSchemeSet-end");
    return new SchemeSetRsp();
  }

  @Override
  public CodeSetRsp getCodeSet(CodeSetRq rq) throws EhrException {
    System.out.println("getCodeSet-start");
    OneSchemeSetRsp oneSS = null;
    try {
      // Only the first entry of the request's scheme set array is read; the regex, result limit,
      // attribute filter, search keys and language are passed on unchanged.
      oneSS = getOneSchemeSet(rq.getCSDefinition(), rq.getSchemeSet()[0], rq.getRegex(), rq.getMaxResults(), rq.getAttributeFilter(), rq.getKeys(), rq.getLang());
      System.out.println("getCodeSet-end");
      // The truncated flag tells the client that more codes matched than maxResults allowed.
      return new CodeSetRsp(oneSS.ss, oneSS.isTruncated);
    } catch (CodeSystemException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.out.println("getCodeSet-end");
    return new CodeSetRsp();
  }

  private SchemeSetRsp _getSchemeSet(SchemeSetRq rq) throws CodeSystemException, Exception {
    // The facility mapping depends on the user's log-in organisation: the code service plug-in of the
    // user's EHR session answers it (SValueSetHandler).
    if (rq.getCSDefinition() == CSDefinition.FacilityMapping)
      return ((ValueSetAccess) getEhrSession().getPluginAccess(CodeServiceEBPCreator.PLUGIN_NAME)).getSchemeSet(rq, createEhrBasePluginConnectionContext(), null);
    // Results are appended in request order, one scheme set per SchemeSetDefinition and then one
    // per key string, so a request with two definitions and one key yields three scheme sets.
    SchemeSetRsp rsp = new SchemeSetRsp();
    if (rq.getSchemeSet() != null) {
      // These calls pass no regex and Integer.MAX_VALUE as the limit, so every code accepted by
      // the request's filter is copied and the truncation flag is discarded.
      for (SchemeSetDefinition s : rq.getSchemeSet())
        rsp.getSchemeSet().add(getOneSchemeSet(rq.getCSDefinition(), s, null, Integer.MAX_VALUE, rq.getFilter(), null, rq.getLang()).ss);
    }

    if (rq.getSchemeSetKeys() != null) {
      for (String schemeSetKey : rq.getSchemeSetKeys())
        rsp.getSchemeSet().add(getOneSchemeSet(rq.getCSDefinition(), schemeSetKey, null, Integer.MAX_VALUE, rq.getFilter(), null, rq.getLang()).ss);
    }
    return rsp;
  }

  private OneSchemeSetRsp getOneSchemeSet(CSDefinition csDef, SchemeSetDefinition ss, String regex, int maxResults, Map<String, String> attributeFilter, String[] keys,
      String lang) throws Exception, CodeSystemException {
    // A definition is resolved by its toString form, so both overloads share the key-based path
    // below.
    return getOneSchemeSet(csDef, ss.toString(), regex, maxResults, attributeFilter, keys, lang);
  }

  private OneSchemeSetRsp getOneSchemeSet(CSDefinition csDef, String schemSetKey, String regex, int maxResults, Map<String, String> attributeFilter, String[] keys, String lang)
      throws Exception, CodeSystemException {

    // stop holds the start time; the elapsed milliseconds are printed once copying is done.
    long stop = System.currentTimeMillis();
    // A missing language defaults to EN, and every language is uppercased, so de and DE are
    // treated alike.
    if (lang == null)
      lang = "EN";
    lang = lang.toUpperCase();

    System.out.println("getOneSchemeSet '" + csDef + "/" + schemSetKey + "', regex:" + regex + ", lang: " + lang + ", regex '" + regex + "', attributeFilter :" + attributeFilter);

    // The code system is chosen by matching the CSDefinition constant's name to a CodeSystemDef
    // constant; valueOf throws IllegalArgumentException if no constant has that name.
    SchemeSetAccess access = new SchemeSetAccess(CodeSystemDef.valueOf(csDef.name()), lang);
    SchemeSet schemeSet = ((SchemeSetSystem) access.cs()).schemeSetNN(schemSetKey);

    IteratorCOB<Code> it = null;

    // A regex that is null, blank or * counts as no regex. With neither a regex nor an attribute
    // filter, every code is iterated; otherwise the branches below use the text filter, the
    // attribute filter, or both combined in a COBIteratorFilterGroup.
    if ((regex == null || regex.trim().length() == 0 || regex.equals("*")) && (attributeFilter == null || attributeFilter.size() <= 0)) {
      System.out.println("SValueSetHandler.getOneSchemeSet use COBIteratorFilterAllChilds");
      it = schemeSet.iteratorCodes();
    } else {
      if (attributeFilter == null || attributeFilter.size() == 0) {
        System.out.println("SValueSetHandler.getOneSchemeSet use COBIteratorFilterIndexOf using regex :" + regex + ", searchKeys :" + COB.array2Str(keys, ", "));
        it = schemeSet.iteratorCodesFilter(new COBIteratorFilterIndexOf(regex, keys));
      } else if (regex == null || regex.trim().length() == 0 || regex.equals("*")) {
        System.out.println("SValueSetHandler.getOneSchemeSet use COBIteratorFilterAttributesIndexOf using attributeFilter :" + attributeFilter);
        it = schemeSet.iteratorCodesFilter(new COBIteratorFilterAttributesIndexOf(attributeFilter));
      } else {
        System.out.println("SValueSetHandler.getOneSchemeSet use COBIteratorFilterIndexOf with regex :" + regex + ", and COBIteratorFilterAttributesIndexOf with attributeFilter :" + attributeFilter);
        it = schemeSet.iteratorCodesFilter(new COBIteratorFilterGroup(new COBIteratorFilter[] { new COBIteratorFilterAttributesIndexOf(attributeFilter), new COBIteratorFilterIndexOf(regex, keys) }));
      }
    }

    // The response is built from new objects, a new scheme set and a new CodeImpl per match, that
    // carry the source attributes, rather than handing out the source codes.
    SchemeSetImpl newSS = new SchemeSetImpl();
    newSS.setAttributes(schemeSet.getAttributes());

    // Keyed caches for this call, so each source value set and code system is copied once and all
    // codes of one value set share that copy. For example, three codes from value set A in code
    // system X yield one ValueSetImpl and one cloned CodeSystemImpl.
    HashMap<String, ValueSetImpl> valueSets = new HashMap<String, ValueSetImpl>();
    HashMap<String, CodeSystemImpl> codeSys = new HashMap<String, CodeSystemImpl>();

    int cnt = 0;
    for (Code c : it) {
      cnt++;
      CodeImpl newC = new CodeImpl();
      newC.setAttributes(c.getAttributes());
      newC.setParent(newSS);

      ValueSet valueSet = c.valueSet();
      if (valueSet != null) {
        ValueSetImpl impl = valueSets.get(valueSet.getKey());
        if (impl == null) {
          impl = new ValueSetImpl();
          impl.setAttributes(c.valueSet().getAttributes());
          CodeSystemImpl csNew = codeSys.get(c.codeSystem().getKey());
          if (csNew == null) {
            // The cast requires the code's code system to be a CodeSystemImpl. The clone is
            // attached to the value set copy and reached from the code through its ref parent.
            csNew = ((CodeSystemImpl) c.codeSystem()).cloneWhitoutIndex();
            codeSys.put(c.codeSystem().getKey(), csNew);
          }
          impl.setCodeSystem(csNew);
          valueSets.put(c.valueSet().getKey(), impl);
        }
        newC.setRefParent(impl);
      }
      try {
        newSS.addChild(newC);
      } catch (CodeSystemException e) {
        // A failed insert aborts the whole scheme set; the callers catch this and answer with an
        // empty response.
        throw new Exception(e);
      }
      // The check follows the insert, so at most maxResults codes are kept. For example, with
      // maxResults 10 and 15 matches, the loop stops after the tenth code.
      if (cnt >= maxResults)
        break;
    }

    System.out.println("SValueSetHandler - getOneSchemeSet (server) - all done in :" + (System.currentTimeMillis() - stop) + "\n");
    if (schemeSet != null && schemeSet.getChilds() != null)
      System.out.println("filtered :" + cnt + " of total :" + schemeSet.getChilds().size() + "\n");
    else
      System.out.println("filtered :" + cnt + " of total :No Childs\n");

    // hasNext is true only when the loop stopped early with codes left, such as the five remaining
    // in the example above. With exactly 10 matches and a limit of 10, it is false.
    return new OneSchemeSetRsp(newSS, it.hasNext());
  }

  /**
   * Pairs the copied scheme set with its truncation flag; getCodeSet uses both, while
   * _getSchemeSet keeps only the scheme set.
   */
  private class OneSchemeSetRsp {
    SchemeSet ss;
    boolean isTruncated;

    public OneSchemeSetRsp(SchemeSet ss, boolean isTruncated) {
      this.ss = ss;
      this.isTruncated = isTruncated;
    }
  }

}
