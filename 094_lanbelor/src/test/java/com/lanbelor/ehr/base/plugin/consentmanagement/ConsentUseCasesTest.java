/*
 * Tests the consent management plugin's remote interface against the running test web application,
 * calling it as a logged-in patient and as a provider. The patient's printed agreements are
 * fetched over HTTP with the same HttpClient her plugin calls used. Two tests change the deployed
 * configuration through cfg, with a text replace followed by deploy. Each restores the original
 * text in a finally block, so a failed assertion still leaves later tests with the HPD in use and
 * JSON encoding.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanbelor.ehr.base.plugin.consentmanagement.data.ConsentUseCase;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetConsentUseCasesRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetCurrentHealthCareProviderRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetHealthCareProvidersRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.GetPatientAgreementToPrintRq.AgreementType;
import com.lanbelor.ehr.base.plugin.consentmanagement.data.HealthCareProvider;
import com.lanbelor.ehr.base.plugin.consentmanagement.gwt.remoting.client.EhrRS_ConsentManagement;
import com.lanbelor.ehr.base.test.WebAppTestServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The use cases and health care providers the plugin lists for the user logged in (a patient: all use cases and a use
 * case's providers; a provider: the use cases its organisation takes part in, itself as current provider), and the
 * patient agreements it prints through the file templating plugin; the providers of the code system where the plugin
 * uses no HPD, and of the HPD queried in XML.
 */
class ConsentUseCasesTest extends ConsentTestData {

	@Test
	void useCasesProvidersAndAgreementsOfAPatientAndAProvider() throws Exception {
		// The client is kept because the agreement URLs below are fetched with this same client.
		// The doctor's stub is made without one.
		HttpClient browser = WebAppTestServer.client();
		EhrRS_ConsentManagement patient = consents(browser, "AnnaBerger", "Patient");
		List<ConsentUseCase> all = patient.getConsentUseCases(new GetConsentUseCasesRq()).getConsentUseCases();
		// List.equals compares element by element, so the order of the keys is checked too. The
		// diabetes use case is index 0, which all.get(0) relies on when printing the use case
		// agreement.
		assertEquals(List.of("acp:rsp:gen:diabetes", "acp:rsp:gen:cardiology"), all.stream().map(ConsentUseCase::getKey).collect(Collectors.toList()));
		// The diabetes use case has two providers and cardiology has one, in this order. The same
		// two diabetes providers feed the German agreement below.
		assertEquals(List.of("Hospital", "Diabetes practice"), names(patient.getHealthCareProviders(new GetHealthCareProvidersRq("acp:rsp:gen:diabetes")).getHealthCareProviders()));
		assertEquals(List.of("Hospital"), names(patient.getHealthCareProviders(new GetHealthCareProvidersRq("acp:rsp:gen:cardiology")).getHealthCareProviders()));

		EhrRS_ConsentManagement doctor = consents("JaneDoe", "Doctor");
		// For the provider only the number of use cases is checked. Here both use cases are
		// listed, the same count as for the patient.
		assertEquals(2, doctor.getConsentUseCases(new GetConsentUseCasesRq()).getConsentUseCases().size());
		assertEquals("Hospital", doctor.getCurrentHealthCareProvider(new GetCurrentHealthCareProviderRq()).getHealthCareProvider().getName());

		// Anna's agreement to the diabetes use case and to two providers, printed in her session
		String useCase = agreement(browser, patient.getPatientAgreementToPrint(new GetPatientAgreementToPrintRq(anna(), all.get(0), AgreementType.USE_CASE, "en")).getUrl());
		// Checks the rendered English text: the patient's name, her birth date in long English
		// form ("15. March 1980"), an identifier and the use case's title.
		assertTrue(useCase.contains("Agreement to the use case") && useCase.contains("Anna Berger") && useCase.contains("15. March 1980") && useCase.contains("K1001")
				&& useCase.contains("Diabetes care"), useCase);
		// The use case is null because this agreement type takes its providers from
		// setHealthCareProviders. Language "de" makes the month come out as "M&auml;rz",
		// HTML-escaped, as asserted below.
		GetPatientAgreementToPrintRq providers = new GetPatientAgreementToPrintRq(anna(), null, AgreementType.HEALTH_CARE_PROVIDER, "de");
		// The two diabetes providers, which the German text joins as "Hospital und Diabetes
		// practice".
		providers.setHealthCareProviders(patient.getHealthCareProviders(new GetHealthCareProvidersRq("acp:rsp:gen:diabetes")).getHealthCareProviders());
		String toProviders = agreement(browser, patient.getPatientAgreementToPrint(providers).getUrl());
		assertTrue(toProviders.contains("Hospital und Diabetes practice") && toProviders.contains("15. M&auml;rz 1980"), toProviders);

		// an agreement of no type is refused
		Exception refused = assertThrows(Exception.class, () -> patient.getPatientAgreementToPrint(new GetPatientAgreementToPrintRq(anna(), null, null, "en")));
		// The message is matched against String.valueOf(refused), so it passes whenever the
		// exception's toString carries the text. On failure the exception itself is printed.
		assertTrue(String.valueOf(refused).contains("Given agreement type is NULL!"), String.valueOf(refused));
	}

	@Test
	void providersOfTheCodeSystemWhereNoHpdIsUsed() throws Exception {
		// Switches the providers' source off the HPD by rewriting the useHpd attribute in the
		// configuration text and deploying it again.
		cfg.replace("useHpd=\"true\"", "useHpd=\"false\"").deploy();
		try {
			List<HealthCareProvider> diabetes = consents("AnnaBerger", "Patient").getHealthCareProviders(new GetHealthCareProvidersRq("acp:rsp:gen:diabetes"))
					.getHealthCareProviders();
			// Compares addresses rather than names, in the order the code system returns them.
			assertEquals(List.of("Hauptstraße 1, Wien", "Gartenweg 7, Wien"), diabetes.stream().map(HealthCareProvider::getAddress).collect(Collectors.toList()));
		} finally {
			// Puts useHpd back to true even when the assertion failed.
			cfg.replace("useHpd=\"false\"", "useHpd=\"true\"").deploy();
		}
	}

	@Test
	void providersOfAnHpdQueriedInXml() throws Exception {
		// Rewrites the HPD encoding from JSON to XML and deploys. The same two diabetes providers
		// must come back.
		cfg.replace("encoding=\"json\"", "encoding=\"xml\"").deploy();
		try {
			assertEquals(List.of("Hospital", "Diabetes practice"),
					names(consents("AnnaBerger", "Patient").getHealthCareProviders(new GetHealthCareProvidersRq("acp:rsp:gen:diabetes")).getHealthCareProviders()));
		} finally {
			cfg.replace("encoding=\"xml\"", "encoding=\"json\"").deploy();
		}
	}

	private static String agreement(HttpClient browser, String url) throws Exception {
		// The path handed to app.url always starts with "/": "print/1" becomes "/print/1", while
		// "/print/1" stays as it is. The body is read as a String.
		HttpResponse<String> rsp = browser.send(HttpRequest.newBuilder(URI.create(app.url(url.startsWith("/") ? url : "/" + url))).build(), HttpResponse.BodyHandlers.ofString());
		// Anything but 200 fails with the URL and the response body in the message.
		assertEquals(200, rsp.statusCode(), url + ": " + rsp.body());
		return rsp.body();
	}

	/**
	 * Keeps the providers' order, so the callers' List.equals checks also check the order.
	 */
	private static List<String> names(List<HealthCareProvider> providers) {
		return providers.stream().map(HealthCareProvider::getName).collect(Collectors.toList());
	}
}
