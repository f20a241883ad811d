package FenreRo;

class AttributeMetadataHandler extends XmlHandler
{
    public AttributeMetadataHandler(
            XmlContext context)
    {
        super(context);
        this.attribute = new AttributeInfo();
        this.relation = new RelationshipInfo();
    }
    
    // Maps a child element name to the state entered under the given parent state; 255 means unknown.
    @Override
    protected int nextState(
            int state, 
            String name)
    {
        int result = 255;
        switch(state)
        {
            case 0:
                if(StringUtils.isEqual(name, "Envelope"))
                {
                    result = 1;
                }
                break;
            case 1:
                if(StringUtils.isEqual(name, "Body"))
                {
                    result = 2;
                }
                break;
            case 2:
                if(StringUtils.isEqual(name, "ExecuteResponse"))
                {
                    result = 3;
                }
                break;
            case 3:
                if(StringUtils.isEqual(name, "ExecuteResult"))
                {
                    result = 4;
                }
                break;
            case 4:
                if(StringUtils.isEqual(name, "Results"))
                {
                    result = 5;
                }
                break;
            case 5:
                if(StringUtils.isEqual(name, "KeyValuePairOfstringanyType"))
                {
                    result = 6;
                }
                break;
            case 6:
                if(StringUtils.isEqual(name, "key"))
                {
                    result = 7;
                }
                else if(StringUtils.isEqual(name, "value"))
                {
                    result = 8;
                }
                break;
            case 8:
                if(StringUtils.isEqual(name, "Attributes"))
                {
                    result = 9;
                }
                else if(StringUtils.isEqual(name, "PrimaryIdAttribute"))
                {
                    result = 16;
                }
                else if(StringUtils.isEqual(name, "Keys"))
                {
                    result = 80;
                }
                else if(StringUtils.isEqual(name, "ManyToOneRelationships"))
                {
                    result = 96;
                }
                break;
            case 9:
                if(StringUtils.isEqual(name, "AttributeMetadata"))
                {
                    result = 17;
                }
                break;
            case 17:
                if(StringUtils.isEqual(name, "EntityLogicalName"))
                {
                    result = 18;
                }
                else if(StringUtils.isEqual(name, "LogicalName"))
                {
                    result = 19;
                }
                else if(StringUtils.isEqual(name, "SchemaName"))
                {
                    result = 20;
                }
                else if(StringUtils.isEqual(name, "AttributeType"))
                {
                    result = 21;
                }
                else if(StringUtils.isEqual(name, "AttributeTypeName"))
                {
                    result = 105;
                }
                else if(StringUtils.isEqual(name, "IsValidForCreate"))
                {
                    result = 22;
                }
                else if(StringUtils.isEqual(name, "IsValidForRead"))
                {
                    result = 23;
                }
                else if(StringUtils.isEqual(name, "IsValidForUpdate"))
                {
                    result = 24;
                }
                else if(StringUtils.isEqual(name, "IsCustomizable"))
                {
                    result = 103;
                }
                else if(StringUtils.isEqual(name, "IsCustomAttribute"))
                {
                    result = 113;
                }
                else if(StringUtils.isEqual(name, "Precision"))
                {
                    result = 25;
                }
                else if(StringUtils.isEqual(name, "PrecisionSource"))
                {
                    result = 32;
                }
                else if(StringUtils.isEqual(name, "MinValue"))
                {
                    result = 33;
                }
                else if(StringUtils.isEqual(name, "MaxValue"))
                {
                    result = 34;
                }
                else if(StringUtils.isEqual(name, "MaxLength"))
                {
                    result = 35;
                }
                else if(StringUtils.isEqual(name, "AttributeOf"))
                {
                    result = 36;
                }
                else if(StringUtils.isEqual(name, "Description"))
                {
                    result = 37;
                }
                else if(StringUtils.isEqual(name, "DisplayName"))
                {
                    result = 38;
                }
                else if(StringUtils.isEqual(name, "Targets"))
                {
                    result = 39;
                }
                else if(StringUtils.isEqual(name, "OptionSet"))
                {
                    result = 40;
                }
                else if(StringUtils.isEqual(name, "FormulaDefinition"))
                {
                    result = 65;
                }
                else if(StringUtils.isEqual(name, "DateTimeBehavior"))
                {
                    result = 88;
                }
                else if(StringUtils.isEqual(name, "RequiredLevel"))
                {
                    result = 114;
                }
                break;
            case 40:
                if(StringUtils.isEqual(name, "Options"))
                {
                    result = 49;
                }
                break;
            case 49:
                if(StringUtils.isEqual(name, "OptionMetadata"))
                {
                    result = 53;
                }
                break;
            case 53:
                if(StringUtils.isEqual(name, "Value"))
                {
                    result = 54;
                }
                else if(StringUtils.isEqual(name, "State"))
                {
                    result = 55;
                }
                else if(StringUtils.isEqual(name, "Label"))
                {
                    result = 56;
                }
                break;
            case 56:
                if(StringUtils.isEqual(name, "UserLocalizedLabel"))
                {
                    result = 57;
                }
                break;
            case 57:
                if(StringUtils.isEqual(name, "Label"))
                {
                    result = 64;
                }
                break;
            case 37:
                if(StringUtils.isEqual(name, "UserLocalizedLabel"))
                {
                    result = 41;
                }
                break;
            case 38:
                if(StringUtils.isEqual(name, "UserLocalizedLabel"))
                {
                    result = 48;
                }
                break;
            case 39:
                if(StringUtils.isEqual(name, "string"))
                {
                    result = 50;
                }
                break;
            case 41:
                if(StringUtils.isEqual(name, "Label"))
                {
                    result = 51;
                }
                break;
            case 48:
                if(StringUtils.isEqual(name, "Label"))
                {
                    result = 52;
                }
                break;
            case 80:
                if(StringUtils.isEqual(name, "EntityKeyMetadata"))
                {
                    result = 81;
                }
                break;
            case 81:
                if(StringUtils.isEqual(name, "EntityKeyIndexStatus"))
                {
                    result = 85;
                }
                else if(StringUtils.isEqual(name, "LogicalName"))
                {
                    result = 82;
                }
                else if(StringUtils.isEqual(name, "SchemaName"))
                {
                    result = 83;
                }
                else if(StringUtils.isEqual(name, "KeyAttributes"))
                {
                    result = 84;
                }
                else if(StringUtils.isEqual(name, "EntityLogicalName"))
                {
                    result = 86;
                }
                else if(StringUtils.isEqual(name, "DisplayName"))
                {
                    result = 38;
                }
                break;
            case 84:
                if(StringUtils.isEqual(name, "string"))
                {
                    result = 87;
                }
                break;
            case 88:
                if(StringUtils.isEqual(name, "Value"))
                {
                    result = 89;
                }
                break;
            case 96:
                if(StringUtils.isEqual(name, "OneToManyRelationshipMetadata"))
                {
                    result = 97;
                }
                break;
            case 97:
                if(StringUtils.isEqual(name, "ReferencedEntity"))
                {
                    result = 99;
                }
                else if(StringUtils.isEqual(name, "ReferencedAttribute"))
                {
                    result = 100;
                }
                else if(StringUtils.isEqual(name, "ReferencingEntity"))
                {
                    result = 101;
                }
                else if(StringUtils.isEqual(name, "ReferencingAttribute"))
                {
                    result = 102;
                }
                else if(StringUtils.isEqual(name, "SchemaName"))
                {
                    result = 98;
                }
                break;
            case 103:
                if(StringUtils.isEqual(name, "Value"))
                {
                    result = 104;
                }
                break;
            case 105:
                if(StringUtils.isEqual(name, "Value"))
                {
                    result = 112;
                }
                break;
            case 114:
                if(StringUtils.isEqual(name, "Value"))
                {
                    result = 115;
                }
                break;
        }        
        return result;
    }
    
    @Override
    protected void startElement(
            int state,
            String name)
            throws DialectException
    {
        switch(state)
        {
            case 17: // AttributeMetadata
                // determine if this is a lookup field
                this.attribute.metadataType = getElementType();
                if(StringUtils.isEqual(this.attribute.metadataType, "LookupAttributeMetadata"))
                {
                    this.isLookup = true;
                }
                else
                {
                    this.isLookup = false;
                }
                break;
        }
    }
    
    @Override
    protected void endElement(
            int state,
            String name,
            String rawValue)
            throws DialectException
    {
        String value = StringUtils.normalize(rawValue);
        switch(state)
        {
            case 16: // PrimaryIdAttribute
                this.attribute.reset();
                this.attribute.isPrimaryId = true;
                this.attribute.primaryIdName = value;
                addAttribute(this.attribute);
                this.attribute.reset();
                break;
            case 17: // AttributeMetadata
                finishAttribute();
                addAttribute(this.attribute);
                this.attribute.reset();
                this.hasPicklist = false;
                this.hasPartyList = false;
                break;
            case 18: // EntityLogicalName
                this.attribute.entityLogicalName = value;
                break;
            case 20: // SchemaName
                this.attribute.schemaName = value;
                break;
            case 19: // LogicalName
                this.attribute.logicalName = value;
                break;
            case 21: // AttributeType
                this.attribute.attributeType = value;
                if(StringUtils.isEqual(this.attribute.attributeType, "Picklist") ||
                        StringUtils.isEqual(this.attribute.attributeType, "Status") ||
                        StringUtils.isEqual(this.attribute.attributeType, "State"))
                {
                    this.hasPicklist = true;
                }
                else if(StringUtils.isEqual(this.attribute.attributeType, "PartyList"))
                {
                    this.hasPartyList = true;
                }
                break;
            case 22: // IsValidForCreate
                this.attribute.isValidForCreate = value;
                break;
            case 23: // IsValidForRead
                this.attribute.isValidForRead = value;
                break;
            case 24: // IsValidForUpdate
                this.attribute.isValidForUpdate = value;
                break;
            case 65: // FormulaDefinition
                this.attribute.formulaDefinition = value;
                break;
            case 25: // Precision
                // determine how much precision this attribute has
                this.attribute.precision = StringUtils.toInt(value, 0);
                break;
            case 32: // PrecisionSource
                this.attribute.precisionSource = value;
                break;
            case 34: // MaxValue
                this.attribute.maxValue = value;
                break;
            case 33: // MinValue
                this.attribute.minValue = value;
                break;
            case 35: // MaxLength
                this.attribute.maxLength = value;
                break;
            case 54: // OptionMetadata/Value
                this.attribute.optionsText.append(value);
                break;
            case 55: // OptionMetadata/State
                if(hasPicklist)
                {
                    this.attribute.optionsText.append("\t");
                    this.attribute.optionsText.append(value);
                }
                break;
            case 53: // OptionMetadata
                this.attribute.optionsText.append("\n");
                break;
            case 64: // OptionMetadata/Label/UserLocalizedLabel/Label
                if(this.attribute.optionNames.length() > 0)
                {
                    this.attribute.optionNames.append(",");
                }
                this.attribute.optionNames.append(value);
                this.attribute.optionsText.append(value);
                this.attribute.optionsText.append("\t");
                break;
            case 50: // Targets/string
                if(this.hasPartyList)
                {
                    if(this.attribute.optionNames.length() > 0)
                    {
                        this.attribute.optionNames.append(",");
                    }
                    this.attribute.optionNames.append(value);
                    // For PartyList attributes, they don't have
                    // values so this is just a list of supported
                    // entity types.
                    this.attribute.optionsText.append(value);
                    this.attribute.optionsText.append("\t");
                }
                else if(this.isLookup)
                {
                    if(this.attribute.lookupTargets.length() > 0)
                    {
                        this.attribute.lookupTargets.append(",");
                    }
                    this.attribute.lookupTargets.append(value);
                    break;
                }
                break;
            case 51: // Description/UserLocalizedLabel/Label
                this.attribute.description = value;
                break;
            case 52: // DisplayName/UserLocalizedLabel/Label
                this.attribute.displayName = value;
                break;
            case 36: // AttributeOf
                this.attribute.attributeOf = value;
                break;
            case 97: // OneToManyRelationshipMetadata
                addRelationship(new RelationshipInfo(this.relation));
                this.relation.reset();
                break;
            case 98: // relationship SchemaName
                this.relation.schemaName = value;
                break;
            case 100: // ReferencedAttribute
                this.relation.referencedAttribute = value;
                break;
            case 99: // ReferencedEntity
                this.relation.referencedEntity = value;
                break;
            case 102: // ReferencingAttribute
                this.relation.referencingAttribute = value;
                break;
            case 101: // ReferencingEntity
                this.relation.referencingEntity = value;
                break;
            case 112: // AttributeTypeName/Value
                this.attribute.attributeTypeName = value;
                break;
            case 104: // IsCustomizable/Value
                this.attribute.isCustomizable = value;
                break;
            case 113: // IsCustomAttribute
                this.attribute.isCustomAttribute = value;
                break;
            case 115: // RequiredLevel/Value
                this.attribute.requiredLevel = value;
                break;
            case 89: // DateTimeBehavior/Value
                this.attribute.dateTimeBehavior = value;
                break;
            case 82: // key LogicalName
                this.attribute.logicalName = value;
                break;
            case 83: // key SchemaName
                this.attribute.schemaName = value;
                break;
            case 87: // KeyAttributes/string
                this.attribute.keyAttributes = this.attribute.keyAttributes + value + ";";
                break;
            case 85: // EntityKeyIndexStatus
                this.attribute.keyIndexStatus = value;
                break;
            case 86: // key EntityLogicalName
                this.attribute.entityLogicalName = value;
                break;
            case 81: // EntityKeyMetadata
                addAttribute(this.attribute);
                this.attribute.reset();
                break;
        }
    }
    
    private void finishAttribute()
            throws DialectException
    {
        if(!StringUtils.isEqual(this.attribute.logicalName, this.attribute.schemaName))
        {
            this.attribute.schemaName = this.attribute.logicalName;
        }
        this.attribute.readOnly = StringUtils.isEqual(this.attribute.isValidForCreate, "false") &&
                StringUtils.isEqual(this.attribute.isValidForUpdate, "false") ? "true" : "false";
        if(StringUtils.isEqual(this.attribute.attributeType, "money") ||
           StringUtils.isEqual(this.attribute.attributeType, "Decimal") ||
           StringUtils.isEqual(this.attribute.attributeType, "double"))
        {
            this.attribute.scale = selectScale(this.attribute.precision, 
                    AttributeTypes.DEFAULT_SCALE, 
                    this.attribute.precisionSource);
            if(StringUtils.isEmpty(this.attribute.maxValue))
            {
                this.attribute.maxValue = "1000000000";
            }
            if(StringUtils.isEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "0";
            }
            this.attribute.precision = computeDigits(this.attribute.maxValue,
                    this.attribute.minValue,
                    this.attribute.scale);
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "BigInt"))
        {
            if(StringUtils.isEmpty(this.attribute.maxValue))
            {
                this.attribute.maxValue = "9223372036854775807";
            }
            if(StringUtils.isEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "-9223372036854775808";
            }
            this.attribute.precision = computeDigits(this.attribute.maxValue,
                    this.attribute.minValue,
                    this.attribute.scale);
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "Integer"))
        {
            if(StringUtils.isEmpty(this.attribute.maxValue))
            {
                this.attribute.maxValue = "2147483647";
            }
            if(StringUtils.isEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "-2147483648";
            }
            this.attribute.precision = computeDigits(this.attribute.maxValue,
                    this.attribute.minValue,
                    this.attribute.scale);
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "Memo") ||
                StringUtils.isEqual(this.attribute.attributeType, "String"))
        {
            // For text field, the column length is the maxLength field
            // Instead of the precision field.
            if(!StringUtils.isEmpty(this.attribute.maxLength))
            {
                this.attribute.columnSize = StringUtils.toInt(this.attribute.maxLength, 0);
            }
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "Uniqueidentifier") ||
                StringUtils.isEqual(this.attribute.attributeType, "PrimaryKey"))
        {
            this.attribute.columnSize = AttributeTypes.UNIQUEIDENTIFIER_SIZE;
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "Status"))
        {
            this.attribute.columnSize = AttributeTypes.STATUS_SIZE;
            this.attribute.description = (StringUtils.isEmpty(this.attribute.description) ? "" : this.attribute.description + " ") +
                    String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName,
                    this.attribute.optionNames.toString());
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "State"))
        {
            this.attribute.columnSize = AttributeTypes.STATE_SIZE;
            this.attribute.description = (StringUtils.isEmpty(this.attribute.description) ? "" : this.attribute.description + " ") +
                    String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName,
                    this.attribute.optionNames.toString());
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "Owner") ||
                StringUtils.isEqual(this.attribute.attributeType, "Lookup") ||
                StringUtils.isEqual(this.attribute.attributeType, "Customer"))
        {
            this.attribute.lookupHint = String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName + "_LogicalName",
                    this.attribute.lookupTargets.toString());
        }
        else if(StringUtils.isEqual(this.attribute.attributeType, "Picklist") ||
                StringUtils.isEqual(this.attribute.metadataType, "MultiSelectPicklistAttributeMetadata"))
        {
            this.attribute.description = (StringUtils.isEmpty(this.attribute.description) ? "" : this.attribute.description + " ") +
                    String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName,
                    this.attribute.optionNames.toString());
        }
    }
    
    private int selectScale(
            int precision, 
            int defaultScale,
            String precisionSource)
            throws DialectException
    {
        if(StringUtils.isEmpty(precisionSource))
        {
            return precision;
        }
        if(StringUtils.isEqual(this.attribute.precisionSource, "0"))
        {
            return precision;
        }
        else if(StringUtils.isEqual(this.attribute.precisionSource, "1"))
        {
            return defaultScale;
        }
        else if(StringUtils.isEqual(this.attribute.precisionSource, "2"))
        {
            return defaultScale;
        }

        return 0;
    }
    
    private int computeDigits(
            String max,
            String min,
            int scale)
            throws DialectException
    {
        int precision = 0;
        if(max.startsWith("-"))
        {
            precision = max.length() - 1;
        }
        else
        {
            precision = max.length();
        }
        if(min.startsWith("-"))
        {
            if((min.length() - 1) > precision)
            {
                precision = min.length() - 1;
            }
        }
        else
        {
            if(min.length() > precision)
            {
                precision = min.length();
            }
        }
        if(precision <= 0)
        {
            throw ErrorFactory.createException("The scale for the type was invalid.");
        }
        
        if(scale > 0)
        {
            precision += scale;
        }
        return precision;
    }
    
    private AttributeInfo attribute = null;
    private RelationshipInfo relation = null;
    private boolean hasPicklist = false;
    private boolean hasPartyList = false;
    private boolean isLookup = false;
}
