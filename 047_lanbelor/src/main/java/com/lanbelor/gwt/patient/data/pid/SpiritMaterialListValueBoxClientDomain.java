/*
 * A value list box of client domains, keyed by each domain's authUniversalID. Every instance
 * installs the same static key factory from its constructor.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.lanbelor.gwt.material.listbox.SpiritMaterialListValueBox;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;

import gwt.material.design.client.base.KeyFactory;

public class SpiritMaterialListValueBoxClientDomain extends SpiritMaterialListValueBox<EhrDomainClientDto> {
    protected static KeyFactory<EhrDomainClientDto, String> keyFactory = new KeyFactory<EhrDomainClientDto, String>(){
        @Override
        public String generateKey(EhrDomainClientDto object) {
            // A null domain maps to a null key instead of throwing.
            if (object != null) {
                return object.getAuthUniversalID();
            } else {
                return null;
            }
        }
    };

    public SpiritMaterialListValueBoxClientDomain() {
        setKeyFactory(keyFactory);
    }
}
