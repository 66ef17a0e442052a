package com.zenretra.jglib.geometry;

/**
 * Something that classifies boxes as inside or outside of itself.
 */
public interface Classifier {

	/**
	 * Where a box lies against the classifier
	 */
	public static final class Classification {

		/** Name */
		private final String name;

		/**
		 * Constructor
		 */
		private Classification(String name) {
			this.name = name;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return name;
		}
	}

	/** Wholly inside */
	public static final Classification INSIDE = new Classification("INSIDE");

	/** Wholly outside */
	public static final Classification OUTSIDE = new Classification("OUTSIDE");

	/** The box holds the classifier */
	public static final Classification ENCLOSING = new Classification("ENCLOSING");

	/** Partly inside */
	public static final Classification SPANNING = new Classification("SPANNING");

	/**
	 * Classify a box
	 * @param box
	 * @return INSIDE, OUTSIDE, ENCLOSING or SPANNING
	 */
	public Classification classify(Box box);
}
