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
		LongSequence sequence = new LongSequence((long)getValue());
		sequence.remainder = remainder;
		return sequence;
	}

	/**
	 * Advances the sequence, moving to the next value once the current one has
	 * been counted often enough to cover its share of the total.
	 *
	 * @param buckets   number of shares the total is split into
	 * @param rows      total to split
	 * @param restart   whether to flush before advancing
	 */
	public void advance(long buckets, int rows, boolean restart) {
		if (restart) {
			flush();
		}

		// Integer division: rows 10 and buckets 3 give 3 per bucket with a remainder of 1. A zero
		// buckets value throws ArithmeticException.
		long rowsPerBucket = rows / buckets;
		// -1 means the remainder is not yet computed. It is computed once per run, and reset
		// restores -1.
		if (remainder < 0) {
			remainder = rows - rowsPerBucket * buckets;
		}

		long value = (long)getValue();
		long count = getCount();

		boolean stop = (count > rowsPerBucket);
		// At exactly the share, one leftover row is granted instead of stepping. Once the
		// remainder is used up, the value steps.
		if (count == rowsPerBucket) {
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
