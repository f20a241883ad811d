/*
 * Reads an entity-metadata response as a tag-driven state machine and collects one holder per
 * included entity. nextState maps the current state and the next tag name to a state number, and
 * endElement gets that number as its type when the element closes. endElement copies text values
 * into the current holder. When an EntityMetadata element ends, endElement hands the holder on and
 * starts a new one.
 */
package FenreRo;

class MetadataResponseHandler extends XmlHandler {

	private EntityMetadataHolder entity;

	public MetadataResponseHandler(XmlContext context) {
		super(context);
		this.entity = new EntityMetadataHolder();
	}

	/**
	 * Nothing is done when an element starts; every value is taken when its element ends.
	 */
	@Override
	protected void startElement(int type, String name) {
	}

	@Override
	protected void endElement(int type, String name, String value) throws ParseException {
		// For example, the path Envelope, Body, ExecuteResponse, ExecuteResult, Results,
		// KeyValuePairOfstringanyType, value, EntityMetadata, DisplayName, UserLocalizedLabel,
		// Label walks states 1, 3, 4, 5, 6, 7, 9, 16, 21, 34, 37, so the Label text becomes
		// displayName.
		switch (type) {
			case 16:
				// end of an EntityMetadata element
				if (AttributeTypes.isIncluded(this.entity.logicalName)) {
					addResult(this.entity);
				}
				// Each holder made here starts with an empty description, so an entity without a
				// Description label keeps "".
				this.entity = new EntityMetadataHolder();
				this.entity.description = "";
				break;
			case 17:
				this.entity.schemaName = value;
				break;
			case 18:
				this.entity.logicalName = value;
				break;
			case 20:
				this.entity.primaryIdAttribute = value;
				break;
			case 23:
				this.entity.changeTrackingEnabled = value;
				break;
			// State 25 is the Value child inside IsAuditEnabled, not the IsAuditEnabled tag
			// itself.
			case 25:
				this.entity.auditEnabled = value;
				break;
			case 32:
				this.entity.customEntity = value;
				break;
			case 37:
				this.entity.displayName = value;
				break;
			// State 38 is the Label under DisplayName, LocalizedLabels, LocalizedLabel; state 37
			// is the Label under DisplayName, UserLocalizedLabel.
			case 38:
				this.entity.localizedDisplayName = value;
				break;
			case 39:
				this.entity.description = value;
				break;
			default:
				break;
		}
	}

	@Override
	protected int nextState(int state, String tagName) {
		// 255 marks an unrecognised path. Any tag not listed for the current state leads there,
		// and 255 only leads back to 255, so a whole unknown subtree is skipped.
		int nextState = 255;
		switch (state) {

			case 0:

				if (StringUtils.equalsIgnoreCase(tagName, "Envelope"))
					nextState = 1;
				break;

			case 1:

				if (StringUtils.equalsIgnoreCase(tagName, "Body"))
					nextState = 3;
				break;

			case 3:

				if (StringUtils.equalsIgnoreCase(tagName, "ExecuteResponse"))
					nextState = 4;
				break;

			case 4:

				if (StringUtils.equalsIgnoreCase(tagName, "ExecuteResult"))
					nextState = 5;
				break;

			case 5:

				if (StringUtils.equalsIgnoreCase(tagName, "Results"))
					nextState = 6;
				break;

			case 6:

				if (StringUtils.equalsIgnoreCase(tagName, "KeyValuePairOfstringanyType"))
					nextState = 7;
				break;

			// Only value goes on to entity data; the key branch (8) has no transitions, so its
			// children fall to 255.
			case 7:

				if (StringUtils.equalsIgnoreCase(tagName, "key"))
					nextState = 8;
				else if (StringUtils.equalsIgnoreCase(tagName, "value"))
					nextState = 9;
				break;

			case 9:

				if (StringUtils.equalsIgnoreCase(tagName, "EntityMetadata"))
					nextState = 16;
				break;

			case 16:

				if (StringUtils.equalsIgnoreCase(tagName, "SchemaName"))
					nextState = 17;
				else if (StringUtils.equalsIgnoreCase(tagName, "LogicalName"))
					nextState = 18;
				else if (StringUtils.equalsIgnoreCase(tagName, "ObjectTypeCode"))
					nextState = 19;
				else if (StringUtils.equalsIgnoreCase(tagName, "PrimaryIdAttribute"))
					nextState = 20;
				else if (StringUtils.equalsIgnoreCase(tagName, "DisplayName"))
					nextState = 21;
				else if (StringUtils.equalsIgnoreCase(tagName, "Description"))
					nextState = 22;
				else if (StringUtils.equalsIgnoreCase(tagName, "ChangeTrackingEnabled"))
					nextState = 23;
				else if (StringUtils.equalsIgnoreCase(tagName, "IsAuditEnabled"))
					nextState = 24;
				else if (StringUtils.equalsIgnoreCase(tagName, "IsCustomEntity"))
					nextState = 32;
				break;

			// DisplayName branches two ways: LocalizedLabels leads to localizedDisplayName and
			// UserLocalizedLabel leads to displayName.
			case 21:

				if (StringUtils.equalsIgnoreCase(tagName, "LocalizedLabels"))
					nextState = 33;
				else if (StringUtils.equalsIgnoreCase(tagName, "UserLocalizedLabel"))
					nextState = 34;
				break;

			case 22:

				if (StringUtils.equalsIgnoreCase(tagName, "UserLocalizedLabel"))
					nextState = 35;
				break;

			case 24:

				if (StringUtils.equalsIgnoreCase(tagName, "Value"))
					nextState = 25;
				break;

			case 33:

				if (StringUtils.equalsIgnoreCase(tagName, "LocalizedLabel"))
					nextState = 36;
				break;

			case 34:

				if (StringUtils.equalsIgnoreCase(tagName, "Label"))
					nextState = 37;
				break;

			case 35:

				if (StringUtils.equalsIgnoreCase(tagName, "Label"))
					nextState = 39;
				break;

			case 36:

				if (StringUtils.equalsIgnoreCase(tagName, "Label"))
					nextState = 38;
				break;

			default:

				nextState = 255;
				break;
		}

		return nextState;
	}

}
