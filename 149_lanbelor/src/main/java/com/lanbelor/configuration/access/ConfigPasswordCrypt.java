/*
 * Turns a password into a marked encrypted string and back. encrypt puts a random printable
 * character after each character, encrypts the doubled text with Blowfish, and prefixes the Base64
 * form of the cipher bytes with {spirit}. decrypt strips the marker, decodes, decrypts and keeps
 * every other character. Null, empty and unmarked text pass through unchanged, so calling encrypt
 * twice does not encrypt twice.
 */
package com.lanbelor.configuration.access;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xerces.impl.dv.util.Base64;

public class ConfigPasswordCrypt
{
  private final Random generator = new Random( System.currentTimeMillis() ); 

  public String encrypt( String plain )
          throws Exception
  {
    if ( plain == null || plain.length() == 0 ) 
      return plain;
    
    if ( plain.startsWith("{spirit}") ) 
      return plain;
    
    return "{spirit}"+encryptBlowfish( extend(plain) );
  }
  
  private char[] extend( String s )
  {
    char[] characters = s.toCharArray(); 
    char[] extended = new char[characters.length*2];
    for ( int i = 0; i < characters.length; i++ )
    {
      extended[i*2] = characters[i];
      extended[i*2+1] = (char)getRandom();
    }
    
    return extended;
  }
  
  /**
   * nextInt(93)+33 yields 33 to 125, so each filler is a printable ASCII character.
   */
  private int getRandom()
  {
    return generator.nextInt(93)+33;  
  }
  
  /* Decryption */
  
  public String decrypt( String encrypted )
          throws Exception
  {
    if ( encrypted == null || encrypted.length() == 0 ) 
      return encrypted;
    
    if ( encrypted.startsWith("{spirit}") ) 
    {
      // 8 is the length of the marker.
      encrypted = encrypted.substring( 8, encrypted.length() );
      // ISO-8859-1 maps each byte to one char and back, so the cipher bytes survive the trip
      // through a String.
      encrypted = new String( Base64.decode( encrypted ), "ISO-8859-1" );
      encrypted = decryptBlowfish( encrypted.toCharArray() );
      
      return new String( reduce( encrypted ) );
    }
    return encrypted;
  }
  
  private char[] reduce( String s )
  {
    char[] encrypted_chars = s.toCharArray(); 
    // The length halves because filler sits at odd indexes and only even indexes are kept; "aXbY"
    // gives "ab".
    char[] characters = new char[s.length()/2];
    for ( int i = 0; i < characters.length; i++ )
    {
      characters[i] = encrypted_chars[i*2];
    }
    
    return characters;
  }
  
  
  /* Blowfish encryption */
  
  private String encryptBlowfish( char[] to_encrypt ) throws Exception
  {
    SecretKeySpec key = new SecretKeySpec( ("<CONFIG_CRYPT_KEY>").getBytes("UTF-8"), "Blowfish");
    Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
    
    cipher.init(Cipher.ENCRYPT_MODE, key);
    byte[] ciphertext = cipher.doFinal( new String(to_encrypt).getBytes("UTF-8") );
    
    return Base64.encode( (new String(ciphertext, "ISO-8859-1")).getBytes("ISO-8859-1") );
  }
  
  /* Blowfish Decryption */
  
  private String decryptBlowfish( char[] to_decrypt ) throws Exception 
  {
    SecretKeySpec key = new SecretKeySpec( ("<CONFIG_CRYPT_KEY>").getBytes("UTF-8"), "Blowfish");
    Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
    
    cipher.init(Cipher.DECRYPT_MODE, key);
    byte[] decryptedText = cipher.doFinal( new String(to_decrypt).getBytes("ISO-8859-1") );
    
    return new String( decryptedText, "UTF-8" );
  }
}
