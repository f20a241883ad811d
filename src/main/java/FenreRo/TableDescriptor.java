/*
 * Mutable holder for a table's name, its schema name and many other text buffers, plus int, long
 * and boolean counters. The constructor calls reset, which sets every counter to zero or false and
 * calls clear on every buffer, so one instance can be reset and filled again. Only the table and
 * schema names have getters here.
 */
package FenreRo;

public class TableDescriptor implements Cloneable {

	private int counter;

	private TextBuffer tableName = new TextBuffer();
	private TextBuffer schemaName = new TextBuffer();

	private TextBuffer typeBuffer = new TextBuffer();
	private TextBuffer collationBuffer = new TextBuffer();

	private boolean flag;
	private TextBuffer checkBuffer = new TextBuffer();

	private TextBuffer uniqueBuffer = new TextBuffer();

	private TextBuffer indexBuffer = new TextBuffer();
	private int index;

	private TextBuffer keyBuffer = new TextBuffer();

	private TextBuffer refTableBuffer = new TextBuffer();
	private TextBuffer updateRuleBuffer = new TextBuffer();
	private TextBuffer deleteRuleBuffer = new TextBuffer();

	private TextBuffer commentBuffer = new TextBuffer();

	private TextBuffer privilegeBuffer = new TextBuffer();
	private TextBuffer extraBuffer = new TextBuffer();
	private TextBuffer defaultBuffer = new TextBuffer();

	private TextBuffer sourceBuffer = new TextBuffer();
	private long offset;
	private int depth;
	private TextBuffer valueBuffer = new TextBuffer();

	public TableDescriptor() {
		reset();
	}

	/**
	 * Any buffer or counter added as a field must also be reset here, or its content would carry
	 * over to the next table described.
	 */
	public void reset() {
		counter = 0;
		flag = false;

		index = 0;
		offset = 0;
		depth = 0;

		tableName.clear();
		schemaName.clear();

		typeBuffer.clear();
		collationBuffer.clear();

		checkBuffer.clear();

		uniqueBuffer.clear();
		indexBuffer.clear();

		keyBuffer.clear();

		refTableBuffer.clear();
		updateRuleBuffer.clear();
		deleteRuleBuffer.clear();

		commentBuffer.clear();

		privilegeBuffer.clear();
		extraBuffer.clear();
		defaultBuffer.clear();

		sourceBuffer.clear();
		valueBuffer.clear();
	}

	// -----------------------------------------------------------------------------
	// TABLE
	// -----------------------------------------------------------------------------
	public String getTableName() {
		return tableName.getText();
	}

	public String getSchemaName() {
		return schemaName.getText();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so a clone shares every TextBuffer with the
		// original and buffer changes made through either show in both, while the int, long and
		// boolean fields are copied independently.
		return super.clone();
	}
}
