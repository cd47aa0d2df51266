/*
 * Obtains an OAuth bearer token by signing a JWT client assertion with RSA keys named in the
 * configuration and posting it as a form to the token endpoint. The returned access token and its
 * expiry are cached in static fields shared by every caller and every configuration passed in.
 * obtainBearerToken is synchronized, so one thread at a time checks or refreshes the cache.
 * buildToken assembles and signs the JWT, reading both PEM key files again on every build.
 */
package com.lanbelor.uk.nhs.auth.request;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.uk.nhs.auth.configuration.NHSAuthTokenCfgImpl;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

public class NHSAuthTokenRequest
{

  /**
   * Cached access token; being static, one token serves whichever configuration object is passed
   * in.
   */
  private static String token;
  /**
   * expiresAt is assigned just before token, so it is non-null whenever token is.
   */
  private static LocalDateTime expiresAt;

  public static synchronized String obtainBearerToken(NHSAuthTokenCfgImpl nhsAuth, STL stl)
      throws IllegalArgumentException, JWTCreationException, Exception
  {
    if(token != null)
    {
      stl.debug("Checking if token has expirted");
      stl.debug("token expires at " + expiresAt.toString());
      // The cached token is reused while the current time is at or before expiresAt.
      boolean isExpired = LocalDateTime.now().isAfter(expiresAt);
      if(!isExpired)
      {
        stl.debug("Token still valid, returning");
        return token;
      }
    }

    // A fresh signed assertion is built for every refresh.
    String tok = buildToken(nhsAuth, stl);

    stl.addContent(STLLevel.TRACE, new STLContentString(tok, "NHS_TOKEN"));

    Map<String, String> httpHeaders = new HashMap<>();

    httpHeaders.put("Content-Type", "application/x-www-form-urlencoded");

    SusiHttpClient client = new SusiHttpClient(nhsAuth.getTokenEndpoint(), stl, "NHS_TOKEN", null, httpHeaders, true);

    String payload = String.join("&",
        "grant_type=" + nhsAuth.getGrantType(),
        "client_assertion_type=" + nhsAuth.getClientAssertionType(),
        "client_assertion=" + tok);

    // The payload is turned into bytes with the platform default charset.
    byte[] rsp = client.httpRq(SusiHttpClient.HttpMethod.POST, payload.getBytes());

    JSONObject jsonObject = null;
    try
    {
      // A missing access_token or expires_in raises JSONException, which is rethrown as SException
      // with HttpRequestFailed.
      jsonObject = new JSONObject(new String(rsp, Charset.defaultCharset()));
      String newToken = jsonObject.getString("access_token");
      // expires_in is read as a string. For example, 599 gives expiresAt = now + 539 seconds. A
      // non-numeric value throws NumberFormatException, which the catch below does not wrap.
      String expires_in = jsonObject.getString("expires_in");
      // renew one minute before the token actually expires
      expiresAt = LocalDateTime.now().plusSeconds(Long.parseLong(expires_in) - 60L);
      // The cache is updated only after the expiry has been computed, so any failure above leaves
      // the previous token and expiry in place.
      token = newToken;
    }
    catch(JSONException e)
    {
      throw new SException(SExceptionInfo.HttpRequestFailed, e.getMessage(), "NHSAuthTokenRequest.obtainBearerToken");
    }

    return token;

  }

  private static String buildToken(NHSAuthTokenCfgImpl nhsAuth, STL stl)
      throws IllegalArgumentException, JWTCreationException, Exception
  {
    JWTCreator.Builder jwt = JWT.create();

    stl.trace("Creating JWT header");

    // The header claims alg, typ and kid all come from the configuration.
    Map<String, Object> headerClaims = new HashMap<>();
    stl.debug("Setting 'alg' to " + nhsAuth.getJwtHeaderAlg());
    headerClaims.put("alg", nhsAuth.getJwtHeaderAlg());
    stl.debug("Setting 'typ' to " + nhsAuth.getJwtHeaderType());
    headerClaims.put("typ", nhsAuth.getJwtHeaderType());
    stl.debug("Setting 'kid' to " + nhsAuth.getJwtHeaderKID());
    headerClaims.put("kid", nhsAuth.getJwtHeaderKID());
    jwt.withHeader(headerClaims);

    stl.trace("Creating JWT payload");

    stl.debug("Setting 'iss' to " + nhsAuth.getApiKey());
    // Issuer and subject are both set to the API key.
    jwt.withIssuer(nhsAuth.getApiKey());
    stl.debug("Setting 'sub' to " + nhsAuth.getApiKey());
    jwt.withSubject(nhsAuth.getApiKey());
    stl.debug("Setting 'aud' to " + nhsAuth.getTokenEndpoint().url());
    // The audience is the URL of the same endpoint the assertion is posted to.
    jwt.withAudience(nhsAuth.getTokenEndpoint().url());
    stl.debug("Setting 'jti' to " + stl.contextID());
    // The JWT ID is the logging context ID, so its uniqueness depends on that ID.
    jwt.withJWTId(stl.contextID());
    // This is the assertion's own lifetime, separate from the access token's expires_in. With the
    // default of 299, exp is now + 299 seconds.
    Date exp = Date.from(Instant.now().plusSeconds(nhsAuth.getExpirationTime()));
    stl.debug("Setting 'exp' to " + exp.toInstant().toString());
    jwt.withExpiresAt(exp);

    stl.debug("signing JWT");

    // Signing uses RSA512 with both keys, each read from its file on this call.
    return jwt.sign(Algorithm.RSA512((RSAPublicKey) getPublicKey(nhsAuth.getPublicKey()),
        (RSAPrivateKey) getPrivateKey(nhsAuth.getPrivateKey())));
  }

  private static PrivateKey getPrivateKey(File privateKey)
      throws IOException, NoSuchAlgorithmException, InvalidKeySpecException
  {
    KeyFactory factory = KeyFactory.getInstance("RSA");

    // Try-with-resources closes both readers whether or not parsing succeeds.
    try (FileReader keyReader = new FileReader(privateKey);
        PemReader pemReader = new PemReader(keyReader))
    {

      // Only the first PEM block in the file is read, and its bytes must be a PKCS#8 encoded key.
      PemObject pemObject = pemReader.readPemObject();
      byte[] content = pemObject.getContent();
      PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(content);
      return (RSAPrivateKey) factory.generatePrivate(privKeySpec);
    }
  }

  private static PublicKey getPublicKey(File publicKey) throws Exception
  {
    KeyFactory factory = KeyFactory.getInstance("RSA");

    try (FileReader keyReader = new FileReader(publicKey);
        PemReader pemReader = new PemReader(keyReader))
    {

      PemObject pemObject = pemReader.readPemObject();
      byte[] content = pemObject.getContent();
      // The first PEM block must hold an X.509 SubjectPublicKeyInfo encoding.
      X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(content);
      return (RSAPublicKey) factory.generatePublic(pubKeySpec);
    }
  }

}
