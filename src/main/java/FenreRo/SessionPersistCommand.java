/*
 * Runs the session operation for a load request and writes the returned session values into one
 * output row under _persist_ keys. For online or internet-facing deployments it first
 * authenticates and stores the resulting token and token secret in requestProperties, which the
 * session operation then receives. Unless it was built with the restore flag, it also copies the
 * assertion id, proof token and security data into requestProperties.
 */
package FenreRo;

/**
 * 
 * SessionPersistCommand persists the session into its load request.
 *
 */
public class SessionPersistCommand extends BaseFetchLoader implements RowSet {

  /**
   * When set, the session values are not copied into the request properties.
   */
  boolean sessionRestore = false;

  /**
   * Constructor, takes the restore flag.
   * 
   * @param value
   */
  public SessionPersistCommand(boolean value) {
    sessionRestore = value;
  }
  
  @Override
  public String getServerVersion(){
    return null;
  }

  /**
   * Persist the session.
   * 
   * @param request
   * @throws ParseException
   */
  @Override
  public void persistSession(LoadRequest request) throws ParseException {
    // Called first, before any of the inherited request, connection or deployment fields below are
    // read.
    initialize(request);

    // authenticate for online and internet-facing deployments
    if (this.deploymentType.equals(DeploymentType.VERSION_ONLINE) || this.internetFacing) {
      Authenticator authenticator = new Authenticator();
      // The connection's token goes into requestProperties before authenticate receives them, and
      // it is replaced by the authenticator's token once authentication ends.
      requestProperties.put(Keys.AUTH_TOKEN, 
          connection.getProperty(Keys.AUTH_TOKEN));

      // Online takes precedence when a deployment is both online and internet-facing.
      if (this.deploymentType.equals(DeploymentType.VERSION_ONLINE)) {
        authenticator.authenticate(this.request, requestProperties, new OnlineAuthentication());
      } else if (this.internetFacing) {
        authenticator.authenticate(this.request, requestProperties, 
            new InternetFacingAuthentication());
      }

      requestProperties.put(Keys.AUTH_TOKEN, authenticator.token);
      requestProperties.put(Keys.AUTH_TOKEN_SECRET, authenticator.tokenSecret);
    }

    SessionResponse sessionResponse = new SessionResponse();
    this.request.execute(queryBuilder.sessionOperation(), 
        requestProperties, sessionResponse);

    PropertyBag data = request.getOutputRow();
    data.setActive(false);

    // put session data into the request properties
    if (!sessionRestore) {
      // Each value is copied only when it is non-empty, so an empty response value never
      // overwrites an existing entry.
      if (!StringUtil.isEmpty(sessionResponse.properties.get(Keys.SESSION_ASSERTION_ID))) {
        requestProperties.put(Keys.SESSION_ASSERTION_ID, 
            sessionResponse.properties.get(Keys.SESSION_ASSERTION_ID));
      }
      if (!StringUtil.isEmpty(sessionResponse.properties.get(Keys.SESSION_PROOF_TOKEN))) {
        requestProperties.put(Keys.SESSION_PROOF_TOKEN, 
            sessionResponse.properties.get(Keys.SESSION_PROOF_TOKEN));
      }
      if (!StringUtil.isEmpty(sessionResponse.properties.get(Keys.SESSION_SECURITY_DATA))) {
        requestProperties.put(Keys.SESSION_SECURITY_DATA, 
            sessionResponse.properties.get(Keys.SESSION_SECURITY_DATA));
      }
    }

    // Security data is stored even when it is empty or missing, unlike the other persisted values,
    // which are added only when they are non-empty.
    data.put("_persist_sessionsecuritydata", sessionResponse.properties
        .get(Keys.SESSION_SECURITY_DATA));

    if (!StringUtil.isEmpty(sessionResponse.properties.get(Keys.SESSION_EXPIRED_TIME))) {
      data.put("_persist_sessionexpiredtime", sessionResponse.properties
          .get(Keys.SESSION_EXPIRED_TIME));
    }

    if (!StringUtil.isEmpty(sessionResponse.properties.get(Keys.SESSION_ASSERTION_ID))) {
      data.put("_persist_sessionassertionid", sessionResponse.properties
          .get(Keys.SESSION_ASSERTION_ID));
    }

    if (!StringUtil.isEmpty(sessionResponse.properties.get(Keys.SESSION_PROOF_TOKEN))) {
      data.put("_persist_sessionprooftoken", sessionResponse.properties
          .get(Keys.SESSION_PROOF_TOKEN));
    }

    if (!StringUtil.isEmpty(sessionResponse.properties.get(Keys.SESSION_CRM_TICKET))) {
      data.put("_persist_sessioncrmticket", sessionResponse.properties
          .get(Keys.SESSION_CRM_TICKET));
    }

    // Closes the single output row that holds the persisted session values.
    request.endRow();
  }
}
