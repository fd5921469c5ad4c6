/*
 * Checks a list of names. One method looks for a language's localization pack, the other for any
 * name starting with "data". Both return false on any exception, such as null input.
 */
package com.welberex;

public class GameResourcesHasher {
	
	static public Boolean IsRawLocalizationExists(String[] rawTypeFields, String lang) {
		try {
			String need_loc = "localization";
			// "en" maps to "localization.pack"; "fr" gives "localization-fr.pack", matched
			// ignoring case.
			if (lang.compareToIgnoreCase("en") != 0)
				need_loc += "-" + lang;
			need_loc += ".pack";
			for(int i=0; i<rawTypeFields.length; i++) {
				String fname = rawTypeFields[i];
				if (fname.compareToIgnoreCase(need_loc) == 0) {
					return true;
				}
			}
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}
	
	static public Boolean IsRawDataIncludedInProject(String[] rawTypeFields) {
		try {
			for(int i=0; i<rawTypeFields.length; i++) {
				if (rawTypeFields[i].startsWith("data"))
					return true;
			}
			
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}
}
