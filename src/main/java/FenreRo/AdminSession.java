/*
 * Session created with type "admin" whose isPermitted is true only when an AlwaysYesRule built
 * from its context answers Decision.YES; setPriority and onMessage do nothing, and clone returns
 * createSession's new ChildSession built from the same context and this session.
 */
package FenreRo;

final class AdminSession
  extends SessionBase
{
  private final AccessRule permissions;
  
  public AdminSession(String name)
  {
    super("admin", name);
    this.permissions = new AlwaysYesRule(getContext());
  }
  
  @Override
  public void setPriority(int priority) {}
  
  @Override
  public void onMessage(SessionRequest message) {}
  
  @Override
  public boolean isPermitted(SessionRequest request)
    throws Exception
  {
    return this.permissions.check(request) == Decision.YES;
  }
  
  @Override
  public SessionBase createSession()
  {
    return new ChildSession(getContext(), this);
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return createSession();
  }
}
