package com.zenretra.jglib.geometry;

import java.io.Serializable;
import java.util.ArrayList;

import org.lwjgl.util.vector.Vector3f;

/**
 * An axis-aligned box, from its low corner (px, py, pz) to its high corner (ex, ey, ez).
 */
public class Box implements Serializable {

	/** Low corner */
	public float px, py, pz;

	/** High corner */
	public float ex, ey, ez;

	/**
	 * Compute the bounds of a list of points
	 * @param coords a list of <code>Vector3f</code>
	 * @return the smallest box holding every point; an empty list gives an empty box at the origin
	 */
	public static Box computeAABB(ArrayList coords) {
		Box box = new Box();
		for (int i = 0; i < coords.size(); i ++) {
			Vector3f vec = (Vector3f) coords.get(i);
			if (i == 0 || vec.x < box.px) box.px = vec.x;
			if (i == 0 || vec.y < box.py) box.py = vec.y;
			if (i == 0 || vec.z < box.pz) box.pz = vec.z;
			if (i == 0 || vec.x > box.ex) box.ex = vec.x;
			if (i == 0 || vec.y > box.ey) box.ey = vec.y;
			if (i == 0 || vec.z > box.ez) box.ez = vec.z;
		}
		return box;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return "Box[(" + px + ", " + py + ", " + pz + ") - (" + ex + ", " + ey + ", " + ez + ")]";
	}
}
