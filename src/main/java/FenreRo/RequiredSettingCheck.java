/*
 * Checks that a required setting is present. The constructor turns the element's attributes into
 * item, attr, code and description settings, rejecting unknown keys and requiring item or attr.
 * validate wraps checkSetting in the context's start, error and end callbacks. checkSetting finds
 * a record and an optional setting name, and throws SettingException when either is missing or
 * empty.
 */
package FenreRo;

import java.util.Enumeration;

/**
 * Checks that the setting named by the 'item' or 'attr' attribute has a value.
 * If it has none, an exception is thrown with the configured code and message.
 */
public class RequiredSettingCheck
  implements Validatable
{
  static final KeywordList validateKeywords = new KeywordList( "validate", "rsb:validate", "api:validate", "arc:validate", "assert" );

  private String label = null;

  protected SettingValue itemSetting = null;
  protected SettingValue attrSetting = null;
  protected SettingValue codeSetting = null;
  protected SettingValue descSetting = null;

  protected ConfigElement context;

  public RequiredSettingCheck( ConfigElement context )
    throws SettingException
  {
    this.context = context;

    // The resolved label serves as the default error code and appears in constructor error
    // messages.
    label = validateKeywords.resolve( context );

    Enumeration enumeration = this.context.attributes.elements();
    while( enumeration.hasMoreElements() )
    {
      ConfigAttribute attr = (ConfigAttribute)enumeration.nextElement();

      String key   = attr.getName();
      String value = attr.getValue();

      String lcKey = key.toLowerCase();

      // Keys match case-insensitively; attr, desc and mes match by prefix, so "attribute" or
      // "message" also match. A later matching attribute replaces an earlier one.
      if( lcKey.equals( "item" ) )
        itemSetting = new SettingValue( value, this.context );
      else if( lcKey.startsWith( "attr" ) )
        attrSetting = new SettingValue( value, this.context );
      else if( lcKey.equals( "code" ) )
        codeSetting = new SettingValue( value, this.context );
      else if( lcKey.startsWith( "desc" ) ||
               lcKey.startsWith( "mes" ) )
        descSetting = new SettingValue( value, this.context );
      else
        throw new SettingException( getLabel(), "Unknown attribute " + lcKey + ".", this.context );
    }

    if( ( attrSetting == null ) && ( itemSetting == null ) )
      throw new SettingException( getLabel(), "Attribute 'item' or 'attr' must be specified for " + getLabel() + ".", this.context );
  }
  @Override
  public void validate( ValidationContext vc )
    throws ParseException
  {
    vc.enterScope( context.name );
    vc.onStart( this );
    try
    {
      checkSetting( this, vc );
    }
    catch( ParseException x )
    {
      vc.onError( this, x );
      throw x;
    }
    finally
    {
      vc.onEnd( this );
    }
  }
  static public void checkSetting( RequiredSettingCheck rsc, ValidationContext vc )
    throws ParseException
  {
    boolean valid = true;

    String setting = "";
    String entity = "";

    DataRow row = null;

    if( rsc.itemSetting != null )
    {
      entity = rsc.itemSetting.evaluate( vc );
      row = vc.getRecord( entity );
    }

    if( rsc.attrSetting != null )
    {
      setting = rsc.attrSetting.evaluate(vc);

      // Given "user.name", entity is "user", the row comes from getRecord("user"), and setting
      // becomes "name". Without a dot, the row comes from item, or from the current record when
      // item is absent.
      int pos = setting.indexOf( '.' );
      if( pos >= 0 )
      {
        entity = setting.substring( 0, pos );
        row = vc.getRecord( entity );
        setting = setting.substring( pos + 1 );
      }
      else if( rsc.itemSetting == null )
        row = vc.getCurrentRecord();
    }

    if( valid && (row == null) )
      valid = false;

    // When only item is given, setting stays empty and only the row's existence is checked.
    if( valid && (!XmlText.isEmpty( setting )) )
    {
      if( valid && (row.getCount( setting ) <= 0) )
        valid = false;

      if( valid )
        valid = (!XmlText.isEmpty( row.getValue( setting ) ));
    }

    if( !valid )
    {
      // The code defaults to the label. The default message names the setting, or the entity when
      // no setting name exists. A description setting replaces the whole message.
      String code = rsc.getLabel();
      if( rsc.codeSetting != null )
        code = rsc.codeSetting.evaluate(vc);

      String message = "The ";

      if( XmlText.isEmpty( setting ) )
        message += entity;
      else
        message += setting;

      message += " setting is required.";

      if( rsc.descSetting != null )
        message = rsc.descSetting.evaluate(vc);

      throw new SettingException( code, message, rsc.context );
    }
  }
  public String getLabel()
  {
    return label;
  }
}
