package FenreRo;

class EntityMetadataParser extends XmlHandler
{
  private EntityMetadataHolder metadata = new EntityMetadataHolder();
  private boolean inEntityMetadata = false;

  public EntityMetadataParser(XmlContext ctx)
  {
    super(ctx);
  }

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
      if (StringUtils.matches(value, "EntityMetadata")) {
        inEntityMetadata = true;
      }
      break;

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
    case 36:
      metadata.displayName = value; break;
    case 37:
      metadata.localizedDisplayName = value; break;
    case 38:
      metadata.description = value; break;
    case 23:
      metadata.changeTrackingEnabled = value; break;
    case 25:
      metadata.auditEnabled = value; break;
    }
  }

  @Override
  protected int nextState(int iCurrent, String elementName)
  {
    int iNext = 255;
    switch (iCurrent) {
    case 0:
      if (StringUtils.matches(elementName, "Envelope"))
      {
        iNext = 1;
      }
      break;
    case 1:
      if (StringUtils.matches(elementName, "Body"))
      {
        iNext = 3;
      }
      break;
    case 3:
      if (StringUtils.matches(elementName, "ExecuteResponse"))
      {
        iNext = 4;
      }
      break;
    case 4:
      if (StringUtils.matches(elementName, "ExecuteResult"))
      {
        iNext = 5;
      }
      break;
    case 5:
      if (StringUtils.matches(elementName, "Results"))
      {
        iNext = 6;
      }
      break;
    case 6:
      if (StringUtils.matches(elementName, "KeyValuePairOfstringanyType"))
      {
        iNext = 7;
      }
      break;
    case 7:
      if (StringUtils.matches(elementName, "key"))
      {
        iNext = 8;
      }
      else if (StringUtils.matches(elementName, "value"))
      {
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
      if (StringUtils.matches(elementName, "SchemaName"))
      {
        iNext = 17;
      }
      else if (StringUtils.matches(elementName, "LogicalName"))
      {
        iNext = 18;
      }
      else if (StringUtils.matches(elementName, "ObjectTypeCode"))
      {
        iNext = 19;
      }
      else if (StringUtils.matches(elementName, "PrimaryIdAttribute"))
      {
        iNext = 20;
      }
      else if (StringUtils.matches(elementName, "DisplayName"))
      {
        iNext = 21;
      }
      else if (StringUtils.matches(elementName, "Description"))
      {
        iNext = 22;
      }
      else if (StringUtils.matches(elementName, "ChangeTrackingEnabled"))
      {
        iNext = 23;
      }
      else if (StringUtils.matches(elementName, "IsAuditEnabled"))
      {
        iNext = 24;
      }
      break;
    case 21:
      if (StringUtils.matches(elementName, "LocalizedLabels"))
      {
        iNext = 32;
      }
      else if (StringUtils.matches(elementName, "UserLocalizedLabel"))
      {
        iNext = 33;
      }
      break;
    case 22:
      if (StringUtils.matches(elementName, "UserLocalizedLabel"))
      {
        iNext = 34;
      }
      break;
    case 24:
      if (StringUtils.matches(elementName, "Value"))
      {
        iNext = 25;
      }
      break;
    case 32:
      if (StringUtils.matches(elementName, "LocalizedLabel"))
      {
        iNext = 35;
      }
      break;
    case 33:
      if (StringUtils.matches(elementName, "Label"))
      {
        iNext = 36;
      }
      break;
    case 34:
      if (StringUtils.matches(elementName, "Label"))
      {
        iNext = 38;
      }
      break;
    case 35:
      if (StringUtils.matches(elementName, "Label"))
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
