package FenreRo;

/**
 * Reads the option set metadata of an Execute response and collects, for each
 * option set, its name, labels and allowed values.
 */
class OptionSetParser extends XmlHandler
{ 
	public OptionSetParser(XmlContext context)
	{
		super(context);
		entity = new OptionSetInfo();
	}

	@Override
	protected int nextState(int state, String tag)
	{
		//If not found set default to invalid
		int newState = 255;
	
		switch (state)    // state
		{
			case 0:
				if (StringUtils.matchesName(tag, "Envelope"))
					newState = 1;				
				break;
			case 1:
				if (StringUtils.matchesName(tag, "Body"))
					newState = 2;			
				break;
			case 2:
				if (StringUtils.matchesName(tag, "ExecuteResponse"))
					newState = 3;				
				break;
			case 3:
				if (StringUtils.matchesName(tag, "ExecuteResult"))
					newState = 4;				
				break;
			case 4:
				if (StringUtils.matchesName(tag, "Results"))
					newState = 5;			
				break;
			case 5:
				//<a:KeyValuePairOfstringanyType>
				if (StringUtils.matchesName(tag, "KeyValuePairOfstringanyType"))
					newState = 6;			
				break;	
			case 6:
				//<a:key>
				if (StringUtils.matchesName(tag, "key"))
					newState = 7;
				//<a:value>...</a:value>
				else if (StringUtils.matchesName(tag, "value"))
					newState = 8;
				break;	
			case 8:	
				if (StringUtils.matchesName(tag, "OptionSetMetadataBase"))
					newState = 17;				
				break;
			case 17:				
				if (StringUtils.matchesName(tag, "Name"))
				{
					newState = 18;
				}
				else if (StringUtils.matchesName(tag, "IsGlobal"))
				{
					newState = 19;
				}
				else if (StringUtils.matchesName(tag, "OptionSetType"))
				{
					newState = 20;
				}
				else if (StringUtils.matchesName(tag, "Description"))
				{
					newState = 37;
				}
				else if (StringUtils.matchesName(tag, "DisplayName"))
				{
					newState = 38;
				}
				else if (StringUtils.matchesName(tag, "Options"))
				{
					newState = 49;
				}
				break;
			case 37:
				if (StringUtils.matchesName(tag, "UserLocalizedLabel"))
				{
					newState = 41;
				}
				break;
			case 38:
				if (StringUtils.matchesName(tag, "UserLocalizedLabel"))
				{
					newState = 48;
				}
				break;
			case 39:
				if (StringUtils.matchesName(tag, "String"))
					newState = 50;
				break;
			case 41:
				//Label of the description
				if (StringUtils.matchesName(tag, "Label"))
					newState = 51;			
				break;	
			case 48:
				//Label of the display name
				if (StringUtils.matchesName(tag, "Label"))
					newState = 52;				
				break;	
			case 49:
				if (StringUtils.matchesName(tag, "OptionMetadata"))
					newState = 53;
				break;	
			case 53:
				if (StringUtils.matchesName(tag, "Value"))
					newState = 54;
				else if (StringUtils.matchesName(tag, "Label"))
					newState = 56;
			
				break;
			case 56:
				if (StringUtils.matchesName(tag, "UserLocalizedLabel"))
					newState = 57;
				break;
			case 57:
				//Label of an option
				if (StringUtils.matchesName(tag, "Label"))
					newState = 64; 
				break;
			case 80:
				if (StringUtils.matchesName(tag, "EntityKeyMetadata"))
					newState = 81;
				break;
			case 84:
				if (StringUtils.matchesName(tag, "String"))
					newState = 87;
				break;
			case 88:
				if (StringUtils.matchesName(tag, "Value"))
					newState = 89;
				break;				
			default:
				newState = 255;
		}		
		return newState;
	} 

	@Override
	protected void checkLookupAttribute(int state, String tag) throws DialectException {
		//remember the element type of the option set
		if(state==17){
			entity.typeName = getElementType();
			if (StringUtils.matchesName(entity.typeName, "LookupAttributeMetadata"))
				inLookup= true;
			else
				inLookup= false;
		}
	}
		
	@Override
	protected void handleValue(int state, String tag, String value) throws DialectException {
		switch (state)
		{
			//end of an option set: describe its values and report it
			case 17:
				entity.description = (StringUtils.defaultIfEmpty(entity.description, "")+" "+String.format(("The %1$s column should have one of the following values (%2$s)."), entity.name, entity.valueList.toString()));
				addOptionSet(entity);
				entity.reset();
				break;
			case 18:
				entity.name= value;
				break;
			case 19:
				entity.isGlobal= value;
				break;
			case 20:
				entity.optionSetType= value;
				if (StringUtils.matchesName(entity.optionSetType, "Picklist") || 
						StringUtils.matchesName(entity.optionSetType, "Status") ||
						StringUtils.matchesName(entity.optionSetType, "State"))
					inPicklist=true;
				else if (StringUtils.matchesName(entity.optionSetType, "PartyList"))
					inPartyList=true;
				break;
			case 51:
				//<b:Label> under <b:Description>
				entity.description= value;
				break;
			case 52:
				//<b:Label> under <b:DisplayName>
				entity.displayName = value;
				break;
			case 53: //new option
				entity.optionsText.append("\n");
				break;
			case 54: //option value
				entity.optionsText.append(value);
				break;
			case 55:
				if (inPicklist)
				{
					entity.optionsText.append("\t");
					entity.optionsText.append(value);
				}
				break;
			case 64: //option label
				if (entity.valueList.length()>0)
					entity.valueList.append(",");
				entity.valueList.append(value);
				entity.optionsText.append(value);
				entity.optionsText.append("\t");
				break;			
			
		}
	}

	private OptionSetInfo entity;	
	//True if we are parsing a picklist attribute
	private boolean inPicklist;
	//True if we are parsing a partylist attribute
	private boolean inPartyList;
	//True if we are parsing a lookup attribute
	private boolean inLookup = false;
}
