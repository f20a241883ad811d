package FenreRo;

/**
 * Abstract base class for evaluators which perform a fetch operation.
 *
 */
abstract class AbstractFetchCommand
{
  /**
   * Shared by every fetch command; taken once when the class loads.
   */
  protected static final StructValue DEFAULT_VALUE = StructValue.getDefault();

  protected final ColumnSet metadata;
  protected ColumnMapping[] parameters;
  
  protected QueryHolder command;
  /**
   * Fixed to FETCH for every subclass. It is final, so subclasses cannot change it.
   */
  protected final CommandType type = CommandType.FETCH;
  protected String entityName;
  protected String alias;
  protected ColumnFilter filter;
  protected String label;

  /**
   * Constructor for the base class.
   *
   * @param metadata   the column set metadata.
   * @param parameters the evaluator parameters.
   */
  protected AbstractFetchCommand(final ColumnSet metadata, final ColumnMapping[] parameters)
  {
    this.metadata = metadata;
    this.parameters = parameters;
  }

  public abstract void prepare();

  /**
   * Sets the command tree to the specified value.
   *
   * @param value the tree data.
   */
  public void setCommand(final QueryHolder value)
  {
    this.command = value;
  }

  /**
   * Sets the entity name for the columns which are allowed to be projected. If the name is
   * not specified, then all columns are projected.
   *
   * @param value the entity name.
   */
  public void setEntityName(final String value)
  {
    this.entityName = value;
  }

  /**
   * Sets the alias or dotted source name.
   *
   * @param value the alias name.
   */
  public void setAlias(final String value)
  {
    this.alias = value;
  }

  /**
   * Sets the column filter to the specified value.
   *
   * @param value the filter.
   */
  public void setFilter(ColumnFilter value)
  {
    this.filter = value;
  }

  /**
   * Sets the column set label to the specified value.
   *
   * @param value the label.
   */
  public void setLabel(final String value)
  {
    this.label = value;
  }

  protected ColumnSet createColumnSet()
  {
    // With no metadata the result is always empty, whatever the entity name.
    if (this.metadata == null) return new ColumnSet();

    ColumnSet result = new ColumnSet();
    // A null or empty entity name projects every metadata column. A name that matches no table
    // gives an empty set, not all columns.
    if (this.entityName != null && this.entityName.length() > 0)
    {
      TableColumns table = this.metadata.getTable(this.entityName);
      if (table != null)
      {
        result.add(table.table, table.columns);
      }
    }
    else
    {
      // Columns go into a new ColumnSet, so the result is a separate set from the metadata.
      result.columns.addAll(this.metadata.columns);
    }

    return result;
  }
  
  /**
   * Executes the command.
   *
   */
  public abstract ResultTable execute() throws Exception;
}
