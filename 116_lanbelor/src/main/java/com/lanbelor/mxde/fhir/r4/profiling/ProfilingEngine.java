/*
 * Sorts CDA entries into buckets keyed by profile, so each bucket can later be handed to that
 * profile's mapper. Entries that are not observations go under NONE, as do observations whose code
 * matches no profile or whose profile builds another resource class. Observations lacking a type
 * or code are dropped from the result.
 */
package com.lanbelor.mxde.fhir.r4.profiling;

import com.lanbelor.cda.base.data.entry.Entry;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Observation;

public class ProfilingEngine {

    /**
     * Only profiles that received at least one entry appear as keys, so an empty input gives an
     * empty map.
     */
    public static Map<Profile, List<Entry>> profileObservationResource(List<? extends Entry> entries, STL stl){

        Class observationClass = Observation.class;

        Map<Profile, List<Entry>> ret = new HashMap<>();

        for(Entry entry: entries){

            String codeToProfile = null;

            if(!(entry instanceof com.lanbelor.cda.base.data.entry.Observation observation)){
                stl.debug("Entry is not profiled - moving on");
                ret.computeIfAbsent(Profile.NONE, k -> new ArrayList()).add(entry);
                continue;
            }

            if(observation.getObservationType()==null || observation.getObservationType().getCode()==null){
                stl.debug("No CDA observation.code found - unable to profile");
                continue;
            }

            codeToProfile = observation.getObservationType().getCode();

            Profile profile = Profile.getProfile(codeToProfile);

            if(profile == Profile.NONE){
                stl.debug("No profile found for code: " + codeToProfile);
                ret.computeIfAbsent(profile, k -> new ArrayList()).add(entry);
                continue;
            }

            // The entry is accepted only by a profile that builds an Observation. A profile for
            // any other class sends the entry back to NONE with a warning.
            if(profile.getSupportedClass().equals(observationClass)) {
                stl.debug("Found entry to profile for code: " + codeToProfile);
                ret.computeIfAbsent(profile, k -> new ArrayList()).add(entry);
            }else{
                stl.warn("Found entry to profile for code: " + codeToProfile + " but Resource did not match the profile");
                ret.computeIfAbsent(Profile.NONE, k -> new ArrayList()).add(entry);
            }

        }

        return ret;

    }

}
