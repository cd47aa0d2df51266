/*
 * Looks up consent use cases and copies use cases and providers for client transfer, as the shared
 * base for health-care-provider loaders. Use cases are the children of the "ConsentUseCases" item
 * in the "ConsentManagement" code system. Every use-case lookup here funnels into the
 * four-argument getUseCasesForId, which filters those children by active flag, query context and
 * requested ids. The recreate methods copy each code object with CodeSystemConfigGwtConverter and
 * then call afterInitCob on the copy; use-case copies also get a logo from getLogo. Logos are
 * cached in one static map keyed by logo path, shared by every loader instance.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.util.CodeSystemConfigGwtConverter;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCaseQueryContext;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.ImageBase64;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.soap.STLSoap;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class HPDLoaderBase implements HPDLoader {
    /**
     * Static cache shared by all instances and subclasses; getLogo adds entries and nothing shown
     * removes them, so a cached logo lasts for the life of the class.
     */
    protected static HashMap<String, ImageBase64> mapLogos;
    static {
        mapLogos = new HashMap<String, ImageBase64>();
    }

    @Override
    public List<HealthCareProvider> recreateHealthCareProvidersForClientTransfer(List<HealthCareProvider> healthCareProviders, STLSoap stlSoap) throws Exception {
        // A null or empty input gives an empty list, never null, and the output keeps the input
        // order.
        List<HealthCareProvider> healthCareProviderRecreated = new ArrayList<HealthCareProvider>(0);
        if ( healthCareProviders != null &&
                !healthCareProviders.isEmpty() ) {
            for ( HealthCareProvider currentHealthCareProvider : healthCareProviders ) {
                // The converter result is cast back to HealthCareProvider, so any other type
                // raises a ClassCastException that reaches the caller.
                HealthCareProvider recreatedHealthCareProvider = (HealthCareProvider) CodeSystemConfigGwtConverter.recreateCodeObject(currentHealthCareProvider);
                CodeSystemConfigGwtConverter.afterInitCob(recreatedHealthCareProvider);
                healthCareProviderRecreated.add(recreatedHealthCareProvider);
            }
        }
        return healthCareProviderRecreated;
    }

    @Override
    public HealthCareProvider recreateHealthCareProviderForClientTransfer(HealthCareProvider healthCareProvider, STLSoap stlSoap) throws Exception {
        // A null provider gives a null result instead of an exception.
        HealthCareProvider healthCareProviderRecreated = null;
        if ( healthCareProvider != null ) {
            healthCareProviderRecreated = (HealthCareProvider) CodeSystemConfigGwtConverter.recreateCodeObject(healthCareProvider);
            CodeSystemConfigGwtConverter.afterInitCob(healthCareProviderRecreated);
        }
        return healthCareProviderRecreated;
    }

    @Override
    public List<ConsentUseCase> getUseCaseForId(String useCaseIdToGet,
            STLSoap stlSoap) {
        // Passing null here makes the four-argument overload fall back to the READABLE context.
        return getUseCaseForId(useCaseIdToGet, null, stlSoap);
    }

    @Override
    public List<ConsentUseCase> getUseCaseForId(String useCaseIdToGet,
            ConsentUseCaseQueryContext queryContext, STLSoap stlSoap) {
        // A null id becomes the list [null], which is not empty. The id filter therefore still
        // applies, and only use cases whose key or id is null can match; it does not mean "all".
        List<String> useCaseIdsToGet = new ArrayList<String>(1);
        useCaseIdsToGet.add(useCaseIdToGet);
        return getUseCasesForId(useCaseIdsToGet, queryContext, stlSoap);
    }

    @Override
    public List<ConsentUseCase> getUseCasesForId(
            List<String> useCaseIdsToGet, STLSoap stlSoap) {
        return getUseCasesForId(useCaseIdsToGet, null, stlSoap);
    }

    @Override
    public List<ConsentUseCase> getUseCasesForId(List<String> useCaseIdsToGet,
            ConsentUseCaseQueryContext queryContext, STLSoap stlSoap) {
        List<ConsentUseCase> consentUseCasesToReturn = new ArrayList<ConsentUseCase>(0);
        ConsentUseCaseQueryContext queryContextToUse = queryContext;
        // Only SUBSCRIBABLE changes the filter below; READABLE and any other context admit every
        // active use case.
        if ( queryContextToUse == null ) {
            queryContextToUse = ConsentUseCaseQueryContext.READABLE;
        }

        try {
            @SuppressWarnings("unchecked")
            CSAccess<SpiritCodeSystem> csAccess = new CSAccess<SpiritCodeSystem>(
                    "ConsentManagement", null);
            SpiritCodeSystem codeSystem = csAccess.cs();

            CodeItem codeItemConsentUseCases = getAvailableConsentUseCases(codeSystem);
            if ( codeItemConsentUseCases != null ) {
                stlSoap.trace("ConsentUseCases != null");
                List<CodeObject> consentUseCases = codeItemConsentUseCases.getChilds();
                if ( consentUseCases != null &&
                        !consentUseCases.isEmpty() ) {
                    for ( int i = 0; i < consentUseCases.size(); i++ ) {
                        // A child that is not a ConsentUseCase throws here. The catch below
                        // swallows it, so the caller gets the use cases collected before that
                        // child.
                        ConsentUseCase currentConsentUseCase = (ConsentUseCase) consentUseCases.get(i);

                        // Only active ConsentUseCases; subscribable ones if the context asks for them
                        if ( currentConsentUseCase.isActive() &&
                                (
                                        ConsentUseCaseQueryContext.SUBSCRIBABLE != queryContextToUse ||
                                        currentConsentUseCase.isSubscribable()) ) {
                            // A use case is kept if the requested ids contain either its key or
                            // its id. For ids ["A"], key "A"/id "X" and key "B"/id "A" are kept,
                            // while key "B"/id "C" is skipped. A null or empty id list keeps every
                            // use case that passed the active and context check.
                            if ( useCaseIdsToGet != null &&
                                    !useCaseIdsToGet.isEmpty() &&
                                    !useCaseIdsToGet.contains(currentConsentUseCase.getKey()) &&
                                    !useCaseIdsToGet.contains(currentConsentUseCase.getId()) ) {
                                stlSoap.trace("ConsentUseCases SKIP");
                            } else {
                                // no ids requested or id matches
                                consentUseCasesToReturn.add(currentConsentUseCase);
                            }
                        }
                    }
                }
            }
        }catch(Exception e ) {
            // Errors are only printed, so a failed code-system access returns an empty or partial
            // list, not an exception.
            e.printStackTrace();
        }

        return consentUseCasesToReturn;
    }

    @Override
    public List<ConsentUseCase> getUseCasesAll(
            STLSoap stlSoap) {
        return getUseCasesAll(null, stlSoap);
    }

    @Override
    public List<ConsentUseCase> getUseCasesAll(
            ConsentUseCaseQueryContext queryContext,
            STLSoap stlSoap) {
        // Null ids select every active use case for the context; custom ones are removed
        // afterwards.
        List<ConsentUseCase> foundUseCases = getUseCasesForId(null, queryContext, stlSoap);

        // The Iterator's remove is needed because removing through the list inside a for-each loop
        // would throw ConcurrentModificationException. The list is the fresh ArrayList built in
        // getUseCasesForId, so changing it affects no shared state.
        Iterator<ConsentUseCase> iterator = foundUseCases.iterator();
        while ( iterator.hasNext() ) {
            ConsentUseCase current = iterator.next();
            if ( current.isCustom() ) {
                iterator.remove();
            }
        }

        return foundUseCases;
    }


    /**
     * Hook that subclasses can override to take use cases from another code item.
     */
    protected CodeItem getAvailableConsentUseCases(
            SpiritCodeSystem codeSystem) throws CodeSystemException {
        return codeSystem.getCI("ConsentUseCases");
    }

    @Override
    public List<ConsentUseCase> recreateConsentUseCasesForClientTransfer(
            List<ConsentUseCase> consentUseCases, STLSoap stlSoap)
            throws Exception {
        List<ConsentUseCase> consentUseCasesRecreated = new ArrayList<ConsentUseCase>(0);
        if ( consentUseCases != null &&
                !consentUseCases.isEmpty() ) {
            for ( ConsentUseCase currentConsentUseCase : consentUseCases ) {
                ConsentUseCase recreatedConsentUseCase = (ConsentUseCase) CodeSystemConfigGwtConverter.recreateCodeObject(currentConsentUseCase);
                CodeSystemConfigGwtConverter.afterInitCob(recreatedConsentUseCase);
                consentUseCasesRecreated.add(recreatedConsentUseCase);
                // Use-case logos are read from the same "HealthCareProviderLogos" directory as
                // provider logos. Setting the logo after add is fine because the list holds the
                // same object.
                recreatedConsentUseCase.setLogo(getLogo("HealthCareProviderLogos", recreatedConsentUseCase.getPathLogo(), stlSoap));
            }
        }

        return consentUseCasesRecreated;
    }

    @Override
    public ConsentUseCase recreateConsentUseCaseForClientTransfer(ConsentUseCase consentUseCase, STLSoap stlSoap) throws Exception {
        ConsentUseCase consentUseCasesRecreated = null;
        if ( consentUseCase != null ) {
            consentUseCasesRecreated = (ConsentUseCase) CodeSystemConfigGwtConverter.recreateCodeObject(consentUseCase);
            CodeSystemConfigGwtConverter.afterInitCob(consentUseCasesRecreated);
            // A null or empty logo path leaves the logo null.
            consentUseCasesRecreated.setLogo(getLogo("HealthCareProviderLogos", consentUseCasesRecreated.getPathLogo(), stlSoap));
        }

        return consentUseCasesRecreated;
    }

    /**
     * Returns null when the directory or path is null or empty, the file is missing, reading
     * fails, or the encoding comes out empty. Only successful loads are cached, so a missing file
     * is checked again on every call.
     */
    protected ImageBase64 getLogo(String directory, String pathLogo, STLSoap stlSoap) {
        stlSoap.debug("ConsentManagementHandler-GetLogo from directory '" + directory + "' with path '" + pathLogo + "'");

        ImageBase64 foundLogoBase64 = null;
        if (directory != null &&
                !directory.isEmpty() &&
                pathLogo != null &&
                !pathLogo.isEmpty()) {
            // The cache key is the logo path alone, so a path cached under one directory is
            // returned for any directory.
            foundLogoBase64 = mapLogos.get(pathLogo);
            if (foundLogoBase64 == null) {
                File fileSpiritCfgHealthCareProviderLogoFolder = SSysCfgImpl.instance()
                        .getCfgDirFor(directory, directory);
                // The relative logo path is appended to the absolute config folder with the
                // platform separator, for example folder "cfg/logos" and path "logo.png" give
                // "cfg/logos" + separator + "logo.png".
                String pathToLogo = fileSpiritCfgHealthCareProviderLogoFolder.getAbsolutePath()
                        + File.separatorChar
                        + pathLogo;

                File fileLogo = new File(pathToLogo);
                if (fileLogo.exists()) {
                    try {
                        byte[] bytesLogo = FileSystemUtil.readFromFile(fileLogo);

                        String encodedString = Base64.getEncoder().encodeToString(bytesLogo);
                        // An empty file encodes to an empty string, so it is neither wrapped nor
                        // cached and the method returns null.
                        if (encodedString != null &&
                                !encodedString.isEmpty()) {
                            // The file extension is stored with the data so the client can tell
                            // the image format.
                            String fileExtension = FileSystemUtil.getExtension(fileLogo);

                            foundLogoBase64 = new ImageBase64(fileExtension,
                                    encodedString);

                            mapLogos.put(pathLogo, foundLogoBase64);
                        }
                    } catch (Exception e) {
                        // Read errors are printed and not cached; the method returns null, and the
                        // next call tries the file again.
                        e.printStackTrace();
                    }
                } else {
                    stlSoap.debug("ConsentManagementHandler-GetLogo: File with the path '" + pathToLogo + "' does not exist.");
                }
            }
        }
        return foundLogoBase64;
    }

    @Override
    public String getConsentUseCaseIdForHealthcareServiceUseCaseId(
            String healthcareUseCaseId, STLSoap stlSoap) {
        stlSoap.info("getConsentUseCaseIdForHealthcareServiceUseCaseId");
        stlSoap.info("Trying to get the ConsentUseCaseId for given HealthcareServiceUseCaseId '" + healthcareUseCaseId + "'");

        String consentUseCaseId = null;
        // The given id is matched against both key and id. A result is returned only when exactly
        // one use case matches; zero or several matches give null. For example, input "X" matching
        // key "A"/id "X" returns "A".
        List<ConsentUseCase> foundUseCase = getUseCaseForId(healthcareUseCaseId, stlSoap);
        if ( foundUseCase != null &&
                foundUseCase.size() == 1 ) {
            consentUseCaseId = foundUseCase.get(0).getKey();
        }

        stlSoap.info("Found '" + consentUseCaseId + "'");

        return consentUseCaseId;
    }

    @Override
    public String getHealthcareServiceUseCaseIdForConsentUseCaseId(
            String consentUseCaseId, STLSoap stlSoap) {
        stlSoap.info("getHealthcareServiceUseCaseIdForConsentUseCaseId");
        stlSoap.info("Trying to get the HealthcareServiceUseCaseId for given ConsentUseCaseId '" + consentUseCaseId + "'");

        String healthcareServiceUseCaseId = null;
        // This is the reverse mapping: it matches on key or id in the same way and returns the id,
        // which is null unless exactly one use case matches.
        List<ConsentUseCase> foundUseCase = getUseCaseForId(consentUseCaseId, stlSoap);
        if ( foundUseCase != null &&
             foundUseCase.size() == 1 ) {
            healthcareServiceUseCaseId = foundUseCase.get(0).getId();
        }

        stlSoap.info("Found '" + healthcareServiceUseCaseId + "'");

        return healthcareServiceUseCaseId;
    }

}
