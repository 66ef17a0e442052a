package com.zenretra.jglib.geometry.storage;

import com.zenretra.jglib.geometry.Box;
import com.zenretra.jglib.geometry.Classifier;
import com.zenretra.jglib.geometry.Frustum;
import com.zenretra.jglib.opengl.GLFrustum;
import com.zenretra.jglib.util.ObjectList;

import java.io.Serializable;
import java.util.ArrayList;

import static org.lwjgl.opengl.GL11.*;
import org.lwjgl.util.vector.Vector3f;

/**
 * An Octtree class.
 */
public class OctTree implements Serializable, GeometryStorage {

	// Child nodes
	protected final OctTree[] node;
	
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
	public OctTree(ObjectList newContents, int minContents, float minSize) {
		int newContentsSize = newContents.size();
		
		coords.clear();
		for (int i = 0; i < newContentsSize; i ++) {
			Geometry geometry = (Geometry) newContents.get(i);
			geometry.getCoords(coords);
		}

		box = Box.computeAABB(coords);
		// Prints for every node built, so large inputs give heavy console output.
		System.out.println("Creating node with "+newContentsSize+" items, bounds "+box);
		// A node is a leaf when every extent is at most minSize, or when it has no more than
		// minContents items.
		if ((box.ex - box.px <= minSize && box.ey - box.py <= minSize && box.ez - box.pz <= minSize) || newContentsSize <= minContents) {
			// Leaf node, with small number of bounds
			totalGeometry = newContents.size();
			contents = new Geometry[totalGeometry];
			newContents.toArray(contents);
			System.out.println("...node is a leaf.");
			node = null;
			return;
		}
		
		// Box centre. Children split at these coordinates on all three axes at once.
		final float midX = (box.px + box.ex) * 0.5f;
		final float midY = (box.py + box.ey) * 0.5f;
		final float midZ = (box.pz + box.ez) * 0.5f;
		
		// Place contents into child nodes.		
		ObjectList[] child = new ObjectList[8];
		for (int i = 0; i < 8; i ++) {
			// Capacity hints only: 100 items give 25 per child and 6 for straddlers. The max keeps
			// each at least 1.
			child[i] = new ObjectList(Math.max(1, newContentsSize >> 2));
		}
		ObjectList geom = new ObjectList(Math.max(1, newContentsSize >> 4));
		for (int i = 0; i < newContentsSize; i ++) {
			Geometry geometry = (Geometry) newContents.get(i);
			// Each vertex sets the bit of the octant it falls in, chosen by z against midZ, then
			// x, then y. A vertex lying exactly on any mid plane sets no bit.
			int octant = 0;
			coords.clear();
			geometry.getCoords(coords);
			int length = coords.size();
			for (int j = 0; j < length; j ++) {
				Vector3f vec = (Vector3f) coords.get(j);
				final float qx = vec.x;
				final float qy = vec.y;
				final float qz = vec.z;
				
				// Determine which octant the geometry would reside in
				if (qz < midZ) {
					if (qx < midX) {
						if (qy < midY) {
							octant |= 0x1;
						} else if (qy > midY) {
							octant |= 0x2;
						}
					} else if (qx > midX) {
						if (qy < midY) {
							octant |= 0x4;
						} else if (qy > midY) {
							octant |= 0x8;
						}
					}
				} else if (qz > midZ) {
					if (qx < midX) {
						if (qy < midY) {
							octant |= 0x10;
						} else if (qy > midY) {
							octant |= 0x20;
						}
					} else if (qx > midX) {
						if (qy < midY) {
							octant |= 0x40;
						} else if (qy > midY) {
							octant |= 0x80;
						}
					}
				}
			}
			// Only a single set bit sends geometry to that child. Vertices in octants 0x1 and 0x4
			// give 0x5, and geometry with every vertex on a mid plane gives 0; both stay in this
			// node. One vertex on a plane with the rest in 0x1 still goes to child 0.
			if (octant == 1) {
				child[0].add(geometry);
			} else if (octant == 2) {
				child[1].add(geometry);
			} else if (octant == 4) {
				child[2].add(geometry);
			} else if (octant == 8) {
				child[3].add(geometry);
			} else if (octant == 0x10) {
				child[4].add(geometry);
			} else if (octant == 0x20) {
				child[5].add(geometry);
			} else if (octant == 0x40) {
				child[6].add(geometry);
			} else if (octant == 0x80) {
				child[7].add(geometry);
			} else {
				// Straddles the boundary
				geom.add(geometry);
			}
		}
		
		int totalGeometry = geom.size();
		// With nothing straddling, one octant may have received every item. Building it would
		// recurse on the same list, so this node becomes a leaf holding them instead.
		if (totalGeometry <= 0) {
			// Save a few nodes here! If one of the children contains all the bounds, don't bother with an extra level.
			for (int i = 0; i < 8; i ++) {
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
			System.out.println("Added "+totalGeometry+" geometry directly to node");
			geom.toArray(contents);
		}

		// Empty octants are dropped, so node holds only non-empty subtrees and its indices do not
		// match octant numbers.
		int numNodes = 0;
		for (int i = 0; i < 8; i ++) {
			if (child[i].size() > 0) {
				numNodes ++;
			} else {
				child[i] = null;
			}
		}
		
		// Create child nodes, as appropriate
		if (numNodes > 0) {
			node = new OctTree[numNodes];
			System.out.println("Creating "+numNodes+" nodes");
			numNodes = 0;
			for (int i = 0; i < 8; i ++) {
				if (child[i] != null) {
					System.out.println("Child node "+i+": "+child[i].size());
					node[numNodes] = new OctTree(child[i], minContents, minSize);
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
	 * Scratch list shared by every OctTree and by the recursive constructor calls. Each use clears
	 * it first, and children are built only after this node has finished reading it, so that order
	 * must be kept. Two trees cannot be built at once on different threads.
	 */
	private static final transient ArrayList coords = new ArrayList();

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
