package com.lanbelor.patientportal.registration.client.base.util;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import java.util.ArrayList;

public class UtilLanguage {
	
	
	
	/**
	 * Replaces in the given value all link placeholders with HTML a-tags. The 
	 * following placeholder syntax is used: {LINK|1|Placeholder}. The 
	 * placeholder is replaced by a HTML a-tag and will be opened in a new 
	 * browser-tab.
	 * 
	 * @param value The value to use.
	 * @param arrayToUseAsRef An array of Strings which holds all the links that 
	 * are used. The LINK-Tag of the indexPlaceholder has to be the index in the
	 * given array, starting with index 0. Then the Link from this part will be
	 * taken to replaces the placeholder.
	 * 
	 * @return The value string with all link placeholders replaced with HTML 
	 * a-tags.
	 */
	public static String getStringWithLinks(String value, String[] arrayToUseAsRef) {
		
		String finalString = value;
		
		// The index part matches exactly one digit, so only indices 0 to 9 are found. The index
		// must be less than the length of arrayToUseAsRef.
		ArrayList<String> matches = getMatches(value, "{LINK\\|[0-9]\\|[^}]*}");
		for (String currentMatch : matches) {
			
			String placeholder = currentMatch;
			
			// Example: "{LINK|0|Terms}" becomes "LINK|0|Terms", and the split gives ["LINK", "0",
			// "Terms"].
			String withoutBrackets =  placeholder.substring(
					placeholder.indexOf("{") + 1, placeholder.lastIndexOf("}"));
			
			String[] splittedString = withoutBrackets.split("\\|");
			String urlToUse = arrayToUseAsRef[Integer.parseInt(splittedString[1])]; 
			
			String replacementString = null; 
			
			// A null or blank URL falls back to the placeholder text alone, without a link.
			if(urlToUse != null && !urlToUse.trim().isEmpty()) {
				
				// The URL is HTML-escaped before it is put into the a-tag; the link text comes
				// from the value, which the callers have escaped already.
				replacementString = "<a target=\"_blank\" href=\"" + 
							SafeHtmlUtils.fromString(urlToUse).asString() + 
							"\">" + 
							splittedString[2] +
							"</a>";
			}else {

				replacementString = splittedString[2];
			}

			// replace substitutes every occurrence of this placeholder text, so repeated identical
			// placeholders are handled in one pass.
			finalString = finalString.replace(placeholder, replacementString);
		}
		
		return finalString;
	}


	/**
	 * For a given String and a pattern all matches are returned as an array
	 * of strings. 
	 * 
	 * @param input The String to use.
	 * @param pattern The pattern that specifies the matches.
	 * @return All matches as an array of String.
	 */
	private static ArrayList<String> getMatches(String input, String pattern) {
		
		ArrayList<String> matches = new ArrayList<String>();

		// The "g" flag makes exec resume after the previous match. Without it, exec would return
		// the first match again and the loop would never end.
		RegExp regExp = RegExp.compile(pattern, "g");
		MatchResult matcher = regExp.exec(input); // First match
		while (matcher != null) {    

		  matches.add(matcher.getGroup(0));
		  
		  matcher = regExp.exec(input);
		}
		return matches;
	}
}
