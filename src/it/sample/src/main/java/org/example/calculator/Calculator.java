/*
 * Serves integer addition and a one-slot memory whose store swaps in each new entry.
 */
package org.example.calculator;

import org.example.stubs.calc.CalculatorPortType;
import org.example.stubs.stubs.MemoryPortType;
import org.example.types.Entry;

public class Calculator implements CalculatorPortType, MemoryPortType {
	private Entry last;

	public int add(int a, int b) {
		return a + b;
	}

	/**
	 * Returns the entry held before this call, or null on the first call.
	 */
	public Entry store(Entry entry) {
		Entry previous = last;
		last = entry;
		return previous;
	}
}
