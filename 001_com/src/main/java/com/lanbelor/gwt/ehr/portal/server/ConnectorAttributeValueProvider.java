/*
 * Supplies label and value pairs for connector attributes as a MultiValueClass. The result
 * combines a fixed list of patient and login attributes with entries read from the EllaLin product
 * application server configuration. Two independent configuration reads add the personal ID names
 * and, when an identity provider is active, an assertion attribute. A failure in either read is
 * printed and skipped, so the fixed pairs are always returned.
 */
package com.lanbelor.gwt.ehr.portal.server;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.abstrac.MultiValueClass;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.manager.ConfigurationManager2;

import java.util.ArrayList;
import java.util.List;

public class ConnectorAttributeValueProvider extends MultiValueClass {
    public String[][] getLabeledMultiValues() {
        // Each element is a pair whose first item is the label and whose second is the value. The
        // order of adding is the order of the result: fixed patient pairs, then configured IDs,
        // then login.username, then the optional login.assertion.
        List<String[]>attributes = new ArrayList<String[]>();
        attributes.add(new String[] {"patient.data.title", "6"});
        attributes.add(new String[] {"patient.data.surname", "1"});
        attributes.add(new String[] {"patient.data.givenname", "2"});
        attributes.add(new String[] {"patient.data.middlename", "3"});
        attributes.add(new String[] {"patient.data.maidenname", "8"});
        attributes.add(new String[] {"patient.data.birth.date", "20"});
        attributes.add(new String[] {"patient.data.birth.place", "38"});
        attributes.add(new String[] {"patient.data.street.address", "24"});
        attributes.add(new String[] {"patient.data.city", "25"});
        attributes.add(new String[] {"patient.data.country", "28"});
        attributes.add(new String[] {"patient.data.code", "27"});
        attributes.add(new String[] {"patient.data.state", "26"});
        attributes.add(new String[] {"patient.data.patient.id", "ID"});
        
        //Add the personal IDs
        try {
            ConfigurationManager2 cm = new ConfigurationManager2();
            ConfigurationData cd = new ConfigurationData("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "1");
            ConfigurationData configurationData = cm.getServerConfiguration(cd);
            Configuration portalConfiguration = configurationData.getSpiritConfigurationData();
            ConfigEntry[] entries = portalConfiguration.getConfigEntriesContainingConfigElementWithKey(new String[]{"Patient Registration", "Patient ID Classification"}, "ID Name");
            // Entries are taken in configuration order. An entry is added only when both its ID
            // Name and its ID are non-null and non-empty; otherwise it is silently skipped.
            for (int i=0;i<entries.length;i++) {
                //If ID name element is present and not empty, add it as a personal ID
                String idName = entries[i].getStringValue("ID Name");
                if (idName!=null && idName.length()!=0) {
                    //Get the actual ID element
                    String id = entries[i].getStringValue("ID");
                    if (id!=null && id.length()!=0) {
                        attributes.add(new String[] {idName, id});
                    }
                }
            }
        } catch (Exception e) {
            // If this read fails, the IDs added so far stay in the list and the method carries on
            // with the login attributes.
            e.printStackTrace();
        }
                
        attributes.add(new String[] {"login.username", "user.uid"});
        
        //If identity provider authentication is active, add the assertion
        //to the SAML login attributes
        try {
            ConfigurationManager2 cm = new ConfigurationManager2();
            ConfigurationData cd = new ConfigurationData("EHR2_EllaLin_PRODUCT_APPLICATION_TEMPLATE", "EllaLin_PRODUCT_APPLICATION", "1");
            ConfigurationData config = cm.getServerConfiguration(cd);
            Configuration portalConfig = config.getSpiritConfigurationData();
            
            boolean isIdentityProviderActive = false;
            ConfigEntry[] clientParameters = portalConfig.getConfigEntriesContainingConfigElementWithKey(new String[]{"Client", "Identity Provider Login"}, "Identity Provider active");
            // Only one active entry is needed. For example, with three entries of which only the
            // second is active, the flag is still set.
            for (int i=0;i<clientParameters.length;i++) {
                if (clientParameters[i].getBooleanValue("Identity Provider active")) {
                    isIdentityProviderActive = true;
                }
            }
            
            if (isIdentityProviderActive) {
                attributes.add(new String[] {"login.assertion", "user.assertion"});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The list always holds at least the fourteen unconditional pairs. Because that exceeds
        // the one-slot array passed in, toArray allocates a new array sized exactly to the list.
        return attributes.toArray(new String[][] {{}});
    }
    
    /**
     * The parameter is ignored; the result is the same as the no-argument form.
     */
    public String[][] getLabeledMultiValues(final String parameter) {
        return getLabeledMultiValues();
    }
}
