/*
 * Serializable holder of a translation map with lookup helpers. Every lookup goes through get,
 * which normalizes the key and returns null for an absent key or for an unset or empty map. The
 * getString variants then fall back to the key itself and can apply module prefixes, positional
 * arguments or error-message mapping. The typed getters fall back to -1 or false instead.
 */
package com.lanbelor.gwt.language.client.dataobject;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Map;

public class LanguageProperties implements IsSerializable {

	private static final long serialVersionUID = -1852374393567767129L;

	private Map<String, String> internal_map = null ;

	public void setInternalMap( Map<String, String> map ) {
		internal_map = map ;
	}

	public Map<String, String> getInternalMap() {
		return internal_map ;
	}

	public String getString( String key, String[] args ) {
		if( key == null ) {
			return "" ;
		}

		String value = getString( key ) ;

		if( ( args == null ) || ( args.length == 0 ) ) {
			return value ;
        }

		for( int i = 0; i < args.length; i++ ) {
			// Placeholders {0}, {1} and so on are replaced by position; for example "Hello {0}"
			// with ["Ann"] gives "Hello Ann". Arguments are inserted literally, and a null
			// argument throws.
			value = value.replace( "{" + i + "}", args[i] ) ;
		}

		return value ;
    }

	public String getString( String key, String moduleID ) {
		return getString( key, null, moduleID ) ;
	}

	/**
	 * The module-specific key is tried first. Because a missing key comes back as itself, a result
	 * equal to the prefixed key means there is no module entry. For example, module "login" and
	 * key "title" try "login.title" first and, failing that, "title".
	 */
	public String getString( String key, String[] args, String moduleID ) {
		if( key == null ) {
			return "" ;
		}

		if( moduleID == null ) {
			return getString( key, args ) ;
        }

		// Versuch den ModuleKey
		final Object value = getString( moduleID + "." + key, args ) ;

		if( ( value != null ) && !value.equals( moduleID + "." + key ) ) {
			return ( String ) value ;
        }
		else {
			return getString( key, args ) ;
        }
    }

	/**
	 *
	 * @param key Schluessel
	 * @return die Uebersetzung
	 */
	public String getString( final String key ) {
		return getString( key, false ) ;
	}

	/**
	 * Ermittelt die Uebersetzung
	 *
	 * @param key Schluessen
	 * @param doErrorMapping flag zum setzen des Mappings
	 * @return die Uebersetzung
	 */
	public String getString( final String key, final boolean doErrorMapping ) {
		if( key == null ) {
			return "" ;
		}

		Object value = get( key ) ;

		if( value == null ) {
			// With doErrorMapping, a missing key is treated as message text and matched against
			// the configured mappings; when nothing matches, the key is returned.
			if( doErrorMapping ) {
				value = getErrorMessageMapping( key ) ;

				if( value != null ) {
					return ( String ) value ;
                }
            }

			return key ;
        }

		return ( String ) value ;
	}

	public String getStringOrDefault( final String key, final String defaultValue ) {
		Object value = get( key ) ;

		if( value == null ) {
			return defaultValue ;
        }

		return ( String ) value ;
	}

	/**
	 *
	 * @param key Schluessel
	 * @return der Wert oder -1
	 */
	public Integer getInteger( final String key ) {
		Object value = get( key ) ;

		if( value == null ) {
			return new Integer( -1 ) ;
		}

		// Non-numeric text throws NumberFormatException; only a missing key yields -1.
		return new Integer( ( String ) value ) ;
	}

	/**
	 *
	 * @param key Schluessel
	 * @return der Wert oder -1
	 */
	public Double getDouble( final String key ) {
		Object value = get( key ) ;

		if( value == null ) {
			return new Double( -1 ) ;
		}

		return new Double( ( String ) value ) ;
	}

	/**
	 *
	 * @param key Schluessel
	 * @return der Wert oder false
	 */
	public Boolean getBoolean( final String key ) {
		Object value = get( key ) ;

		if( value == null ) {
			return new Boolean( false ) ;
		}

		// Only "true" in any letter case gives true; any other stored text gives false, as does a
		// missing key.
		return new Boolean( ( String ) value ) ;
	}

	/**
	 * Liefert den Wert zu einem <code>key</code> aus der internen Map.
	 *
	 * @param key Schluessel
	 * @return Translation
	 */
	private Object get( String key ) {
		if( ( internal_map == null ) || internal_map.isEmpty() ) {
			return null ;
		}

		// Keys are normalized by dropping all spaces, so " a b " looks up "ab"; callers must pass
		// a non-null key once the map has entries.
		key = key.trim() ;
		key = key.replace( " ", "" ) ;

		return internal_map.get( key ) ;
	}

	/**
	 *
	 * @param error error
	 * @return String
	 */
	public String getErrorMessageMapping( String error ) {
		if( error == null ) {
			return error ;
		}

		// Each mapping entry is a list of fragments in braces, such as "{timeout}{denied}", which
		// splits on the braces into "", "timeout", "", "denied"; the empty pieces are skipped.
		final String errorMappings = getString( "general.error.mapping" ) ;
		final String warningMappings = getString( "general.warning.mapping" ) ;
		final String infoMappings = getString( "general.info.mapping" ) ;

		if( errorMappings != null ) {
			final String errorMapping[] = errorMappings.split( "[\\{\\}]" ) ;

			for( int i = 0; i < errorMapping.length; i++ ) {
				if( errorMapping[i].length() == 0 ) {
					continue ;
                }

				// The first fragment contained in the error text wins, and its translation is
				// looked up under the fragment with spaces removed. Error mappings are checked
				// first, then warning mappings, then info mappings.
				if( error.contains( errorMapping[i] ) ) {
					return getString( errorMapping[i].replaceAll( " ", "" ) ) ;
                }
            }
        }

		if( warningMappings != null ) {
			final String warningMapping[] = warningMappings.split( "[\\{\\}]" ) ;

			for( int i = 0; i < warningMapping.length; i++ ) {
				if( warningMapping[i].length() == 0 ) {
					continue ;
                }

				if( error.contains( warningMapping[i] ) ) {
					return getString( warningMapping[i].replaceAll( " ", "" ) ) ;
                }
            }
        }

		if( infoMappings != null ) {
			final String infoMapping[] = infoMappings.split( "[\\{\\}]" ) ;

			for( int i = 0; i < infoMapping.length; i++ ) {
				if( infoMapping[i].length() == 0 ) {
					continue ;
                }

				if( error.contains( infoMapping[i] ) ) {
					return getString( infoMapping[i].replaceAll( " ", "" ) ) ;
                }
            }
        }

		// No fragment matched, so the text comes back unchanged.
		return error ;
    }
}
