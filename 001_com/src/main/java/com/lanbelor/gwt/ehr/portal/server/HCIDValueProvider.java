/*
 * Lists the code-system domains that have the HC_ID type as label and code pairs for a
 * MultiValueClass. It finds the EHR session by this provider's session id and asks that session's
 * code-service plugin for all domains. It then keeps only those marked HC_ID.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.config.interfaces.domain.Domain;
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

public class HCIDValueProvider extends MultiValueClass {
    public String[][] getLabeledMultiValues() {
        try {
            // The session is looked up by this provider's session id. The plugin must be
            // registered under CodeServiceEBP.
            EhrSessionBase session = EhrApplication.getInstance().getEhrSession(this.getSessionId());
            CodeSystemEBPAccess cs_access = (CodeSystemEBPAccess)session.getPluginAccess(CodeServiceEBPCreator.PLUGIN_NAME);
            // A fresh request with null for both other arguments asks the plugin for its domains.
            DomainsRsp rsp = cs_access.getDomains(new DomainsRq(), null, null);
            List<EhrDomain> domains = rsp.getDomains();
            List<String[]> l = new ArrayList<String[]>();
            if(domains != null) {
                for(EhrDomain dom: domains) {
                    // The display text becomes the label and the domain string becomes the value.
                    String label = dom.getDisplay(); String code = dom.getDomain();
                    if(dom.hasType(Domain.DomainType.HC_ID))
                        l.add(new String[] {label,code});
                }
            }
            // With no matching domain, an empty array is returned.
            return l.toArray(new String[0][]);
        } catch (Exception e) {
            // Any failure, such as no session or a plugin that is not a CodeSystemEBPAccess, is
            // printed and falls through to the null return.
            e.printStackTrace(); 
        }
        // The caller can tell a failure, which returns null, from no matching domain, which
        // returns an empty array.
        return null;
    }
    
    /**
     * The parameter is ignored; the result is the same as the no-argument form.
     */
    public String[][] getLabeledMultiValues(final String parameter) {
        return getLabeledMultiValues();
    }
}
