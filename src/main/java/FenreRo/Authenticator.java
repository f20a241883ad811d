package FenreRo;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs in for a session with the user and password of the properties at the sign-in
 * service of the method (OnlineAuthentication, InternetFacingAuthentication): POST of the form
 * user=..&amp;password=.., answered by SignInResponse/Token and Expires. Gives the token, and as
 * its secret its expiry (epoch milliseconds); a refused sign-in fails with the service's fault.
 */
class Authenticator {
    String token;
    String tokenSecret;

    void authenticate(ExecuteRequest request, AttributeRecord properties, Object method) throws ParseException {
        HttpClientBase http = new HttpClientBase(request, properties);
        String form = "user=" + URLEncoder.encode(StringUtils.defaultIfEmpty(properties.get("user"), ""), StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(StringUtils.defaultIfEmpty(properties.get("password"), ""), StandardCharsets.UTF_8);
        http.setPostData(form.getBytes(StandardCharsets.UTF_8));
        http.setRequestMethod(1);
        http.setContentType("application/x-www-form-urlencoded");
        final Map<String, String> answer = new HashMap<String, String>();
        try {
            http.sendRequest(((OnlineAuthentication) method).signInUrl(properties.get(FieldNames.SERVER_URL)));
            // the text of each element by its local name
            new XmlHandler(null) {
                @Override
                protected int nextState(int state, String name) {
                    return 1;
                }

                @Override
                protected void endElement(int state, String name, String value) {
                    answer.put(name, value.trim());
                }
            }.parse(new ByteArrayInputStream(http.getResponseBody()));
        } catch (DataWindowException e) {
            throw new ParseException(e.getMessage(), e);
        } catch (DialectException e) {
            if (http.getStatus() < 400) {
                throw ExceptionWrapper.wrap(e);
            }
        }
        if (http.getStatus() >= 400 || StringUtils.isEmpty(answer.get("Token"))) {
            String message = StringUtils.defaultIfEmpty(answer.get("faultstring"), answer.get("Text"));
            throw new ParseException(StringUtils.defaultIfEmpty(answer.get("ErrorCode"), String.valueOf(http.getStatus())),
                    "The sign-in failed: " + StringUtils.defaultIfEmpty(message, http.getStatusLine()));
        }
        token = answer.get("Token");
        tokenSecret = String.valueOf(Instant.parse(answer.get("Expires")).toEpochMilli());
    }
}
