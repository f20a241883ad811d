/*
 * Parses a SOAP RetrieveMultiple response into rows using a state machine: nextState maps each
 * element name to a numeric state based on its parent's state, and startElement and endElement act
 * on those state ids. The text of each Attributes key/value pair gathers in the shared scratch
 * record currentEntity until the pair closes. Then flushEntity turns it into one or more columns
 * of resultSet, chosen by the value's type, and clears the record. Closing an Entity or the
 * RetrieveMultipleResult element calls finishRecord, which passes resultSet to addRow and starts a
 * fresh one for the next row.
 */
package FenreRo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** Parser class for SOAP RetrieveMultiple web method. */

class RetrieveMultipleParser extends XmlStateParser
{
  /**
   * Columns collected for the row being built; finishRecord replaces it with a new instance after
   * each addRow.
   */
  private EntityResultSet resultSet = null;
  /**
   * Scratch record shared by every handler; it holds the pieces of one attribute pair until
   * flushEntity clears it, plus record-level fields such as entityLogicalName.
   */
  private EntityRecord currentEntity = null;

  /**
   * Scratch entry for one pair inside a nested entity; it is appended to
   * currentEntity.attributeList and then replaced when that nested pair closes (state 37).
   */
  private AttributeEntry currentAttribute = new AttributeEntry();
  /**
   * Copies of each flushed attribute record, keyed by attribute key, so a repeated key replaces
   * the earlier copy; the table is emptied whenever a row is finished.
   */
  private Hashtable savedEntities = new Hashtable<>();

  public RetrieveMultipleParser( XmlReader reader )
  {
    super( reader );

    resultSet = new EntityResultSet();
    currentEntity = new EntityRecord();

    savedEntities = new Hashtable<>();
  }

  @Override
  protected void startElement( int elementId, String element )
  {
    // The type attribute has to be read when the element opens, because flushEntity picks its
    // branch from valueType and aliasValueType.
    if( elementId == 21 )        // KeyValuePairOfstringanyType/value
      currentEntity.valueType = getTypeAttribute();

    else if( elementId == 30 )   // value/Value
      currentEntity.aliasValueType = getTypeAttribute();
  }

  @Override
  protected void endElement( int elementId, String element, String text )
  {
    // Most branches store this normalized text; PagingCookie reads the raw buffer instead.
    String value = StringUtil.normalize( text );

    switch( elementId )
    {
      // The end of RetrieveMultipleResult also emits a row, so MoreRecords and PagingCookie, which
      // are stored on the fresh resultSet after the last Entity, reach addRow as a row of their
      // own.
      case 4:
        finishRecord();
        break;


      case 7:   // MoreRecords
        resultSet.moreRecords = value;
        break;

      case 8:   // PagingCookie
        // Reads the base parser's buffer rather than the text argument, then repairs one escape
        // sequence, normalizes and decodes it, in that order.
        value = buffer.toString();
        value = unescapeEntities( value );
        resultSet.pagingCookie = StringUtil.normalize( value );
        resultSet.pagingCookie = StringUtil.decode( resultSet.pagingCookie );
        break;

      // Closing an Entity turns its collected columns into a row; entityLogicalName is taken from
      // currentEntity at this point, so it survives only if it was set after the entity's last
      // flushEntity, which clears it.
      case 11:
        finishRecord();
        break;

      case 16:  // Entity/LogicalName
        currentEntity.entityLogicalName = value;
        break;

      // Closing an Attributes pair converts the scratch record into columns and resets it for the
      // next pair.
      case 18:
        flushEntity();
        break;

      // Key and text come from states 22 and 23, whose end tags close before this pair's end tag.
      case 19:  // FormattedValues/KeyValuePairOfstringstring
        resultSet.addFormattedValue( currentEntity.formattedKey, currentEntity.formattedText );
        break;

      case 20:  // Attributes key
        currentEntity.attributeKey = value;
        break;

      case 21:  // Attributes value
        // Stored as a fallback: flushEntity's default branch uses it only when no value/Value text
        // set resolvedValue.
        currentEntity.rawValue = value;
        break;

      case 22:  // FormattedValues key
        currentEntity.formattedKey = value;
        break;

      case 23:  // FormattedValues value
        currentEntity.formattedText = value;
        break;

      case 25:  // value/AttributeLogicalName
        currentEntity.aliasAttributeName = value;
        break;

      case 26:  // value/EntityLogicalName
        currentEntity.aliasEntityName = value;
        break;

      case 27:  // value/Id
        currentEntity.referenceId = value;
        break;

      case 28:  // value/LogicalName
        currentEntity.referenceLogicalName = value;
        break;

      case 29:  // value/Name
        currentEntity.referenceName = value;
        break;

      case 30:  // value/Value
        currentEntity.text = value;
        break;

      case 32:  // value/Value/Id
        currentEntity.aliasId = value;
        break;

      case 33:  // value/Value/LogicalName
        currentEntity.aliasLogicalName = value;
        break;

      case 34:  // value/Value/Name
        currentEntity.aliasName = value;
        break;

      case 35:  // value/Value/Value
        currentEntity.aliasValue = value;
        break;

      case 37:  // nested KeyValuePairOfstringanyType
        // Adds the finished nested pair to the current nested entity's list, and starts a new
        // entry so the stored one is not overwritten.
        currentEntity.attributeList.add( currentAttribute );
        currentAttribute = new AttributeEntry();
        break;

      case 38:  // nested key
        currentEntity.fieldName = value;
        currentAttribute.key = value;  // use same as above
        break;

      case 39:  // nested value
        // Child elements close before their parent, so a value already set from nested value/Value
        // (state 50) is kept, and the parent's own text is used only when there was none.
        if( StringUtil.isEmpty(currentAttribute.value) )
          currentAttribute.value = value;
        break;

      case 40:  // nested value/Id
        currentAttribute.id = value;
        break;

      case 41:  // nested value/Name
        currentAttribute.displayName = value;
        break;

      case 42:  // nested value/LogicalName
        currentAttribute.logicalName = value;
        break;

      case 44:  // OptionSetValue/Value
        // Builds a semicolon-separated list, for example values 1 then 2 give "1;2".
        currentEntity.valueList += ( StringUtil.isEmpty( currentEntity.valueList ) ? value : ";" + value );
        break;

      case 45:  // nested Entity/Id
        // Files the attributes collected since the previous nested Id under "attributeKey:id",
        // then gives currentEntity a fresh list so the stored list is not changed by later pairs
        // or by clear().
        currentEntity.nestedEntities.put( currentEntity.attributeKey + ":" + value, currentEntity.attributeList);
        currentEntity.attributeList = new ArrayList<>();
        break;

      case 50:  // nested value/Value
        currentAttribute.value = value;
        break;

    }
  }

  @Override
  protected int nextState( int currentState, String element )
  {
    // 255 is returned for any element not expected under the current state, including every child
    // of states that have no case here, such as 6, 9, 10, 13, 15 and 17.
    int nextState = 255;

    switch( currentState )
    {
      case 0:   // START
        if( StringUtil.equalsIgnoreCase( element, "Envelope" ) )
        {
          nextState = 1;
        }
        break;

      case 1:   // Envelope
        if( StringUtil.equalsIgnoreCase( element, "Body" ) )
        {
          nextState = 2;
        }
        break;

      case 2:   // Body
        if( StringUtil.equalsIgnoreCase( element, "RetrieveMultipleResponse" ) )
        {
          nextState = 3;
        }
        break;

      case 3:   // RetrieveMultipleResponse
        if( StringUtil.equalsIgnoreCase( element, "RetrieveMultipleResult" ) )
        {
          nextState = 4;
        }
        break;

      // State ids double as element ids in startElement and endElement, so changing a number here
      // means changing the matching case there.
      case 4:   // RetrieveMultipleResult
        if( StringUtil.equalsIgnoreCase( element, "Entities" ) )
        {
          nextState = 5;
        }
        else if( StringUtil.equalsIgnoreCase( element, "EntityName" ) )
        {
          nextState = 6;
        }
        else if( StringUtil.equalsIgnoreCase( element, "MoreRecords" ) )
        {
          nextState = 7;
        }
        else if( StringUtil.equalsIgnoreCase( element, "PagingCookie" ) )
        {
          nextState = 8;
        }
        else if( StringUtil.equalsIgnoreCase( element, "TotalRecordCount" ) )
        {
          nextState = 9;
        }
        else if( StringUtil.equalsIgnoreCase( element, "TotalRecordCountLimitExceeded" ) )
        {
          nextState = 10;
        }
        break;

      case 5:   // Entities
        if( StringUtil.equalsIgnoreCase( element, "Entity" ) )
        {
          nextState = 11;
        }
        break;

      case 11:  // Entity
        if( StringUtil.equalsIgnoreCase( element, "Attributes" ) )
        {
          nextState = 12;
        }
        else if( StringUtil.equalsIgnoreCase( element, "EntityState" ) )
        {
          nextState = 13;
        }
        else if( StringUtil.equalsIgnoreCase( element, "FormattedValues" ) )
        {
          nextState = 14;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Id" ) )
        {
          nextState = 15;
        }
        else if( StringUtil.equalsIgnoreCase( element, "LogicalName" ) )
        {
          nextState = 16;
        }
        else if( StringUtil.equalsIgnoreCase( element, "RelatedEntities" ) )
        {
          nextState = 17;
        }
        break;

      case 12:  // Attributes
        if( StringUtil.equalsIgnoreCase( element, "KeyValuePairOfstringanyType" ) )
        {
          nextState = 18;
        }
        break;

      case 14:  // FormattedValues
        if( StringUtil.equalsIgnoreCase( element, "KeyValuePairOfstringstring" ) )
        {
          nextState = 19;
        }
        break;

      case 18:  // KeyValuePairOfstringanyType
        if( StringUtil.equalsIgnoreCase( element, "key" ) )
        {
          nextState = 20;
        }
        else if( StringUtil.equalsIgnoreCase( element, "value" ) )
        {
          nextState = 21;
        }
        break;

      case 19:  // KeyValuePairOfstringstring
        if( StringUtil.equalsIgnoreCase( element, "key" ) )
        {
          nextState = 22;
        }
        else if( StringUtil.equalsIgnoreCase( element, "value" ) )
        {
          nextState = 23;
        }
        break;

      // A typed attribute value: scalar types fill state 30 (Value), references fill 27 to 29,
      // aliased values fill 25, 26 and 30, and collections descend through 24 into nested
      // entities.
      case 21:  // value
        if( StringUtil.equalsIgnoreCase( element, "AttributeLogicalName" ) )
        {
          nextState = 25;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Entities" ) )
        {
          nextState = 24;
        }
        else if( StringUtil.equalsIgnoreCase( element, "EntityLogicalName" ) )
        {
          nextState = 26;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Id" ) )
        {
          nextState = 27;
        }
        else if( StringUtil.equalsIgnoreCase( element, "LogicalName" ) )
        {
          nextState = 28;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Name" ) )
        {
          nextState = 29;
        }
        else if( StringUtil.equalsIgnoreCase( element, "OptionSetValue" ) )
        {
          nextState = 43;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Value" ) )
        {
          nextState = 30;
        }
        break;

      case 24:  // value/Entities
        if( StringUtil.equalsIgnoreCase( element, "Entity" ) )
        {
          nextState = 31;
        }
        break;

      // Inner Value of an aliased value; its children carry the aliased reference or scalar.
      case 30:  // value/Value
        if( StringUtil.equalsIgnoreCase( element, "Id" ) )
        {
          nextState = 32;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Name" ) )
        {
          nextState = 34;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Value" ) )
        {
          nextState = 35;
        }
        else if( StringUtil.equalsIgnoreCase( element, "LogicalName" ) )
        {
          nextState = 33;
        }
        break;

      case 31:  // nested Entity
        if( StringUtil.equalsIgnoreCase( element, "Attributes" ) )
        {
          nextState = 36;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Id" ) )
        {
          nextState = 45;
        }
        break;

      case 36:  // nested Attributes
        if( StringUtil.equalsIgnoreCase( element, "KeyValuePairOfstringanyType" ) )
        {
          nextState = 37;
        }
        break;

      case 37:  // nested KeyValuePairOfstringanyType
        if( StringUtil.equalsIgnoreCase( element, "key" ) )
        {
          nextState = 38;
        }
        else if( StringUtil.equalsIgnoreCase( element, "value" ) )
        {
          nextState = 39;
        }
        break;

      case 39:  // nested value
        if( StringUtil.equalsIgnoreCase( element, "Id" ) )
        {
          nextState = 40;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Name" ) )
        {
          nextState = 41;
        }
        else if( StringUtil.equalsIgnoreCase( element, "LogicalName" ) )
        {
          nextState = 42;
        }
        else if( StringUtil.equalsIgnoreCase( element, "Value" ) )
        {
          nextState = 50;
        }
        break;

      case 43:  // OptionSetValue
        if( StringUtil.equalsIgnoreCase( element, "Value" ) )
        {
          nextState = 44;
        }
        break;

      default:
        break;
    }

    return nextState;
  }

  /**
   * Only the exact sequence "&amp;;&lt" is rewritten; any other text is returned unchanged.
   */
  private String unescapeEntities( String value )
  {
    if( value.contains( "&amp;;&lt" ) )
      value = StringUtil.replace( value, "&amp;;&lt", "&gt;&lt" );

    return value;
  }

  private void flushEntity()
  {
    // For money, option set and similar types, the scalar sits in value/Value (text); aliased
    // values keep their text for their own branch.
    if( !StringUtil.isEmpty( currentEntity.text ) && !( StringUtil.equalsIgnoreCase( currentEntity.valueType, "aliasedvalue" ) ) )
      currentEntity.resolvedValue = currentEntity.text;

    if( ( StringUtil.equalsIgnoreCase( currentEntity.valueType, "money" ) ) || ( StringUtil.equalsIgnoreCase( currentEntity.valueType, "optionsetvalue" ) ) )
    {
      resultSet.addValue( currentEntity.attributeKey, currentEntity.resolvedValue, currentEntity.valueType );
    }
    else if( StringUtil.equalsIgnoreCase( currentEntity.valueType, "entityreference" ) )
    {
      // An entity reference becomes three columns, for example key "ownerid" gives ownerid_id,
      // ownerid_name and ownerid_logicalname.
      resultSet.addValue( currentEntity.attributeKey + "_id", currentEntity.referenceId, currentEntity.valueType );
      resultSet.addValue( currentEntity.attributeKey + "_name", currentEntity.referenceName, currentEntity.valueType );
      resultSet.addValue( currentEntity.attributeKey + "_logicalname", currentEntity.referenceLogicalName, currentEntity.valueType );
    }
    else if( StringUtil.equalsIgnoreCase( currentEntity.valueType, "entitycollection" ) )
    {
      StringBuilder ids = new StringBuilder();
      StringBuilder names = new StringBuilder();
      StringBuilder logicalnames = new StringBuilder();
      boolean isActivityParty = false;
      int activityPartyCount = 0;
      StringBuilder activityPartyAddressUsed = new StringBuilder();
      // Hashtable enumeration order is unspecified, so the order of parties in the joined strings
      // need not follow document order.
      for( Enumeration keys = currentEntity.nestedEntities.keys(); keys.hasMoreElements(); )
      {
        isActivityParty = false;
        String key = (String)keys.nextElement();
        StringBuilder sb = new StringBuilder();
        ArrayList attributes = currentEntity.nestedEntities.get( key ); // hashtable<String, ArrayList<AttributeEntry>>
        for( int indx = 0; indx < attributes.size(); indx++ )
        {
          AttributeEntry entry = (AttributeEntry)attributes.get( indx );
          // A nested entity that has a FieldNames.partyId entry counts as a party; its addressused
          // entries go into sb, but sb is discarded for it.
          if( StringUtil.equalsIgnoreCase( entry.key, FieldNames.partyId ) )
          {
            isActivityParty = true;
            // Ids and logical names are added only when non-empty, while names always get an
            // entry, so the three lists can differ in count.
            if( !StringUtil.isEmpty( entry.id ) )
              ids.append( entry.id + ";" );

            // a party without a display name keeps its place in the names
            names.append( ( StringUtil.isEmpty( entry.displayName ) ? "NULL" : entry.displayName ) + ";" );
            if( !StringUtil.isEmpty( entry.logicalName ) )
              logicalnames.append( entry.logicalName + ";" );
          }
          else if( StringUtil.equalsIgnoreCase( entry.key, "addressused" ) )
          {
            sb.append( entry.value + ";" );
          }
        }

        // An entity with addressused values but no party id is counted as external; its addresses
        // are held back until every entity has been seen.
        if( !isActivityParty && ( sb.length() > 0 ) )
        {
          // entity is external
          activityPartyCount++;
          activityPartyAddressUsed.append( sb.toString() );
        }
      }
      // Example: parties {partyid A, name Ann, contact} and {addressused x@y} yield ids
      // "A;external;", names "Ann;x@y;", logicalnames "contact;external;".
      if( activityPartyAddressUsed.length() > 0 )
      {
        // add external party entities to fields
        names.append( activityPartyAddressUsed.toString() );
        while( activityPartyCount > 0 )
        {
          ids.append( "external;" );
          logicalnames.append( "external;" );
          activityPartyCount--;
        }
      }

      resultSet.addValue( currentEntity.attributeKey + "_ids", ids.toString(), currentEntity.valueType );
      resultSet.addValue( currentEntity.attributeKey + "_names", names.toString(), currentEntity.valueType );
      resultSet.addValue( currentEntity.attributeKey + "_logicalnames", logicalnames.toString(), currentEntity.valueType );
    }
    else if( StringUtil.equalsIgnoreCase( currentEntity.valueType, "aliasedvalue" ) )
    {
      // Aliased values repeat the main type dispatch, using aliasValueType and the alias fields,
      // and add the source entity and attribute names; an aliased entity collection adds nothing.
      if( StringUtil.equalsIgnoreCase( currentEntity.aliasValueType, "money" ) || StringUtil.equalsIgnoreCase( currentEntity.aliasValueType, "optionsetvalue" ) )
      {
        resultSet.addAliasedValue( currentEntity.attributeKey, currentEntity.aliasValue, currentEntity.aliasValueType, currentEntity.aliasEntityName, currentEntity.aliasAttributeName );
      }
      else if( StringUtil.equalsIgnoreCase( currentEntity.aliasValueType, "entityreference" ) )
      {
        resultSet.addAliasedValue( currentEntity.attributeKey + "_id", currentEntity.aliasId, currentEntity.aliasValueType, currentEntity.aliasEntityName, currentEntity.aliasAttributeName );
        resultSet.addAliasedValue( currentEntity.attributeKey + "_name", currentEntity.aliasName, currentEntity.aliasValueType, currentEntity.aliasEntityName, currentEntity.aliasAttributeName );
        resultSet.addAliasedValue( currentEntity.attributeKey + "_logicalname", currentEntity.aliasLogicalName, currentEntity.aliasValueType, currentEntity.aliasEntityName, currentEntity.aliasAttributeName );
      }
      else if( !( StringUtil.equalsIgnoreCase( currentEntity.aliasValueType, "entitycollection" ) ) )
      {
        resultSet.addAliasedValue( currentEntity.attributeKey, currentEntity.text, currentEntity.aliasValueType, currentEntity.aliasEntityName, currentEntity.aliasAttributeName );
      }
    }
    else if( StringUtil.equalsIgnoreCase( currentEntity.valueType, "optionsetvaluecollection" ) )
    {
      resultSet.addValue( currentEntity.attributeKey, currentEntity.valueList, currentEntity.valueType );
    }
    else
    {
      // Default branch: for example, a plain string has no value/Value child, so resolvedValue
      // stays empty and the pair's own text (rawValue) is used.
      resultSet.addValue( currentEntity.attributeKey, ( StringUtil.isEmpty( currentEntity.resolvedValue ) ? currentEntity.rawValue : currentEntity.resolvedValue ), currentEntity.valueType );
    }

    // Copies the record before clear() resets it; the copy omits entityLogicalName, valueList and
    // nestedEntities.
    savedEntities.put( currentEntity.attributeKey, new EntityRecord( currentEntity ) );
    currentEntity.clear();
  }

  /**
   * Hands the finished row to addRow and resets per-row state; any exception is turned into the
   * error message instead of propagating, and then resultSet is not replaced.
   */
  private void finishRecord()
  {
    try
    {
      resultSet.entityName = currentEntity.entityLogicalName;
      addRow( resultSet );
      savedEntities.clear();
      resultSet = new EntityResultSet();
    }
    catch( Exception x )
    {
      error = StringUtil.format( "The XML could not be parsed: {0}", new String[] { StringUtil.getMessageText( x ) } );
    }
  }

  /**
   * One key/value pair read from a nested entity's Attributes, with reference parts when the value
   * is a reference.
   */
  class AttributeEntry
  {
    public String key;
    public String value;
    public String id;
    public String displayName;
    public String logicalName;

    /**
     * Private, but the enclosing parser can still create entries.
     */
    private AttributeEntry()
    {
    }
  }

  /**
   * Scratch fields for one attribute pair, plus per-record fields; one instance is reused and
   * reset by clear() after each pair.
   */
  class EntityRecord
  {
    public String attributeKey = "";
    public String valueType = "";
    public String rawValue = "";
    public String resolvedValue = "";
    public String valueList = "";
    public String entityLogicalName = "";
    public String referenceId = "";
    public String referenceName = "";
    public String referenceLogicalName = "";

    public String fieldName = "";  // nested related entities field name

    public String aliasEntityName = "";
    public String aliasAttributeName = "";

    public String extraValue = "";
    public String text = "";
    public String aliasValueType = "";
    public String aliasValue = "";
    public String aliasId = "";
    public String aliasName = "";
    public String aliasLogicalName = "";

    public String formattedKey = "";
    public String formattedText = "";

    public ArrayList<AttributeEntry> attributeList = new ArrayList<AttributeEntry>();
    /**
     * Attribute lists of nested entities keyed "attributeKey:id", filled at each nested Id and
     * read by the entity collection branch of flushEntity.
     */
    public Hashtable<String, ArrayList<AttributeEntry>> nestedEntities = new Hashtable<String, ArrayList<AttributeEntry>>();

    public void clear()
    {
      attributeKey = "";
      valueType = "";
      rawValue = "";
      resolvedValue = "";
      entityLogicalName = "";
      valueList = "";
      referenceId = "";
      referenceName = "";
      referenceLogicalName = "";
      fieldName = "";
      aliasEntityName = "";
      aliasAttributeName = "";
      extraValue = "";
      text = "";
      aliasValueType = "";
      aliasValue = "";
      aliasId = "";
      aliasName = "";
      aliasLogicalName = "";
      formattedKey = "";
      formattedText = "";
      // Empties the lists in place; lists already filed in nestedEntities are separate objects and
      // are dropped by the following clear, not emptied.
      attributeList.clear();
      nestedEntities.clear();
    }

    public EntityRecord()
    {
      this.clear();
    }

    /**
     * Copies every string field except entityLogicalName and valueList, and copies the attribute
     * list's entries into this record's own list, so a later clear() on the source leaves the copy
     * intact.
     */
    public EntityRecord( EntityRecord another )
    {
      this.attributeKey = another.attributeKey;
      this.valueType = another.valueType;
      this.rawValue = another.rawValue;
      this.resolvedValue = another.resolvedValue;
      this.referenceId = another.referenceId;
      this.referenceName = another.referenceName;
      this.referenceLogicalName = another.referenceLogicalName;
      this.fieldName = another.fieldName;
      this.aliasEntityName = another.aliasEntityName;
      this.aliasAttributeName = another.aliasAttributeName;
      this.extraValue = another.extraValue;
      this.aliasValueType = another.aliasValueType;
      this.text = another.text;
      this.aliasValue = another.aliasValue;
      this.aliasId = another.aliasId;
      this.aliasName = another.aliasName;
      this.aliasLogicalName = another.aliasLogicalName;
      this.formattedKey = another.formattedKey;
      this.formattedText = another.formattedText;
      this.attributeList.addAll( another.attributeList );
    }
  }
}
