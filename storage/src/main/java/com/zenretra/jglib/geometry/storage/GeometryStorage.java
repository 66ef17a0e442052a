package com.zenretra.jglib.geometry.storage;

import com.zenretra.jglib.geometry.Classifier;
import com.zenretra.jglib.util.ObjectList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An interface to an object that stores geometry
 */
public interface GeometryStorage {

	/**
	 * Enumerate visible contents, as classified by the given frustum. This method also sets
	 * up the <code>visible</code> flag in each <strong>node</strong>, to save on further
	 * <strong>node</strong> testing. Note that it does not set the <code>visible</code> flag
	 * in individual geometries.
	 * 
	 * @param frustum
	 * @param visibleContents
	 * @param threshold 
	 */
	public void visible(Classifier frustum, ObjectList visibleContents, int threshold);
	
	// Geometry that can be stored
	public static interface Geometry extends Serializable {

		// Append the coordinates to the list
		public void getCoords(ArrayList coords);
		
	}
	
	// Add all contents
	public void addAll(ObjectList insideContents);
	
}
