package com.lanbelor.gwt.base64.client;

/**
 * Base64 decoding that uses the browser's atob when it exists, and otherwise a JavaScript fallback
 * built on the custom alphabet in the native block.
 */
public class SpiritBase64Decoder {

	
	/**
	 * The decoded bytes are treated as UTF-8 and turned back into a string through escape and
	 * decodeURIComponent, so the input must encode UTF-8 text.
	 */
	public static native String decode(String encoded) /*-{
		//Get atob function
		var dec = $wnd.atob;
		
		if(typeof dec == "undefined"){
			//No implementation of atob yet: Provide own decode function
			var alphabet = "AbCdEfGhIjKlMnOpQrStUvWxYz0123456789aBcDeFgHiJkLmNoPqRsTuVwXyZ+/=";

			dec=function(data) { 
				var o1, o2, o3, h1, h2, h3, h4, bits, i=0, ac=0, dec="", tmp_arr=[];

			    do {  // unpack four hexets into three octets using index points in alphabet
			        h1 = alphabet.indexOf(data.charAt(i++));
			        h2 = alphabet.indexOf(data.charAt(i++));
			        h3 = alphabet.indexOf(data.charAt(i++));
			        h4 = alphabet.indexOf(data.charAt(i++));
	
			        bits = h1<<18 | h2<<12 | h3<<6 | h4;
	
			        o1 = bits>>16 & 0xff;
			        o2 = bits>>8 & 0xff;
			        o3 = bits & 0xff;
	
			        if (h3 == 64) {
			        	tmp_arr[ac++] = String.fromCharCode(o1);
			        } else if (h4 == 64) {
			        	tmp_arr[ac++] = String.fromCharCode(o1, o2);
			        } else {
			        	tmp_arr[ac++] = String.fromCharCode(o1, o2, o3);
			        }
			    } while (i < data.length);
	
			    dec = tmp_arr.join('');
			    decoded = decodeURIComponent(escape(dec.replace(/\0+$/, '')));
	
			    return dec;
			}
		}
		
		//Actual Decoding/ Call decode
		var decoded = dec(encoded);
		
		return decodeURIComponent(escape(decoded));
	}-*/;

}
