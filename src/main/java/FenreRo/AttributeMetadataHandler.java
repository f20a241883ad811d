/*
 * Parses a SOAP-style metadata response one element event at a time. Each AttributeMetadata,
 * PrimaryIdAttribute and EntityKeyMetadata element becomes an AttributeInfo handed to
 * addAttribute, and each OneToManyRelationshipMetadata element becomes a RelationshipInfo handed
 * to addRelationship. nextState turns the element path into integer states, and startElement and
 * endElement then act on the state reached, so nextState fixes what every number means. One
 * AttributeInfo and one RelationshipInfo are reused throughout: child elements fill their fields
 * as they close, and the enclosing element's end event emits and resets them. finishAttribute
 * derives the schema name, read-only flag, scale, precision, column size and hint text just before
 * an attribute is emitted.
 */
package FenreRo;

/**
 * The three boolean fields carry facts about the current AttributeMetadata element from one
 * child's event to a later child's end event.
 */
class AttributeMetadataHandler extends XmlHandler
{
    public AttributeMetadataHandler(
            XmlContext context)
    {
        super(context);
        // Both holders are created once and reused for every item; reset clears them between items
        // instead of allocating new ones.
        this.attribute = new AttributeInfo();
        this.relation = new RelationshipInfo();
    }
    
    // Maps a child element name to the state entered under the given parent state; 255 means unknown.
    @Override
    protected int nextState(
            int state, 
            String name)
    {
        // Names match case-insensitively. Any name not listed under its parent, and any child of a
        // state with no case here (such as 7, the key element), yields 255.
        int result = 255;
        switch(state)
        {
            case 0:
                if(StringUtils.equalsIgnoreCase(name, "Envelope"))
                {
                    result = 1;
                }
                break;
            case 1:
                if(StringUtils.equalsIgnoreCase(name, "Body"))
                {
                    result = 2;
                }
                break;
            case 2:
                if(StringUtils.equalsIgnoreCase(name, "ExecuteResponse"))
                {
                    result = 3;
                }
                break;
            case 3:
                if(StringUtils.equalsIgnoreCase(name, "ExecuteResult"))
                {
                    result = 4;
                }
                break;
            case 4:
                if(StringUtils.equalsIgnoreCase(name, "Results"))
                {
                    result = 5;
                }
                break;
            case 5:
                if(StringUtils.equalsIgnoreCase(name, "KeyValuePairOfstringanyType"))
                {
                    result = 6;
                }
                break;
            case 6:
                if(StringUtils.equalsIgnoreCase(name, "key"))
                {
                    result = 7;
                }
                else if(StringUtils.equalsIgnoreCase(name, "value"))
                {
                    result = 8;
                }
                break;
            // Under the value element, four collections branch into separate subtrees: attribute
            // metadata (9 onward), the primary id (16), alternate keys (80 onward) and many-to-one
            // relationships (96 onward).
            case 8:
                if(StringUtils.equalsIgnoreCase(name, "Attributes"))
                {
                    result = 9;
                }
                else if(StringUtils.equalsIgnoreCase(name, "PrimaryIdAttribute"))
                {
                    result = 16;
                }
                else if(StringUtils.equalsIgnoreCase(name, "Keys"))
                {
                    result = 80;
                }
                else if(StringUtils.equalsIgnoreCase(name, "ManyToOneRelationships"))
                {
                    result = 96;
                }
                break;
            case 9:
                if(StringUtils.equalsIgnoreCase(name, "AttributeMetadata"))
                {
                    result = 17;
                }
                break;
            // Each simple property gets its own state so endElement can route its text to one
            // AttributeInfo field; wrappers such as AttributeTypeName, IsCustomizable,
            // DateTimeBehavior and RequiredLevel get an extra state for their inner Value child.
            case 17:
                if(StringUtils.equalsIgnoreCase(name, "EntityLogicalName"))
                {
                    result = 18;
                }
                else if(StringUtils.equalsIgnoreCase(name, "LogicalName"))
                {
                    result = 19;
                }
                else if(StringUtils.equalsIgnoreCase(name, "SchemaName"))
                {
                    result = 20;
                }
                else if(StringUtils.equalsIgnoreCase(name, "AttributeType"))
                {
                    result = 21;
                }
                else if(StringUtils.equalsIgnoreCase(name, "AttributeTypeName"))
                {
                    result = 105;
                }
                else if(StringUtils.equalsIgnoreCase(name, "IsValidForCreate"))
                {
                    result = 22;
                }
                else if(StringUtils.equalsIgnoreCase(name, "IsValidForRead"))
                {
                    result = 23;
                }
                else if(StringUtils.equalsIgnoreCase(name, "IsValidForUpdate"))
                {
                    result = 24;
                }
                else if(StringUtils.equalsIgnoreCase(name, "IsCustomizable"))
                {
                    result = 103;
                }
                else if(StringUtils.equalsIgnoreCase(name, "IsCustomAttribute"))
                {
                    result = 113;
                }
                else if(StringUtils.equalsIgnoreCase(name, "Precision"))
                {
                    result = 25;
                }
                else if(StringUtils.equalsIgnoreCase(name, "PrecisionSource"))
                {
                    result = 32;
                }
                else if(StringUtils.equalsIgnoreCase(name, "MinValue"))
                {
                    result = 33;
                }
                else if(StringUtils.equalsIgnoreCase(name, "MaxValue"))
                {
                    result = 34;
                }
                else if(StringUtils.equalsIgnoreCase(name, "MaxLength"))
                {
                    result = 35;
                }
                else if(StringUtils.equalsIgnoreCase(name, "AttributeOf"))
                {
                    result = 36;
                }
                else if(StringUtils.equalsIgnoreCase(name, "Description"))
                {
                    result = 37;
                }
                else if(StringUtils.equalsIgnoreCase(name, "DisplayName"))
                {
                    result = 38;
                }
                else if(StringUtils.equalsIgnoreCase(name, "Targets"))
                {
                    result = 39;
                }
                else if(StringUtils.equalsIgnoreCase(name, "OptionSet"))
                {
                    result = 40;
                }
                else if(StringUtils.equalsIgnoreCase(name, "FormulaDefinition"))
                {
                    result = 65;
                }
                else if(StringUtils.equalsIgnoreCase(name, "DateTimeBehavior"))
                {
                    result = 88;
                }
                else if(StringUtils.equalsIgnoreCase(name, "RequiredLevel"))
                {
                    result = 114;
                }
                break;
            case 40:
                if(StringUtils.equalsIgnoreCase(name, "Options"))
                {
                    result = 49;
                }
                break;
            case 49:
                if(StringUtils.equalsIgnoreCase(name, "OptionMetadata"))
                {
                    result = 53;
                }
                break;
            case 53:
                if(StringUtils.equalsIgnoreCase(name, "Value"))
                {
                    result = 54;
                }
                else if(StringUtils.equalsIgnoreCase(name, "State"))
                {
                    result = 55;
                }
                else if(StringUtils.equalsIgnoreCase(name, "Label"))
                {
                    result = 56;
                }
                break;
            case 56:
                if(StringUtils.equalsIgnoreCase(name, "UserLocalizedLabel"))
                {
                    result = 57;
                }
                break;
            // Here a Label under UserLocalizedLabel leads to 64, the option's text, while the same
            // names under Description and DisplayName lead to 51 and 52, so the parent state, not
            // the name, decides which field a label fills.
            case 57:
                if(StringUtils.equalsIgnoreCase(name, "Label"))
                {
                    result = 64;
                }
                break;
            case 37:
                if(StringUtils.equalsIgnoreCase(name, "UserLocalizedLabel"))
                {
                    result = 41;
                }
                break;
            case 38:
                if(StringUtils.equalsIgnoreCase(name, "UserLocalizedLabel"))
                {
                    result = 48;
                }
                break;
            case 39:
                if(StringUtils.equalsIgnoreCase(name, "string"))
                {
                    result = 50;
                }
                break;
            case 41:
                if(StringUtils.equalsIgnoreCase(name, "Label"))
                {
                    result = 51;
                }
                break;
            case 48:
                if(StringUtils.equalsIgnoreCase(name, "Label"))
                {
                    result = 52;
                }
                break;
            case 80:
                if(StringUtils.equalsIgnoreCase(name, "EntityKeyMetadata"))
                {
                    result = 81;
                }
                break;
            case 81:
                if(StringUtils.equalsIgnoreCase(name, "EntityKeyIndexStatus"))
                {
                    result = 85;
                }
                else if(StringUtils.equalsIgnoreCase(name, "LogicalName"))
                {
                    result = 82;
                }
                else if(StringUtils.equalsIgnoreCase(name, "SchemaName"))
                {
                    result = 83;
                }
                else if(StringUtils.equalsIgnoreCase(name, "KeyAttributes"))
                {
                    result = 84;
                }
                else if(StringUtils.equalsIgnoreCase(name, "EntityLogicalName"))
                {
                    result = 86;
                }
                else if(StringUtils.equalsIgnoreCase(name, "DisplayName"))
                {
                    result = 38;
                }
                break;
            case 84:
                if(StringUtils.equalsIgnoreCase(name, "string"))
                {
                    result = 87;
                }
                break;
            case 88:
                if(StringUtils.equalsIgnoreCase(name, "Value"))
                {
                    result = 89;
                }
                break;
            case 96:
                if(StringUtils.equalsIgnoreCase(name, "OneToManyRelationshipMetadata"))
                {
                    result = 97;
                }
                break;
            // Relationship children go to separate states; SchemaName maps to 98 here rather than
            // 20, so it fills the RelationshipInfo instead of the attribute.
            case 97:
                if(StringUtils.equalsIgnoreCase(name, "ReferencedEntity"))
                {
                    result = 99;
                }
                else if(StringUtils.equalsIgnoreCase(name, "ReferencedAttribute"))
                {
                    result = 100;
                }
                else if(StringUtils.equalsIgnoreCase(name, "ReferencingEntity"))
                {
                    result = 101;
                }
                else if(StringUtils.equalsIgnoreCase(name, "ReferencingAttribute"))
                {
                    result = 102;
                }
                else if(StringUtils.equalsIgnoreCase(name, "SchemaName"))
                {
                    result = 98;
                }
                break;
            case 103:
                if(StringUtils.equalsIgnoreCase(name, "Value"))
                {
                    result = 104;
                }
                break;
            case 105:
                if(StringUtils.equalsIgnoreCase(name, "Value"))
                {
                    result = 112;
                }
                break;
            case 114:
                if(StringUtils.equalsIgnoreCase(name, "Value"))
                {
                    result = 115;
                }
                break;
        }        
        return result;
    }
    
    /**
     * Only the opening of an AttributeMetadata element is handled: its element type is stored as
     * metadataType and decides isLookup before any Targets child closes, because endElement reads
     * isLookup as each target string ends.
     */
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
                if(StringUtils.equalsIgnoreCase(this.attribute.metadataType, "LookupAttributeMetadata"))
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
    
    /**
     * Called as each element closes, with the state it was in. Leaf states copy the text into a
     * field; states 16, 17, 81 and 97 emit an item, and 53 ends an option line.
     */
    @Override
    protected void endElement(
            int state,
            String name,
            String rawValue)
            throws DialectException
    {
        // All text is normalized first; container states such as 17, 53, 81 and 97 ignore it.
        String value = StringUtils.normalize(rawValue);
        switch(state)
        {
            case 16: // PrimaryIdAttribute
                // The primary id is emitted as its own AttributeInfo carrying only the flag and
                // name. Resetting first keeps a previous item's fields out of it, and resetting
                // afterwards leaves the holder empty for the next element.
                this.attribute.reset();
                this.attribute.isPrimaryId = true;
                this.attribute.primaryIdName = value;
                addAttribute(this.attribute);
                this.attribute.reset();
                break;
            case 17: // AttributeMetadata
                // finishAttribute must run before addAttribute because it fills derived fields
                // such as readOnly, precision and columnSize from the raw values collected so far.
                finishAttribute();
                addAttribute(this.attribute);
                this.attribute.reset();
                // The type flags belong to a single AttributeMetadata element and are cleared
                // here; isLookup is instead recomputed in startElement for each one.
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
                // These flags take effect only if AttributeType closes before the OptionSet or
                // Targets children that read them, since those checks run at each child's end
                // event.
                if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Picklist") ||
                        StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Status") ||
                        StringUtils.equalsIgnoreCase(this.attribute.attributeType, "State"))
                {
                    this.hasPicklist = true;
                }
                else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "PartyList"))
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
                // Each option's line in optionsText is built from its children in document order
                // and ended by state 53. For example, Label "Active" followed by Value "0" appends
                // "Active\t", then "0", then a newline, giving "Active\t0\n".
                this.attribute.optionsText.append(value);
                break;
            case 55: // OptionMetadata/State
                // An option's State text is recorded, after a tab, only for Picklist, Status or
                // State attributes.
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
                // optionNames is comma-separated with no leading comma: the first label is
                // appended bare and each later one follows a comma, as in "Active,Inactive".
                if(this.attribute.optionNames.length() > 0)
                {
                    this.attribute.optionNames.append(",");
                }
                this.attribute.optionNames.append(value);
                this.attribute.optionsText.append(value);
                this.attribute.optionsText.append("\t");
                break;
            case 50: // Targets/string
                // Targets go to optionNames and optionsText for PartyList attributes, to
                // lookupTargets for lookups, and are dropped otherwise. hasPartyList is tested
                // first, so a PartyList attribute never reaches the lookup branch.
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
                // A copy is passed on because this.relation is reset and refilled for the next
                // relationship right after.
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
                // Each key column is appended with a trailing semicolon, so columns a and b give
                // "a;b;" when keyAttributes starts out empty.
                this.attribute.keyAttributes = this.attribute.keyAttributes + value + ";";
                break;
            case 85: // EntityKeyIndexStatus
                this.attribute.keyIndexStatus = value;
                break;
            case 86: // key EntityLogicalName
                this.attribute.entityLogicalName = value;
                break;
            case 81: // EntityKeyMetadata
                // Each EntityKeyMetadata is emitted as its own AttributeInfo, filled by states 82
                // to 87 and by displayName through 52; it does not pass through finishAttribute.
                addAttribute(this.attribute);
                this.attribute.reset();
                break;
        }
    }
    
    /**
     * Branches are chosen by attributeType in the order written, so only the first match runs.
     */
    private void finishAttribute()
            throws DialectException
    {
        // After this step schemaName equals logicalName at least case-insensitively: a different
        // schema name is replaced, while one differing only in case keeps its own casing.
        if(!StringUtils.equalsIgnoreCase(this.attribute.logicalName, this.attribute.schemaName))
        {
            this.attribute.schemaName = this.attribute.logicalName;
        }
        // readOnly becomes "true" only when both the create and the update flags are the text
        // "false" in any case; any other combination gives "false".
        this.attribute.readOnly = StringUtils.equalsIgnoreCase(this.attribute.isValidForCreate, "false") &&
                StringUtils.equalsIgnoreCase(this.attribute.isValidForUpdate, "false") ? "true" : "false";
        if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "money") ||
           StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Decimal") ||
           StringUtils.equalsIgnoreCase(this.attribute.attributeType, "double"))
        {
            // For fractional types, precision is rewritten as the total digit count. With
            // Precision 2, PrecisionSource "0" and no limits, the scale is 2, "1000000000" counts
            // 10 digits, and precision becomes 12.
            this.attribute.scale = selectScale(this.attribute.precision, 
                    AttributeTypes.DEFAULT_SCALE, 
                    this.attribute.precisionSource);
            // Empty limits get defaults before computeDigits, which throws when neither limit
            // yields a digit count.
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
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "BigInt"))
        {
            if(StringUtils.isEmpty(this.attribute.maxValue))
            {
                this.attribute.maxValue = "9223372036854775807";
            }
            if(StringUtils.isEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "-9223372036854775808";
            }
            // Both default 64-bit limits count 19 digits once the minus sign is skipped, so
            // precision becomes 19 plus any positive scale already on the attribute.
            this.attribute.precision = computeDigits(this.attribute.maxValue,
                    this.attribute.minValue,
                    this.attribute.scale);
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Integer"))
        {
            if(StringUtils.isEmpty(this.attribute.maxValue))
            {
                this.attribute.maxValue = "2147483647";
            }
            if(StringUtils.isEmpty(this.attribute.minValue))
            {
                this.attribute.minValue = "-2147483648";
            }
            // Both default 32-bit limits count 10 digits, so precision becomes 10 plus any
            // positive scale already on the attribute.
            this.attribute.precision = computeDigits(this.attribute.maxValue,
                    this.attribute.minValue,
                    this.attribute.scale);
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Memo") ||
                StringUtils.equalsIgnoreCase(this.attribute.attributeType, "String"))
        {
            // For text field, the column length is the maxLength field
            // Instead of the precision field.
            if(!StringUtils.isEmpty(this.attribute.maxLength))
            {
                // Text types take their column size from MaxLength rather than from precision; an
                // empty MaxLength leaves columnSize unchanged.
                this.attribute.columnSize = StringUtils.toInt(this.attribute.maxLength, 0);
            }
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Uniqueidentifier") ||
                StringUtils.equalsIgnoreCase(this.attribute.attributeType, "PrimaryKey"))
        {
            this.attribute.columnSize = AttributeTypes.UNIQUEIDENTIFIER_SIZE;
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Status"))
        {
            this.attribute.columnSize = AttributeTypes.STATUS_SIZE;
            // The sentence is joined to any existing description with one space. For schema name
            // statuscode with options "Active,Inactive", it reads "The statuscode column should
            // have one of the following values (Active,Inactive)."
            this.attribute.description = (StringUtils.isEmpty(this.attribute.description) ? "" : this.attribute.description + " ") +
                    String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName,
                    this.attribute.optionNames.toString());
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "State"))
        {
            this.attribute.columnSize = AttributeTypes.STATE_SIZE;
            this.attribute.description = (StringUtils.isEmpty(this.attribute.description) ? "" : this.attribute.description + " ") +
                    String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName,
                    this.attribute.optionNames.toString());
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Owner") ||
                StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Lookup") ||
                StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Customer"))
        {
            // Lookup-style attributes instead get lookupHint, which names a companion column (the
            // schema name plus "_LogicalName") and lists the comma-separated targets.
            this.attribute.lookupHint = String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName + "_LogicalName",
                    this.attribute.lookupTargets.toString());
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.attributeType, "Picklist") ||
                StringUtils.equalsIgnoreCase(this.attribute.metadataType, "MultiSelectPicklistAttributeMetadata"))
        {
            this.attribute.description = (StringUtils.isEmpty(this.attribute.description) ? "" : this.attribute.description + " ") +
                    String.format("The %1$s column should have one of the following values (%2$s).", 
                    this.attribute.schemaName,
                    this.attribute.optionNames.toString());
        }
    }
    
    /**
     * Empty precisionSource or "0" returns the given precision as the scale, "1" or "2" returns
     * defaultScale, and any other value returns 0.
     */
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
        // The emptiness test reads the parameter, while these comparisons read the current
        // attribute's field; finishAttribute passes that same field, so both refer to the same
        // text.
        if(StringUtils.equalsIgnoreCase(this.attribute.precisionSource, "0"))
        {
            return precision;
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.precisionSource, "1"))
        {
            return defaultScale;
        }
        else if(StringUtils.equalsIgnoreCase(this.attribute.precisionSource, "2"))
        {
            return defaultScale;
        }

        return 0;
    }
    
    /**
     * Counts the characters of the longer limit, skipping a leading minus sign, then adds scale
     * when positive. Every character after the sign counts, so "-2147483648" and "2147483647" both
     * give 10.
     */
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
        // Zero means both limits were empty or just a minus sign, leaving no width to build a
        // column from, so an error is raised.
        if(precision <= 0)
        {
            throw ErrorFactory.createException("The scale for the type was invalid.");
        }
        
        // A zero or negative scale adds nothing, so integer types keep the plain digit count.
        if(scale > 0)
        {
            precision += scale;
        }
        return precision;
    }
    
    /**
     * Holds the attribute or key being parsed; it is emitted and reset when each
     * PrimaryIdAttribute, AttributeMetadata or EntityKeyMetadata closes.
     */
    private AttributeInfo attribute = null;
    /**
     * Holds the relationship being parsed; it is copied out and reset when each
     * OneToManyRelationshipMetadata closes.
     */
    private RelationshipInfo relation = null;
    /**
     * Set by AttributeType for Picklist, Status and State; it enables recording of option State
     * values.
     */
    private boolean hasPicklist = false;
    /**
     * Set by AttributeType for PartyList; it routes Targets strings to the option lists.
     */
    private boolean hasPartyList = false;
    /**
     * Set in startElement for LookupAttributeMetadata elements; it routes Targets strings to
     * lookupTargets.
     */
    private boolean isLookup = false;
}
