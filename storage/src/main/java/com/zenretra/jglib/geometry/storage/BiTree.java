package com.zenretra.jglib.geometry.storage;

import com.zenretra.jglib.geometry.Box;
import com.zenretra.jglib.geometry.Classifier;
import com.zenretra.jglib.geometry.Frustum;
import com.zenretra.jglib.geometry.Plane;
import com.zenretra.jglib.opengl.GLFrustum;
import com.zenretra.jglib.util.ObjectList;

import java.io.Serializable;
import java.util.ArrayList;

import static org.lwjgl.opengl.GL11.*;
import org.lwjgl.util.vector.Vector3f;

/**
 * A binary tree class, splitting each node across its longest axis.
 */
public class BiTree implements Serializable, GeometryStorage {

	// Child nodes
	protected final BiTree[] node;
	
	// Bounds
	protected final Box box;
	
	// Contents
	protected final Geometry[] contents;
	
	/**
	 * Set by visible() and addAll(), read by revisible() and render(). When a node is found
	 * outside, only its own flag is cleared. Descendants keep older values, but revisible() stops
	 * here before reaching them.
	 */
	private boolean visible;
	
	// Total geometry including children
	protected final int totalGeometry;

	/**
	 * Constructor
	 * @param newContents
	 * @param minContents number of <strong>geometries</strong> at which to stop subdividing
	 * @param minSize minimum size of a node
	 */
	public BiTree(ObjectList newContents, int minContents, float minSize) {
		int newContentsSize = newContents.size();
		
		coords.clear();
		for (int i = 0; i < newContentsSize; i ++) {
			Geometry geometry = (Geometry) newContents.get(i);
			geometry.getCoords(coords);
		}

		box = Box.computeAABB(coords);
		// A node is a leaf when every extent is at most minSize, or when it has no more than
		// minContents items.
		if ((box.ex - box.px <= minSize && box.ey - box.py <= minSize && box.ez - box.pz <= minSize) || newContentsSize <= minContents) {
			// Leaf node, with small number of bounds
			totalGeometry = newContents.size();
			contents = new Geometry[totalGeometry];
			newContents.toArray(contents);
			node = null;
			return;
		}

		// Find the longest axis. This is going to be the split plane normal.
		final float lx = box.ex - box.px;
		final float ly = box.ey - box.py;
		final float lz = box.ez - box.pz;
		Plane splitPlane;
		if (lx >= ly) {
			if (lx >= lz) {
				splitPlane = plane[0];
				// d is minus the midpoint, so the plane passes through the box centre: px 2 and ex
				// 10 give d -6, the plane x = 6. Ties pick x before z, and z before y.
				splitPlane.d = (box.ex + box.px)  * -0.5f;
			} else {
				splitPlane = plane[2];
				splitPlane.d = (box.ez + box.pz)  * -0.5f;
			}
		} else {
			if (lz >= ly) {
				splitPlane = plane[2];
				splitPlane.d = (box.ez + box.pz)  * -0.5f;
			} else {
				splitPlane = plane[1];
				splitPlane.d = (box.ey + box.py)  * -0.5f;
			}
		}
		
		// Place contents into child nodes.		
		ObjectList[] child = new ObjectList[2];
		for (int i = 0; i < 2; i ++) {
			// Capacity hints only: 100 items give 25 per child and 6 for straddlers. The max keeps
			// each at least 1.
			child[i] = new ObjectList(Math.max(1, newContentsSize >> 2));
		}
		ObjectList geom = new ObjectList(Math.max(1, newContentsSize >> 4));
		for (int i = 0; i < newContentsSize; i ++) {
			Geometry geometry = (Geometry) newContents.get(i);
			coords.clear();
			geometry.getCoords(coords);
			int length = coords.size();

			// Determine which side of the split plane the geometry would reside on
			Plane.Classification classification = Plane.COINCIDENT;
			for (int j = 0; j < length; j ++) {
				Vector3f vec = (Vector3f) coords.get(j);
				classification = classification.add(splitPlane.classify(vec));
			}
			// Only geometry classified wholly in front or wholly behind moves down. Anything else
			// stays in this node's own contents.
			if (classification == Plane.IN_FRONT_OF) {
				child[0].add(geometry);
			} else if (classification == Plane.BEHIND) {
				child[1].add(geometry);
			} else {
				geom.add(geometry);
			}
		}
		
		int totalGeometry = geom.size();
		// With nothing straddling, one child may have received every item. Building it would
		// recurse on the same list, so this node becomes a leaf holding them instead.
		if (totalGeometry <= 0) {
			// Save a few nodes here! If one of the children contains all the bounds, don't bother with an extra level.
			for (int i = 0; i < 2; i ++) {
				if (child[i].size() == newContentsSize) {
					this.totalGeometry = newContentsSize;
					contents = new Geometry[this.totalGeometry];
					child[i].toArray(contents);
					node = null;
					return;
				}
			}
			contents = null;
		} else {
			contents = new Geometry[totalGeometry];
			geom.toArray(contents);
		}

		// Empty children are dropped, so node holds only non-empty subtrees and its indices do not
		// match the front/behind slots.
		int numNodes = 0;
		for (int i = 0; i < 2; i ++) {
			if (child[i].size() > 0) {
				numNodes ++;
			} else {
				child[i] = null;
			}
		}
		
		// Create child nodes, as appropriate
		if (numNodes > 0) {
			node = new BiTree[numNodes];
			numNodes = 0;
			for (int i = 0; i < 2; i ++) {
				if (child[i] != null) {					
					node[numNodes] = new BiTree(child[i], minContents, minSize);
					// Each subtree's total is added to the straddlers kept here, so totalGeometry
					// equals the number of items passed in.
					totalGeometry += node[numNodes ++].totalGeometry;				
				}
			}
		} else {
			node = null;
		}
		
		this.totalGeometry = totalGeometry;
	}
	
	/**
	 * Add all nodes or contents below this one
	 * @param insideContents
	 */
	public void addAll(ObjectList insideContents) {
		visible = true;
		if (contents != null) {
			insideContents.addAll(contents);
		}
		if (node != null) {
			for (int i = 0; i < node.length; i ++) {
				if (node[i] != null) {
					node[i].addAll(insideContents);
				}
			}
		}
	}

	/**
	 * Enumerate visible contents again, as classified by the given frustum. Nothing is
	 * enumerated if this node was found invisible by the last call to
	 * {@link #visible(Classifier, ObjectList, int)}.
	 * 
	 * @param frustum
	 * @param visibleContents
	 * @param threshold 
	 */
	public void revisible(Classifier frustum, ObjectList visibleContents, int threshold) {
		if (!visible) return;
		// Small subtrees are taken whole without testing the frustum.
		if (totalGeometry <= threshold) {
			addAll(visibleContents);
		} else {
			Classifier.Classification classification = frustum.classify(box);
			
			if (classification == Frustum.INSIDE) {
				addAll(visibleContents);
			} else if (classification == Frustum.OUTSIDE) {
				return;
			} else if (classification == Frustum.ENCLOSING || classification == Frustum.SPANNING) {
				if (contents != null) {
					visibleContents.addAll(contents);
				}
				if (node != null) {
					for (int i = 0; i < node.length; i ++) {
						if (node[i] != null) {
							node[i].visible(frustum, visibleContents, threshold);
						}
					}
				}
			} else {
				System.out.println("Unknown classification "+classification);
			}
		}
	}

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
	public void visible(Classifier frustum, ObjectList visibleContents, int threshold) {
		if (totalGeometry <= threshold) {
			addAll(visibleContents);
		} else {
			Classifier.Classification classification = frustum.classify(box);
			
			if (classification == Frustum.INSIDE) {
				addAll(visibleContents);
			} else if (classification == Frustum.OUTSIDE) {
				visible = false;
				return;
			} else if (classification == Frustum.ENCLOSING || classification == Frustum.SPANNING) {
				visible = true;
				if (contents != null) {
					visibleContents.addAll(contents);
				}
				if (node != null) {
					for (int i = 0; i < node.length; i ++) {
						if (node[i] != null) {
							node[i].visible(frustum, visibleContents, threshold);
						}
					}
				}
			} else {
				System.out.println("Unknown classification "+classification);
			}
		}
	}

	/**
	 * Scratch list shared by every BiTree and by the recursive constructor calls. Each use clears
	 * it first, and child trees are built only after this node has finished reading it, so that
	 * order must be kept. Two trees cannot be built at once on different threads.
	 */
	private static final transient ArrayList coords = new ArrayList();
	/**
	 * Axis-aligned split planes for x, y and z. Their d is overwritten at each split, so a plane
	 * holds only until the next node is constructed.
	 */
	private static final Plane[] plane = {
		new Plane(1, 0, 0, 0),
		new Plane(0, 1, 0, 0),
		new Plane(0, 0, 1, 0)
	};

	public void render() {
		GLFrustum frustum = new GLFrustum();
		frustum.extract();

		// Blending makes the 0x80 alpha from color() draw the edges half transparent. This state
		// is still set on return.
		glEnable(GL_BLEND);
		glShadeModel(GL_SMOOTH);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		render(frustum);
	}
	
	/**
	 * Emits one vertex coloured by where it lies: green inside, red outside, blue otherwise.
	 */
	private void color(GLFrustum f, float x, float y, float z) {
		Classifier.Classification c = f.classify(x, y, z);
		if (c == Classifier.INSIDE) {
			glColor4ub((byte) 0, (byte) -1, (byte) 0, (byte) 0x80);
		} else if (c == Classifier.OUTSIDE) {
			glColor4ub((byte) -1, (byte) 0, (byte) 0, (byte) 0x80);
		} else {
			glColor4ub((byte) 0, (byte) 0, (byte) -1, (byte) 0x80);
		}
		glVertex3f(x, y, z);
	}
	
	private void render(GLFrustum frustum) {
		glBegin(GL_LINE_LOOP);
			color(frustum, box.px, box.py, box.pz);
			color(frustum, box.ex, box.py, box.pz);
			color(frustum, box.ex, box.ey, box.pz);
			color(frustum, box.px, box.ey, box.pz);
		glEnd();
		glBegin(GL_LINE_LOOP);
			color(frustum, box.px, box.py, box.ez);
			color(frustum, box.ex, box.py, box.ez);
			color(frustum, box.ex, box.ey, box.ez);
			color(frustum, box.px, box.ey, box.ez);
		glEnd();
		glBegin(GL_LINES);
			color(frustum, box.px, box.py, box.pz);
			color(frustum, box.px, box.py, box.ez);
			color(frustum, box.ex, box.py, box.pz);
			color(frustum, box.ex, box.py, box.ez);
			color(frustum, box.ex, box.ey, box.pz);
			color(frustum, box.ex, box.ey, box.ez);
			color(frustum, box.px, box.ey, box.pz);
			color(frustum, box.px, box.ey, box.ez);
		glEnd();
		// Descends only into nodes marked visible by the last pass. node never holds nulls.
		if (node != null && visible) {
			for (int i = 0; i < node.length; i ++) {
				node[i].render(frustum);
			}
		}
	}
}
