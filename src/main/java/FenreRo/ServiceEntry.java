/*
 * Builds an EntryBase from a name and session, with null between them.
 */
package FenreRo;

class ServiceEntry
  extends EntryBase
  implements ServiceItem
{
  public ServiceEntry(String name, DialectSession session)
  {
    super(name, null, session);
  }
}
