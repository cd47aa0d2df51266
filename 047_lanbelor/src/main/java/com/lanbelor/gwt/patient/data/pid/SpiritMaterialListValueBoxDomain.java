/*
 * A value list box of configured domains, keyed by display text, with the domain value used when
 * the display is null or empty. Every instance shares one static key factory.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.material.listbox.SpiritMaterialListValueBox;

import gwt.material.design.client.base.KeyFactory;

public class SpiritMaterialListValueBoxDomain extends SpiritMaterialListValueBox<Domain> {
    protected static KeyFactory<Domain, String> keyFactory = new KeyFactory<Domain, String>(){
        @Override
        public String generateKey(Domain object) {
            if (object != null) {
                // For example, display "" with domain "x" gives key "x", while display "Lab" gives
                // "Lab". Two domains with the same display therefore get the same key.
                if (object.display() == null || object.display().isEmpty()) {
                    return object.domain();
                } else {
                    return object.display();
                }
            } else {
                return null;
            }
        }
    };

    public SpiritMaterialListValueBoxDomain() {
        setKeyFactory(keyFactory);
    }
}
