package FenreRo;

/**
 * Parses/represents USE statements.
 */
public class UseStatement extends ColumnSet {
  private String databaseName;  
  
  public UseStatement (TokenStream pe, BaseSqlDialect sqlDialect) throws Exception
  { 
    super(sqlDialect); 
    pe.expect("USE");
    StatementParser.parsePrefix(this, pe);
    
    databaseName = pe.nextToken().text;
    
    if (pe.isAtEnd() && databaseName != null) {
      // Parse succeeded
    } else {
       throw pe.syntaxError(MessageUtils.format("Syntax error near [{0}]", Integer.valueOf(pe.getPosition())));
    }  
  }
  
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
