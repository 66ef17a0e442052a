package com.zenretra.jglib.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A growable list of objects, used to carry geometry in and out of storage.
 */
public class ObjectList extends ArrayList {

	/**
	 * Constructor
	 * @param capacity initial capacity
	 */
	public ObjectList(int capacity) {
		super(capacity);
	}

	/**
	 * Append every element of the array
	 * @param objects
	 */
	public void addAll(Object[] objects) {
		addAll(Arrays.asList(objects));
	}
}
