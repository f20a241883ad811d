/*
 * Sends an update for one record. It initializes from the request, checks the session, then copies
 * the target entity, record id and attributes into the request properties and executes the
 * request.
 */
package FenreRo;

public class UpdateRequestBuilder extends BaseFetchLoader implements RowSet
{

  @Override
  public String getServerVersion ()
  {
    return "";
  }

  @Override
  public void persistSession (final LoadRequest request)
      throws ParseException
  {
    this.initialize(request);

    checkSession();
    this.setSetting("UpdateRequest","update");

    try
    {
      this.requestProperties.set(Keys.TARGET_ENTITY,
          request.getProperty(Keys.TARGET_ENTITY));
      this.requestProperties.set(Keys.RECORD_ID,
          request.getProperty(Keys.RECORD_ID));
      this.requestProperties.set(Keys.ATTRIBUTES,
          request.getProperty(Keys.ATTRIBUTES));
      request.execute (RowSetFactory.getDefault(),
          this.requestProperties);
    }
    catch (ParseException e)
    {
      // A ParseException from setting properties or executing goes through translateException
      // rather than propagating unchanged.
      this.translateException(e);
    }
  }

}
