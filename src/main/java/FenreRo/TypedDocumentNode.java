/*
 * A subclass that adds nothing: its constructor passes the metadata and both flags unchanged to
 * ResultDescriptor.
 */
package FenreRo;

class TypedDocumentNode
    extends ResultDescriptor
{

  public TypedDocumentNode (final JdbcDatabaseMetaData jdbcDatabaseMetaData, boolean batched,
      boolean appending)
  {
    super(jdbcDatabaseMetaData, batched, appending);
  }

}
