/*
 * Array-backed LIFO stack of ints that starts with 16 slots and doubles its array when it fills.
 */
package FenreRo;

/**
 * Implements a stack of integers with an underlying array.
 */
class IntStack {

	private int[] stack;
	private int capacity;
	private int size;

	public IntStack() {
		this.stack = new int[16];
		this.capacity = 16;
		this.size = 0;
	}

	public void clear() {
		size = 0;
	}

	public void push(int n) {
		stack[size++] = n;
		// Growing as soon as the last slot is filled keeps a free slot for the next push; for
		// example, the 16th push doubles capacity from 16 to 32.
		if (size == capacity) {
			capacity *= 2;
			int[] s = new int[capacity];
			System.arraycopy(stack, 0, s, 0, size);
			stack = s;
		}
	}

	public int pop() {
		return stack[--size];
	}

	public int peek() {
		return stack[size-1];
	}

	public int getSize() {
		return size;
	}
}
