package com.zenretra.jglib.geometry;

/**
 * A view frustum: six planes facing inwards, so that a point in view lies in front of all of them.
 */
public class Frustum implements Classifier {

	/** Left, right, bottom, top, near and far planes */
	protected final Plane[] plane = new Plane[6];

	/**
	 * Constructor
	 */
	public Frustum() {
		for (int i = 0; i < plane.length; i ++) {
			plane[i] = new Plane(0, 0, 0, 0);
		}
	}

	/**
	 * Classify a box by its eight corners
	 * @return INSIDE when every corner is in front of every plane, OUTSIDE when every corner is
	 * behind one plane, else SPANNING
	 */
	public Classification classify(Box box) {
		boolean inside = true;
		for (int i = 0; i < plane.length; i ++) {
			int behind = 0;
			for (int j = 0; j < 8; j ++) {
				float distance = plane[i].distance((j & 1) == 0 ? box.px : box.ex, (j & 2) == 0 ? box.py : box.ey, (j & 4) == 0 ? box.pz : box.ez);
				if (distance < 0) {
					behind ++;
				}
				if (distance <= 0) {
					inside = false;
				}
			}
			if (behind == 8) {
				return OUTSIDE;
			}
		}
		return inside ? INSIDE : SPANNING;
	}

	/**
	 * Classify a point
	 * @return INSIDE, OUTSIDE, or SPANNING when it lies on a plane
	 */
	public Classification classify(float x, float y, float z) {
		Classification classification = INSIDE;
		for (int i = 0; i < plane.length; i ++) {
			float distance = plane[i].distance(x, y, z);
			if (distance < 0) {
				return OUTSIDE;
			} else if (distance == 0) {
				classification = SPANNING;
			}
		}
		return classification;
	}
}
