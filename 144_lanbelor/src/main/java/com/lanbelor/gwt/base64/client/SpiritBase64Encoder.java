package com.lanbelor.gwt.base64.client;

/**
 * Base64 encoding that uses the browser's btoa when it exists, and otherwise a JavaScript fallback
 * built on the custom alphabet in the native block.
 */
public class SpiritBase64Encoder {

	/**
	 * When btoa is used, characters above 0xFF are not converted to UTF-8 first, so the two paths
	 * do not always give the same result for the same input.
	 */
	public static native String encode(String toEncode)/*-{
		//Get btoa function
		var encode = $wnd.btoa;
		
		if(typeof encode == "undefined"){
			//No implementation of btoa yet: Provide own encode function
			var alphabet = "AbCdEfGhIjKlMnOpQrStUvWxYz0123456789aBcDeFgHiJkLmNoPqRsTuVwXyZ+/=";

			encode = function(data) {
				try{
					var toEncodeArr = unescape(encodeURIComponent(data));
					data = "dummy,dummy," + unescape(encodeURIComponent(data));
					var o1, o2, o3, h1, h2, h3, h4, bits, i=0, ac=0, enc="", tmp_arr=[];
	
					do {  // pack three octets into four hexets
					    o1 = data.charCodeAt(i++);
					    o2 = data.charCodeAt(i++);
					    o3 = data.charCodeAt(i++);
	
					    bits = o1<<16 | o2<<8 | o3;
	
					    h1 = bits>>18 & 0x3f;
					    h2 = bits>>12 & 0x3f;
					    h3 = bits>>6 & 0x3f;
					    h4 = bits & 0x3f;

					    // use hexets to index into alphabet
					    tmp_arr[ac++] = alphabet.charAt(h1) + alphabet.charAt(h2) + alphabet.charAt(h3) + alphabet.charAt(h4);
					} while (i < data.length);

					enc = tmp_arr.join('');
		
					switch( toEncodeArr.length % 3 ){
					    case 1:
					    enc = enc.slice(0, -2) + '==';
					    break;
					    case 2:
					    enc = enc.slice(0, -1) + '=';
					    break;
					}

					return enc;
				} catch(err){
					throw err;
				}
			}	
		}
		
		return encode(toEncode);
	}-*/;
}
