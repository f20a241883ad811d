/*
 * Reads an entity-metadata response as a state machine. nextState maps the current state and a
 * child element name, matched case-insensitively, to the next state, and endElement stores the
 * text of each closed element according to its state. The path runs Envelope, Body,
 * ExecuteResponse, ExecuteResult, Results, a key/value pair, then key or value. Once a key reads
 * EntityMetadata, value elements are parsed as metadata records, and each record's fields fill a
 * holder that is handed to addMetadata when the record closes.
 */
package FenreRo;

class EntityMetadataParser extends XmlHandler
{
  /**
   * Holder for the record being read; it is replaced after each record closes, whether or not that
   * record was kept.
   */
  private EntityMetadataHolder metadata = new EntityMetadataHolder();
  /**
   * Set by the first EntityMetadata key; nothing in this class clears it, so all later values are
   * also read as metadata.
   */
  private boolean inEntityMetadata = false;

  public EntityMetadataParser(XmlContext ctx)
  {
    super(ctx);
  }

  /**
   * Does nothing when an element opens; every value is captured when its element closes.
   */
  @Override
  protected void startElement(int element, String path) {
  }

  @Override
  protected void endElement(int element, String path, String value)
    throws DialectException
  {
    switch (element)
    {
    case 8:
      if (StringUtils.equalsIgnoreCase(value, "EntityMetadata")) {
        inEntityMetadata = true;
      }
      break;

    // Closing a record keeps it only when hasValue accepts its logical name, then starts a fresh
    // holder so that fields never carry over into the next record.
    case 16:
      if (AttributeTypes.hasValue(metadata.logicalName)) {
        addMetadata(metadata);
      }
      metadata = new EntityMetadataHolder();

      break;

    case 17:
      metadata.schemaName = value; break;
    case 18:
      metadata.logicalName = value; break;
    case 19:
      metadata.objectTypeCode = value; break;
    case 20:
      metadata.primaryIdAttribute = value; break;
    // States 36, 37 and 38 are the Label leaves reached through DisplayName's user label,
    // DisplayName's localized labels and Description's user label, in that order.
    case 36:
      metadata.displayName = value; break;
    case 37:
      metadata.localizedDisplayName = value; break;
    case 38:
      metadata.description = value; break;
    case 23:
      metadata.changeTrackingEnabled = value; break;
    // State 25 is the Value child of IsAuditEnabled, not the IsAuditEnabled element itself.
    case 25:
      metadata.auditEnabled = value; break;
    }
  }

  @Override
  protected int nextState(int iCurrent, String elementName)
  {
    // 255 marks an unrecognised element; since the default case keeps 255, everything nested below
    // it is ignored.
    int iNext = 255;
    switch (iCurrent) {
    case 0:
      if (StringUtils.equalsIgnoreCase(elementName, "Envelope"))
      {
        iNext = 1;
      }
      break;
    case 1:
      if (StringUtils.equalsIgnoreCase(elementName, "Body"))
      {
        iNext = 3;
      }
      break;
    case 3:
      if (StringUtils.equalsIgnoreCase(elementName, "ExecuteResponse"))
      {
        iNext = 4;
      }
      break;
    case 4:
      if (StringUtils.equalsIgnoreCase(elementName, "ExecuteResult"))
      {
        iNext = 5;
      }
      break;
    case 5:
      if (StringUtils.equalsIgnoreCase(elementName, "Results"))
      {
        iNext = 6;
      }
      break;
    case 6:
      if (StringUtils.equalsIgnoreCase(elementName, "KeyValuePairOfstringanyType"))
      {
        iNext = 7;
      }
      break;
    case 7:
      if (StringUtils.equalsIgnoreCase(elementName, "key"))
      {
        iNext = 8;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "value"))
      {
        // A value element goes straight to a record state only after an EntityMetadata key;
        // otherwise it enters state 9, whose children become records once the flag is set.
        if (inEntityMetadata) {
          iNext = 16;
        }
        else
          iNext = 9;
      }
      break;
    case 9:
      if (inEntityMetadata)
        iNext = 16;
      else {
        iNext = 255;
      }
      break;
    case 16:
      if (StringUtils.equalsIgnoreCase(elementName, "SchemaName"))
      {
        iNext = 17;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "LogicalName"))
      {
        iNext = 18;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "ObjectTypeCode"))
      {
        iNext = 19;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "PrimaryIdAttribute"))
      {
        iNext = 20;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "DisplayName"))
      {
        iNext = 21;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "Description"))
      {
        iNext = 22;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "ChangeTrackingEnabled"))
      {
        iNext = 23;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "IsAuditEnabled"))
      {
        iNext = 24;
      }
      break;
    case 21:
      if (StringUtils.equalsIgnoreCase(elementName, "LocalizedLabels"))
      {
        iNext = 32;
      }
      else if (StringUtils.equalsIgnoreCase(elementName, "UserLocalizedLabel"))
      {
        iNext = 33;
      }
      break;
    case 22:
      if (StringUtils.equalsIgnoreCase(elementName, "UserLocalizedLabel"))
      {
        iNext = 34;
      }
      break;
    case 24:
      if (StringUtils.equalsIgnoreCase(elementName, "Value"))
      {
        iNext = 25;
      }
      break;
    case 32:
      if (StringUtils.equalsIgnoreCase(elementName, "LocalizedLabel"))
      {
        iNext = 35;
      }
      break;
    case 33:
      if (StringUtils.equalsIgnoreCase(elementName, "Label"))
      {
        iNext = 36;
      }
      break;
    case 34:
      if (StringUtils.equalsIgnoreCase(elementName, "Label"))
      {
        iNext = 38;
      }
      break;
    case 35:
      if (StringUtils.equalsIgnoreCase(elementName, "Label"))
      {
        iNext = 37;
      }
      break;
    default:
      iNext = 255;
      break;
    }

    return iNext;
  }
}
