/*
 * Lists the FHIR profiles an entry can be routed to, each tying a set of CDA observation codes to
 * the FHIR resource class it may build, a profile URL and the mapper that builds it. Lookup goes
 * by code, and NONE is the fallback when no constant lists the code.
 */
package com.lanbelor.mxde.fhir.r4.profiling;

import com.lanbelor.mxde.fhir.r4.profiling.mapper.BloodPressureObservationMapper;
import com.lanbelor.mxde.fhir.r4.profiling.mapper.NoneProfileMapper;
import com.lanbelor.mxde.fhir.r4.profiling.mapper.ProfileMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hl7.fhir.r4.model.DomainResource;
import org.hl7.fhir.r4.model.Observation;

public enum Profile {

    /**
     * NONE lists no codes, so lookup reaches it only as the fallback. Its supported class is the
     * private marker below, which never equals Observation.class.
     */
    NONE(Collections.EMPTY_LIST, None.class, null, new NoneProfileMapper()),
    BP(List.of("8480-6", "8462-4"), Observation.class, "http://hl7.org/fhir/StructureDefinition/bp", new BloodPressureObservationMapper());

    private List<String> profiledCodes;
    private Class supportedClass;
    private String profileUrl;
    private ProfileMapper profileMapperClass;


    Profile(List<String> profiledCodes, Class<? extends DomainResource> supportedResource, String profileUrl, ProfileMapper profileMapperClass) {
        this.profiledCodes = profiledCodes;
        this.supportedClass = supportedResource;
        this.profileUrl = profileUrl;
        this.profileMapperClass = profileMapperClass;
    }

    public List<String> getProfiledCodes(){
        return profiledCodes;
    }

    public Class getSupportedClass(){
        return supportedClass;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public ProfileMapper getProfileMapperClass() {
        return profileMapperClass;
    }


    /**
     * Scans the constants in declaration order and returns the first whose code list contains the
     * argument, so "8462-4" gives BP and an unlisted code gives NONE. The code must not be null,
     * because contains(null) on a List.of list throws.
     */
    public static Profile getProfile(String profiledCode){
        return Arrays.stream(Profile.values())
                .filter(code -> code.getProfiledCodes().contains(profiledCode))
                .findFirst()
                .orElse(NONE);
    }


    /**
     * Class to signify that there is no class to map this
     */
    private abstract class None extends DomainResource{

    }
}
