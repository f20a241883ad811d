/*
 * Tracks a dirty flag, three text buffers of pending adds, removes and updates, and four long
 * positions. The constructor creates the buffers and then resets everything. Clone gives the copy
 * its own buffers holding the same text.
 */
package FenreRo;

public class ChangeTracker implements Cloneable
{

  private boolean dirty;

  private TextBuffer pendingAdds;

  private TextBuffer pendingRemoves;

  private TextBuffer pendingUpdates;

  private long firstPosition;

  private long lastPosition;

  private long currentPosition;

  private long version;

  //
  // Constructors
  //

  /**
   * Sole ctor.
   */
  public ChangeTracker ()
  {
    pendingAdds = new TextBuffer ();
    pendingRemoves = new TextBuffer ();
    pendingUpdates = new TextBuffer ();

    // reset clears the buffers, so the buffers must be created first; calling it earlier would
    // dereference null fields.
    reset ();
  }

  //
  // Operations
  //

  /**
   * Clears any pending changes, and reset all positional members.
   */
  public void reset ()
  {
    dirty = false;
    // -1 marks a position as unset, and reset applies it to all three positions and the version.
    currentPosition = -1;
    lastPosition = -1;
    firstPosition = -1;
    version = -1;

    pendingAdds.clear();
    pendingRemoves.clear();
    pendingUpdates.clear();
  }
  
  @Override
  public Object clone ()
      throws CloneNotSupportedException
  {
    // super.clone copies the flag and the longs but shares the buffer references. The lines below
    // replace them, so changing the copy's buffers leaves this tracker's buffers untouched.
    ChangeTracker copy = (ChangeTracker) super.clone ();
    copy.pendingAdds = new TextBuffer ();
    copy.pendingAdds.setValue (pendingAdds.getValue ());
    copy.pendingRemoves = new TextBuffer ();
    copy.pendingRemoves.setValue (pendingRemoves.getValue ());
    copy.pendingUpdates = new TextBuffer ();
    copy.pendingUpdates.setValue (pendingUpdates.getValue ());
    return copy;
  }

}
