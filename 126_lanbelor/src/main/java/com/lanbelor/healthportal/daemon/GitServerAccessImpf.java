/*
 * Downloads a fixed list of e-Impf code systems and value sets into a local folder, either as SVS
 * XML files fetched over plain URL connections or as FHIR R4 XML resources read with a HAPI FHIR
 * generic client. download first empties the target folder, then calls one retrieve method per
 * resource for the chosen format. The SVS path probes increasing version numbers and saves the
 * highest one found. The FHIR path saves the raw response body from a client interceptor instead
 * of the parsed resource. Both paths build their URLs from the one base URL field, which the
 * constructor sets.
 */
package com.lanbelor.healthportal.daemon;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.api.EncodingEnum;
import ca.uhn.fhir.rest.client.api.IClientInterceptor;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.client.api.IHttpRequest;
import ca.uhn.fhir.rest.client.api.IHttpResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.hl7.fhir.r4.model.CodeSystem;
import org.hl7.fhir.r4.model.ValueSet;

/**
 * Allows to access the Git Server for Impfstoff Terminologies
 * <p/>
 */
public class GitServerAccessImpf  {
    /**
     * The only constructor always assigns this field, so this initial value is always replaced.
     */
    private String gitURL = "https://gitlab.com/elga-gmbh/termgit/-/raw/main/terminologies/";

    public GitServerAccessImpf(String gitURL) {
        this.gitURL = gitURL;
    }

    /**
     * Downloads the e-Impf terminologies: arguments [server URL [folder [format]]], by default the ELGA FHIR server, the
     * folder ElgaGitTerminologyXMLDownload of the working directory and FHIR ("svs" for the git server's SVS files).
     */
    public static void main(String[] args) throws Exception {
    	// One base URL serves both formats, so with "svs" the default FHIR server address becomes
    	// the base unless args[0] gives another.
    	new GitServerAccessImpf(args.length > 0 ? args[0] : "https://tergi.elga.gv.at/fhir-server/api/v4/")
    			.download(new File(args.length > 1 ? args[1] : "ElgaGitTerminologyXMLDownload"), args.length > 2 ? args[2] : "fhir");
    	System.out.println("ready");
    	System.exit(0);
    }

    public void download(File target, String format) throws Exception {
    	// listFiles returns null when the folder does not exist, hence the check. Only direct
    	// entries are deleted, and a non-empty subfolder stays because File.delete fails on it.
    	// Any format other than "svs" or "fhir" leaves the folder emptied and downloads nothing.
    	File[] files = target.listFiles();
    	if(files != null)for(File f : files) {
    		f.delete();
    	}



    	if(format.equals("svs")) {
	    	// Each id has the form "folder/name." so that the version number follows the dot. The
	    	// part before "/" names the saved file, here CodeSystem-eimpf-schemamatrix.xml.
	    	retrieveSVSCodeSystem(target, "CodeSystem-eimpf-schemamatrix/CodeSystem-eimpf-schemamatrix.", ".svsextelga.xml");
	    	retrieveSVSCodeSystem(target, "CodeSystem-eimpf-ergaenzung/CodeSystem-eimpf-ergaenzung.", ".svsextelga.xml");
	    	retrieveSVSCodeSystem(target, "CodeSystem-eimpf-impfstoffe/CodeSystem-eimpf-impfstoffe.", ".svsextelga.xml");
	    	retrieveSVSCodeSystem(target, "CodeSystem-eimpf-historischeimpfstoffe/CodeSystem-eimpf-historischeimpfstoffe.", ".svsextelga.xml");

	    	retrieveSVSValueSet(target, "ValueSet-eimpf-antikoerperbestimmung/ValueSet-eimpf-antikoerperbestimmung.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-immunizationtarget/ValueSet-eimpf-immunizationtarget.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-impfdosis/ValueSet-eimpf-impfdosis.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-impfgrund/ValueSet-eimpf-impfgrund.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-impfrelevanteerkrankung/ValueSet-eimpf-impfrelevanteerkrankung.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-impfrollen/ValueSet-eimpf-impfrollen.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-impfschema/ValueSet-eimpf-impfschema.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-mengenart/ValueSet-eimpf-mengenart.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-specialcasevaccination/ValueSet-eimpf-specialcasevaccination.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-specialsituationindication/ValueSet-eimpf-specialsituationindication.", ".svsextelga.xml");
	    	retrieveSVSValueSet(target, "ValueSet-eimpf-zusatzklassifikation/ValueSet-eimpf-zusatzklassifikation.", ".svsextelga.xml");
    	}else if(format.equals("fhir")) {
    		// These are bare resource ids. Each call builds its own context and client and writes
    		// <id>.xml into the target folder.
    		retrieveFHIRCodeSystem(target, "eimpf-schemamatrix");
    		retrieveFHIRCodeSystem(target, "eimpf-ergaenzung");
    		retrieveFHIRCodeSystem(target, "eimpf-impfstoffe");
    		retrieveFHIRCodeSystem(target, "eimpf-historischeimpfstoffe");
    		retrieveFHIRValueSet(target, "eimpf-antikoerperbestimmung");
    		retrieveFHIRValueSet(target, "eimpf-immunizationtarget");
    		retrieveFHIRValueSet(target, "eimpf-impfdosis");
    		retrieveFHIRValueSet(target, "eimpf-impfgrund");
    		retrieveFHIRValueSet(target, "eimpf-impfrelevanteerkrankung");
    		retrieveFHIRValueSet(target, "eimpf-impfrollen");
    		retrieveFHIRValueSet(target, "eimpf-impfschema");
    		retrieveFHIRValueSet(target, "eimpf-mengenart");
    		retrieveFHIRValueSet(target, "eimpf-specialcasevaccination");
    		retrieveFHIRValueSet(target, "eimpf-specialsituationindication");
    		retrieveFHIRValueSet(target, "eimpf-zusatzklassifikation");
    	}
    }

	private void retrieveSVSCodeSystem(File target, String id, String fileExtension) throws Exception {
		retrieve(target, id, fileExtension);
	}
	private void retrieveSVSValueSet(File target, String id, String fileExtension) throws Exception {
		retrieve(target, id, fileExtension);
	}

    /**
     * Probes versions 1, 2, 3, … and treats a FileNotFoundException as "not found", then downloads the last
     * version that opened. Example: if versions 1 to 3 exist, the request for 4 throws, version
     * drops back to 3, and the URL becomes gitURL + id + "3" + fileExtension + "?inline=false". If
     * version 1 itself fails, the second request asks for version 0.
     */
    private void retrieve(File target, String id, String fileExtension) throws Exception {
		int version = 1;
    	try {
	    	// probe increasing versions until one is not found
	    	while(true) {
	    		// Example URL for version 2: gitURL +
	    		// "CodeSystem-eimpf-impfstoffe/CodeSystem-eimpf-impfstoffe." + "2" +
	    		// ".svsextelga.xml?inline=false". Only FileNotFoundException ends the loop. Any
	    		// other IOException propagates out of download and skips the remaining resources.
	    		URL url = new URL(gitURL + id +version + fileExtension + "?inline=false");
	            URLConnection connection = url.openConnection();
	            InputStream in = connection.getInputStream();
	            version++;
	            in.close();
	    	}
    	}catch(FileNotFoundException e) {
    		// Steps back from the first missing version to the last one that opened.
    		version--;
            URL url = new URL(gitURL + id +version + fileExtension + "?inline=false");
            System.out.println("Retrieve " + url);
            URLConnection connection = url.openConnection();
            InputStream in = connection.getInputStream();

    		if(!target.exists()) {
    			target.mkdirs();
    		}
    		// The id must contain "/". Otherwise indexOf returns -1 and substring throws
    		// StringIndexOutOfBoundsException.
    		File f = new File(target, id.substring(0, id.indexOf("/")) + ".xml");
    		System.out.println("Create " + f.getAbsolutePath());
    		if(f.exists())f.delete();
    		FileOutputStream out = new FileOutputStream(f);
            // Copies the body in 64 KiB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[65536];
            int bytes = 0;
            while ((bytes = in.read(buffer)) != -1) {
            	out.write(buffer, 0, bytes);
            }
            out.close();
            in.close();
    	}
	}


	private void retrieveFHIRCodeSystem(final File target, final String cs) {
	    // A new R4 context is built on each call, and the client sends the read to gitURL as the
	    // FHIR base.
	    FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
		IGenericClient iclient = ctx.newRestfulGenericClient(gitURL);
		iclient.setEncoding(EncodingEnum.XML);
        iclient.setPrettyPrint(true);
        iclient.setLogRequestAndResponse(true);

        // The file is written inside the response interceptor, so the saved bytes are the XML
        // exactly as the server sent it, pretty-printed on request.
        iclient.registerInterceptor(new IClientInterceptor(){
			public void interceptRequest(IHttpRequest request) {}
			public void interceptResponse(IHttpResponse response) throws IOException {
				logResponse(response, target, cs);
		}});

        // Issues GET [base]/CodeSystem/{cs}. The parsed resource that execute returns is
        // discarded, because the interceptor has already written the file.
        iclient.read().resource(CodeSystem.class).withId(cs).execute();
	}

	private void retrieveFHIRValueSet(final File target, final String vs) {
	    FhirContext ctx = new FhirContext(FhirVersionEnum.R4);
		IGenericClient iclient = ctx.newRestfulGenericClient(gitURL);
		iclient.setEncoding(EncodingEnum.XML);
        iclient.setPrettyPrint(true);
        iclient.setLogRequestAndResponse(true);

        iclient.registerInterceptor(new IClientInterceptor(){
			public void interceptRequest(IHttpRequest request) {}
			public void interceptResponse(IHttpResponse response) throws IOException {
				logResponse(response, target, vs);
		}});

		// Same as the code system read, but against [base]/ValueSet/{vs}.
		iclient.read().resource(ValueSet.class).withId(vs).execute();
	}

    /**
     * Writes the response body to <fName>.xml in the target folder, creating the folder if needed.
     * An existing file is overwritten, because FileOutputStream truncates it.
     */
    private static void logResponse(IHttpResponse response, File target, String fName) throws FileNotFoundException, IOException {
    	if(!target.exists()) {
			target.mkdirs();
		}
		File f = new File(target, fName + ".xml");

		FileOutputStream fout = new FileOutputStream(f);
		// Buffering lets this method read the body here while the client can still read it again
		// to parse the resource after the interceptor returns.
		response.bufferEntity();
		InputStream in = response.readEntity();
        byte[] buffer = new byte[65536];
        int bytes = 0;
        while ((bytes = in.read(buffer)) != -1) {
        	fout.write(buffer, 0, bytes);
        }
        fout.close();

    }

}
