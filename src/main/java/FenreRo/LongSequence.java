package FenreRo;

/**
 * Counter holding a long value that is advanced through {@link #advance}.
 */
public class LongSequence extends AbstractCounter {

	private long remainder = -1;

	public LongSequence(long value) {
		super(value);
	}

	@Override
	protected void reset() {
		remainder = -1;
		setValue(1L);
	}

	@Override
	protected AbstractCounter copy() {
		LongSequence value = new LongSequence((long)getValue());
		value.remainder = remainder;
		return value;
	}

	/**
	 * Advances the sequence, moving to the next value once the current one has
	 * been counted often enough to cover its share of the total.
	 *
	 * @param start     number of shares the total is split into
	 * @param increment total to split
	 * @param restart   whether to flush before advancing
	 */
	public void advance(long start, int increment, boolean restart) {
		if (restart) {
			flush();
		}

		long r = increment / start;
		if (remainder < 0) {
			remainder = increment - r * start;
		}

		long value = (long)getValue();
		long count = getCount();

		boolean stop = (count > r);
		if (count == r) {
			if (remainder > 0) {
				remainder--;
			} else {
				stop = true;
			}
		}

		if (stop) {
			setValue(value + 1L);
			markChanged();
		}
		commit();
	}
}
