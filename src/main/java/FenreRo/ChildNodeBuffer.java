/*
 * Collects buffered child nodes through add, then readNode folds them at a given depth into one
 * entry whose value goes to the parent counter; reset and isEmpty work on the same list.
 */
package FenreRo;

import java.util.ArrayList;
import java.util.List;

public class ChildNodeBuffer extends AbstractCounter {

	private List<BufferedNode> items;

	public ChildNodeBuffer() {
		super(null);
		items = new ArrayList<BufferedNode>();
	}

	public void readNode(int depth, ParserInput input) throws Exception {

		BufferedNode entry = new NodeReader(input).build(items, depth);
		items.clear();

		// This calls the parent add, not the override below, so the value is neither cast to
		// BufferedNode nor put back into the list that was just cleared.
		super.add(entry.getValue());
	}

	@Override
	protected AbstractCounter copy() {
		ChildNodeBuffer buffer = new ChildNodeBuffer();

		for (BufferedNode node : items) {
			buffer.items.add(node);
		}

		return buffer;
	}

	@Override
	protected void reset() {
		this.items.clear();
		super.add(null);
	}

	@Override
	public boolean isEmpty() {
		return this.items.size() == 0;
	}

	@Override
	public void add(Object value) {
		this.items.add((BufferedNode) value);
	}
}
