/*
 * Lists every code-system domain as a label and code pair for a MultiValueClass. It finds the EHR
 * session by this provider's session id, queries the session's code-service plugin and keeps every
 * domain, whatever its type.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.plugin.codes.CodeServiceEBPCreator;
import com.lanbelor.ehr.base.plugin.codes.CodeSystemEBPAccess;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRq;
import com.lanbelor.ehr.base.plugin.codes.data.DomainsRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;

import java.util.ArrayList;
import java.util.List;

public class IDValueProvider extends MultiValueClass {
    public String[][] getLabeledMultiValues() {
        try {
            // The session is looked up by this provider's session id, and the plugin is taken from
            // it under the code service's plugin name.
            EhrSessionBase session = EhrApplication.getInstance().getEhrSession(this.getSessionId());
            CodeSystemEBPAccess cs_access = (CodeSystemEBPAccess)session.getPluginAccess(CodeServiceEBPCreator.PLUGIN_NAME);
            DomainsRsp rsp = cs_access.getDomains(new DomainsRq(), null, null);
            List<EhrDomain> domains = rsp.getDomains();
            List<String[]> l = new ArrayList<String[]>();
            if(domains != null) {
                for(EhrDomain dom: domains) {
                    // The display text becomes the label and the domain string becomes the value,
                    // with no filtering by domain type.
                    String label = dom.getDisplay(); 
                    String code = dom.getDomain();
                    l.add(new String[] {label,code});
                }
            }            
            // With no domains, the result is an empty array.
            return l.toArray(new String[0][]);
        } catch (Exception e) {
            // Any failure is printed and ends in the null return below.
            e.printStackTrace(); 
        }
        // Null means the lookup failed; an empty array means the plugin returned no domains.
        return null;
    }
    
    /**
     * The parameter is ignored; the result is the same as the no-argument form.
     */
    public String[][] getLabeledMultiValues(final String parameter) {
        return getLabeledMultiValues();
    }
}
