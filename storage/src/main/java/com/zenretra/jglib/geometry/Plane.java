package com.zenretra.jglib.geometry;

import org.lwjgl.util.vector.Vector3f;

/**
 * The plane a·x + b·y + c·z + d = 0. Points where the left side is positive lie in front of it.
 */
public class Plane {

	/**
	 * Where geometry lies against a plane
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
		 * Combine with the classification of another part of the same geometry
		 * @param other
		 * @return this, when both are the same or other is COINCIDENT; other, when this is
		 * COINCIDENT; else SPANNING
		 */
		public Classification add(Classification other) {
			if (this == COINCIDENT) {
				return other;
			} else if (this == other || other == COINCIDENT) {
				return this;
			} else {
				return SPANNING;
			}
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return name;
		}
	}

	/** On the positive side */
	public static final Classification IN_FRONT_OF = new Classification("IN_FRONT_OF");

	/** On the negative side */
	public static final Classification BEHIND = new Classification("BEHIND");

	/** On the plane */
	public static final Classification COINCIDENT = new Classification("COINCIDENT");

	/** On both sides */
	public static final Classification SPANNING = new Classification("SPANNING");

	/** Coefficients */
	public float a, b, c, d;

	/**
	 * Constructor
	 */
	public Plane(float a, float b, float c, float d) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
	}

	/**
	 * Signed distance of a point, positive in front; a true distance only when (a, b, c) has
	 * length 1
	 */
	public float distance(float x, float y, float z) {
		return a * x + b * y + c * z + d;
	}

	/**
	 * Classify a point against this plane
	 * @param vec
	 * @return IN_FRONT_OF, BEHIND or COINCIDENT
	 */
	public Classification classify(Vector3f vec) {
		float distance = distance(vec.x, vec.y, vec.z);
		if (distance > 0) {
			return IN_FRONT_OF;
		} else if (distance < 0) {
			return BEHIND;
		} else {
			return COINCIDENT;
		}
	}
}
