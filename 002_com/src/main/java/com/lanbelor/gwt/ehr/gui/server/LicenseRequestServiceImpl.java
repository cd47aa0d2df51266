/*
 * Answers the client's license queries for the EHR portal product, each call asking the shared
 * LicenseManager instance obtained for Product.EHR_PORTAL. requestLicense checks the product as a
 * whole, getLicensedProfiles checks each profile of the product on its own, and
 * getLicenseInformation returns ready-made HTML for display. getLicenseInformation either passes
 * on the installed license's own HTML or builds a localized prompt that shows the hardware key
 * needed to order a license.
 */
package com.lanbelor.gwt.ehr.gui.server;

import com.lanbelor.gwt.ehr.gui.client.rpc.LicenseRequestService;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.server.LanguageLoaderServiceImpl;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.license.LicenseInformation;
import com.lanbelor.license.LicenseManager;
import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;
import com.lanbelor.license.values.ValidationStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LicenseRequestServiceImpl extends VerboseRemoteServiceServlet implements LicenseRequestService
{
	private static final long serialVersionUID = -5813235865982808092L;
	
	/**
	 * A null result means the product is licensed; any other status comes back as its text and is
	 * logged to stderr together with the hardware key so an operator can order a license.
	 */
	@Override
	public String requestLicense() throws Exception
	{
		LicenseManager lm = LicenseManager.getInstance(Product.EHR_PORTAL);
		ValidationStatus vs = lm.isLicensed();
		if (!vs.equals(ValidationStatus.VALID))
		{
			System.err.println(vs);
			System.err.println("Please order a license for " + lm.getHardwareKey());
			return vs.toString();
		}
		
		return null;
	}
	
	@Override
	public List<String[]> getLicensedProfiles()
	{
		// Each entry is a two-element array holding the profile name and then its validation
		// status text; every profile of the product is listed, licensed or not, in the iteration
		// order of the set.
		List<String[]> licensedProfiles = new ArrayList<String[]>();
		
		LicenseManager lm = LicenseManager.getInstance(Product.EHR_PORTAL);
		Set<Component> profiles = Product.EHR_PORTAL.getProfiles();
		for (Iterator<Component> it =  profiles.iterator(); it.hasNext(); )
		{
			Component profile = it.next();
			ValidationStatus vs = lm.isLicensed(profile);
			
			licensedProfiles.add(new String[] {profile.toString(), vs.toString()});
		}
		
		return licensedProfiles;
	}
	
	@Override
	public String getLicenseInformation(String languageCode) throws Exception
	{
		// The loader must be given this servlet's config before loadLanguage is called; its texts
		// are used only by the no-license branch below.
		LanguageLoaderServiceImpl ll = new LanguageLoaderServiceImpl();
		ll.init(getServletConfig());
		LanguageProperties lp = ll.loadLanguage("EllaLin", "language.application", "EllaLin", languageCode);

		LicenseManager lm = LicenseManager.getInstance(Product.EHR_PORTAL);
		LicenseInformation lci = lm.getLicenseInformation();
		// When a license is installed its own HTML is returned, and the table below is never
		// built.
		if (lci != null)
		{
			return lci.toGWTHtmlString();
		}

		// No license installed: show the hardware key and a link to order one
		String html = "<table> <tr> <td height=\"20\">";
		// The hardware key fills the placeholder of the "license.order.request" text.
		html += "<div class=\"label_normal_bold\">" + lp.getString("license.order.request", new String[] {lm.getHardwareKey()}) + "</div>";
		html += "</td> </tr>";
		html += "<tr> <td height=\"20\">";
		html += "<div class=\"hyperlink hyperlinkBold hyperlinkUnderline\"> <a href=\"mailto:license@vendor.example?subject=Order License&body=Hardwarekey: " + lm.getHardwareKey() + "\">" + lp.getString("license.order.email") + "</a> </div>";
		html += "</td> </tr>";
		html += "</table>";
		
		return html;
	}
}
