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
		optionSet = new OptionSetInfo();
	}

	/**
	 * Maps a child tag to a state from its parent's state, ignoring case. The path
	 * Envelope/Body/ExecuteResponse/ExecuteResult/Results/KeyValuePairOfstringanyType/value/OptionSetMetadataBase
	 * reaches 17. 255 marks an unknown tag, and states with no case below also give 255 for their
	 * children.
	 */
	@Override
	protected int nextState(int state, String tag)
	{
		//If not found set default to invalid
		int newState = 255;
	
		switch (state)    // state
		{
			case 0:
				if (StringUtils.equalsIgnoreCase(tag, "Envelope"))
					newState = 1;				
				break;
			case 1:
				if (StringUtils.equalsIgnoreCase(tag, "Body"))
					newState = 2;			
				break;
			case 2:
				if (StringUtils.equalsIgnoreCase(tag, "ExecuteResponse"))
					newState = 3;				
				break;
			case 3:
				if (StringUtils.equalsIgnoreCase(tag, "ExecuteResult"))
					newState = 4;				
				break;
			case 4:
				if (StringUtils.equalsIgnoreCase(tag, "Results"))
					newState = 5;			
				break;
			case 5:
				//<a:KeyValuePairOfstringanyType>
				if (StringUtils.equalsIgnoreCase(tag, "KeyValuePairOfstringanyType"))
					newState = 6;			
				break;	
			case 6:
				//<a:key>
				if (StringUtils.equalsIgnoreCase(tag, "key"))
					newState = 7;
				//<a:value>...</a:value>
				else if (StringUtils.equalsIgnoreCase(tag, "value"))
					newState = 8;
				break;	
			case 8:	
				if (StringUtils.equalsIgnoreCase(tag, "OptionSetMetadataBase"))
					newState = 17;				
				break;
			case 17:				
				if (StringUtils.equalsIgnoreCase(tag, "Name"))
				{
					newState = 18;
				}
				else if (StringUtils.equalsIgnoreCase(tag, "IsGlobal"))
				{
					newState = 19;
				}
				else if (StringUtils.equalsIgnoreCase(tag, "OptionSetType"))
				{
					newState = 20;
				}
				else if (StringUtils.equalsIgnoreCase(tag, "Description"))
				{
					newState = 37;
				}
				else if (StringUtils.equalsIgnoreCase(tag, "DisplayName"))
				{
					newState = 38;
				}
				else if (StringUtils.equalsIgnoreCase(tag, "Options"))
				{
					newState = 49;
				}
				break;
			// Description and DisplayName labels each sit under UserLocalizedLabel/Label, giving
			// states 51 and 52.
			case 37:
				if (StringUtils.equalsIgnoreCase(tag, "UserLocalizedLabel"))
				{
					newState = 41;
				}
				break;
			case 38:
				if (StringUtils.equalsIgnoreCase(tag, "UserLocalizedLabel"))
				{
					newState = 48;
				}
				break;
			case 39:
				if (StringUtils.equalsIgnoreCase(tag, "String"))
					newState = 50;
				break;
			case 41:
				//Label of the description
				if (StringUtils.equalsIgnoreCase(tag, "Label"))
					newState = 51;			
				break;	
			case 48:
				//Label of the display name
				if (StringUtils.equalsIgnoreCase(tag, "Label"))
					newState = 52;				
				break;	
			case 49:
				if (StringUtils.equalsIgnoreCase(tag, "OptionMetadata"))
					newState = 53;
				break;	
			// Within each OptionMetadata, Value gives 54 and Label/UserLocalizedLabel/Label gives
			// 64.
			case 53:
				if (StringUtils.equalsIgnoreCase(tag, "Value"))
					newState = 54;
				else if (StringUtils.equalsIgnoreCase(tag, "Label"))
					newState = 56;
			
				break;
			case 56:
				if (StringUtils.equalsIgnoreCase(tag, "UserLocalizedLabel"))
					newState = 57;
				break;
			case 57:
				//Label of an option
				if (StringUtils.equalsIgnoreCase(tag, "Label"))
					newState = 64; 
				break;
			case 80:
				if (StringUtils.equalsIgnoreCase(tag, "EntityKeyMetadata"))
					newState = 81;
				break;
			case 84:
				if (StringUtils.equalsIgnoreCase(tag, "String"))
					newState = 87;
				break;
			case 88:
				if (StringUtils.equalsIgnoreCase(tag, "Value"))
					newState = 89;
				break;				
			default:
				newState = 255;
		}		
		return newState;
	} 

	@Override
	protected void startElement(int state, String tag) throws DialectException {
		//remember the element type of the option set
		if(state==17){
			optionSet.typeName = getElementType();
			if (StringUtils.equalsIgnoreCase(optionSet.typeName, "LookupAttributeMetadata"))
				inLookup= true;
			else
				inLookup= false;
		}
	}
		
	@Override
	protected void endElement(int state, String tag, String value) throws DialectException {
		switch (state)
		{
			//end of an option set: describe its values and report it
			case 17:
				// If the description is empty, the text starts with a space. Example: name
				// "status" and labels "Active,Inactive" give "The status column should have one of
				// the following values (Active,Inactive)."
				optionSet.description = (StringUtils.defaultIfEmpty(optionSet.description, "")+" "+String.format(("The %1$s column should have one of the following values (%2$s)."), optionSet.name, optionSet.valueList.toString()));
				addOptionSet(optionSet);
				// Clears the collected fields so the next option set does not inherit them.
				optionSet.reset();
				break;
			case 18:
				optionSet.name= value;
				break;
			case 19:
				optionSet.isGlobal= value;
				break;
			case 20:
				optionSet.optionSetType= value;
				// Picklist, Status and State all count as picklists, ignoring case.
				if (StringUtils.equalsIgnoreCase(optionSet.optionSetType, "Picklist") || 
						StringUtils.equalsIgnoreCase(optionSet.optionSetType, "Status") ||
						StringUtils.equalsIgnoreCase(optionSet.optionSetType, "State"))
					inPicklist=true;
				else if (StringUtils.equalsIgnoreCase(optionSet.optionSetType, "PartyList"))
					inPartyList=true;
				break;
			case 51:
				//<b:Label> under <b:Description>
				optionSet.description= value;
				break;
			case 52:
				//<b:Label> under <b:DisplayName>
				optionSet.displayName = value;
				break;
			// This runs when OptionMetadata closes, so the newline follows that option's value and
			// label text.
			case 53: //new option
				optionSet.optionsText.append("\n");
				break;
			case 54: //option value
				optionSet.optionsText.append(value);
				break;
			case 55:
				if (inPicklist)
				{
					optionSet.optionsText.append("\t");
					optionSet.optionsText.append(value);
				}
				break;
			case 64: //option label
				// Commas go only between labels, e.g. "Active,Inactive".
				if (optionSet.valueList.length()>0)
					optionSet.valueList.append(",");
				optionSet.valueList.append(value);
				optionSet.optionsText.append(value);
				optionSet.optionsText.append("\t");
				break;			
			
		}
	}

	private OptionSetInfo optionSet;	
	//True if we are parsing a picklist attribute
	private boolean inPicklist;
	//True if we are parsing a partylist attribute
	private boolean inPartyList;
	//True if we are parsing a lookup attribute
	private boolean inLookup = false;
}
