/*
 * Parses a USE statement: it expects the USE keyword, lets StatementParser read a prefix, and
 * takes the next token's text as the database name. It throws a syntax error with the stream
 * position unless the stream is then at its end.
 */
package FenreRo;

/**
 * Parses/represents USE statements.
 */
public class UseStatement extends ColumnSet {
  private String databaseName;  
  
  public UseStatement (TokenStream stream, BaseSqlDialect sqlDialect) throws Exception
  { 
    super(sqlDialect); 
    stream.expect("USE");
    StatementParser.parsePrefix(this, stream);
    
    databaseName = stream.nextToken().text;
    
    if (stream.isAtEnd() && databaseName != null) {
      // Parse succeeded
    } else {
       throw stream.syntaxError(MessageUtils.format("Syntax error near [{0}]", Integer.valueOf(stream.getPosition())));
    }  
  }
  
  /**
   * Used by clone, which fills the fields through copyFrom.
   */
  private UseStatement(BaseSqlDialect sqlDialect){
    super(sqlDialect);
  }
  
  @Override
  public void visit(StatementVisitor sv) throws Exception {}  
  public String getDatabaseName(){
    return databaseName;
  }

  @Override
  public Object clone() {
    UseStatement cs = new UseStatement(null); 
    cs.copyFrom(this);
    return cs;
  }

  @Override
  protected void copyFrom(ColumnSet from) { 
    super.copyFrom(from);
    databaseName = ((UseStatement)from).databaseName; 
  }
  
}
