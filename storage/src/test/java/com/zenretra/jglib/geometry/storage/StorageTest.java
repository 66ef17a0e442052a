/*
 * Builds a BiTree and an OctTree over the same five shapes and checks their culling, listing,
 * rendering and serialization against one GLFrustum, then checks Plane and Frustum classification
 * directly. The camera is set once in camera(), where the shared frustum is extracted. Any test
 * that turns the modelview must load the identity again afterwards, or later extractions inherit
 * the turn. Results are compared as sorted name sets, so the order of the found list does not
 * matter.
 */
package com.zenretra.jglib.geometry.storage;

import static org.junit.Assert.*;

import com.zenretra.jglib.geometry.Box;
import com.zenretra.jglib.geometry.Classifier;
import com.zenretra.jglib.geometry.Plane;
import com.zenretra.jglib.opengl.GLFrustum;
import com.zenretra.jglib.util.ObjectList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static org.lwjgl.opengl.GL11.*;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.util.vector.Vector3f;

/**
 * Culls with a real GLFrustum. The camera stands at the origin looking down -z, with a 90 degree
 * view: a point is in view when -100 < z < -1 and |x|, |y| < -z.
 */
public class StorageTest {

	/** Named geometry */
	static class Shape implements GeometryStorage.Geometry {
		final String name;
		final Vector3f[] points;
		/**
		 * Takes flat x, y, z triples; one or two trailing values that make no whole point are
		 * dropped by the integer division.
		 */
		Shape(String name, float... xyz) {
			this.name = name;
			points = new Vector3f[xyz.length / 3];
			for (int i = 0; i < points.length; i ++) {
				points[i] = new Vector3f(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2]);
			}
		}
		public void getCoords(ArrayList coords) {
			coords.addAll(Arrays.asList(points));
		}
	}

	/** In view */
	static final Shape A = new Shape("A", -1, -1, -10, 0, -1, -10, -1, 0, -10), B = new Shape("B", 1, 1, -12, 2, 1, -12, 1, 2, -12);
	/** Out of view */
	static final Shape C = new Shape("C", 50, -1, -10, 51, -1, -10, 50, 0, -10), D = new Shape("D", 60, 1, -12, 61, 1, -12, 60, 2, -12);
	/** Partly in view, across every split of the root */
	static final Shape S = new Shape("S", 0, 0, -10, 55, 2, -12);

	/**
	 * Shared by every test and by the revisible helper; its planes hold only after camera() has
	 * run.
	 */
	static GLFrustum frustum = new GLFrustum();

	@BeforeClass
	public static void camera() throws Exception {
		Display.setDisplayMode(new DisplayMode(64, 64));
		Display.create();
		glMatrixMode(GL_PROJECTION);
		glFrustum(-1, 1, -1, 1, 1, 100);
		glMatrixMode(GL_MODELVIEW);
		frustum.extract();
	}

	static GeometryStorage[] trees() {
		ObjectList all = new ObjectList(5);
		all.addAll(new Object[] {A, B, C, D, S});
		// Fresh trees on each call, so no test sees what another test's passes left in a tree.
		return new GeometryStorage[] {new BiTree(all, 1, 0.5f), new OctTree(all, 1, 0.5f)};
	}

	static TreeSet names(ObjectList list) {
		TreeSet names = new TreeSet();
		for (int i = 0; i < list.size(); i ++) {
			names.add(((Shape) list.get(i)).name);
		}
		// A shape reached through two nodes would appear twice in the list but once in the set, so
		// this check catches it.
		assertEquals("no duplicates", list.size(), names.size());
		return names;
	}

	static TreeSet visible(GeometryStorage tree, Classifier classifier) {
		ObjectList found = new ObjectList(5);
		tree.visible(classifier, found, 0);
		return names(found);
	}

	/**
	 * revisible is reached through each concrete tree type, and always with the shared forward
	 * frustum, whatever frustum the last visible pass used.
	 */
	static TreeSet revisible(GeometryStorage tree) {
		ObjectList found = new ObjectList(5);
		if (tree instanceof BiTree) {
			((BiTree) tree).revisible(frustum, found, 0);
		} else {
			((OctTree) tree).revisible(frustum, found, 0);
		}
		return names(found);
	}

	@Test
	public void visibleFindsWhatIsInViewAndKeepsStraddlersInTheirNode() {
		GeometryStorage[] trees = trees();
		// Only S, which crosses the root's splits, is expected to stay in the root's own contents.
		assertEquals(Arrays.asList(S), Arrays.asList(((BiTree) trees[0]).contents));
		assertEquals(Arrays.asList(S), Arrays.asList(((OctTree) trees[1]).contents));
		for (GeometryStorage tree : trees) {
			// C and D sit at x 50 and beyond, where |x| > -z, so they are culled; S counts because
			// part of it is in view.
			assertEquals(new TreeSet(Arrays.asList("A", "B", "S")), visible(tree, frustum));
		}
	}

	@Test
	public void revisibleRepeatsThePassAndSkipsANodeFoundOutside() {
		for (GeometryStorage tree : trees()) {
			assertEquals(visible(tree, frustum), revisible(tree));
			// Turned round, the camera sees nothing
			glRotatef(180, 0, 1, 0);
			GLFrustum behind = new GLFrustum();
			behind.extract();
			// Restores the identity so the next tree's turn starts from the unturned camera and
			// later tests see it too.
			glLoadIdentity();
			assertTrue(visible(tree, behind).isEmpty());
			// Though given the forward frustum, revisible is expected to find nothing, since the
			// visible pass just before it found everything outside.
			assertTrue(revisible(tree).isEmpty());
			assertEquals(3, visible(tree, frustum).size());
		}
	}

	@Test
	public void addAllGivesAll() {
		for (GeometryStorage tree : trees()) {
			ObjectList found = new ObjectList(5);
			tree.addAll(found);
			assertEquals(new TreeSet(Arrays.asList("A", "B", "C", "D", "S")), names(found));
		}
	}

	@Test
	public void renderLeavesNoGLError() {
		GeometryStorage[] trees = trees();
		for (GeometryStorage tree : trees) {
			tree.visible(frustum, new ObjectList(5), 0);
		}
		((BiTree) trees[0]).render();
		((OctTree) trees[1]).render();
		assertEquals(GL_NO_ERROR, glGetError());
	}

	@Test
	public void restoredTreeCullsTheSame() throws Exception {
		for (GeometryStorage tree : trees()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(tree);
			out.close();
			GeometryStorage restored = (GeometryStorage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			assertEquals(visible(tree, frustum), visible(restored, frustum));
		}
	}

	@Test
	public void planeClassification() {
		// For the plane x - 6 = 0, (7, 0, 0) gives 1, (5, 9, 9) gives -1 and (6, 1, 2) gives 0.
		Plane plane = new Plane(1, 0, 0, -6);
		assertSame(Plane.IN_FRONT_OF, plane.classify(new Vector3f(7, 0, 0)));
		assertSame(Plane.BEHIND, plane.classify(new Vector3f(5, 9, 9)));
		assertSame(Plane.COINCIDENT, plane.classify(new Vector3f(6, 1, 2)));
		// COINCIDENT adds nothing to either side; front with behind, or anything with SPANNING,
		// gives SPANNING.
		assertSame(Plane.BEHIND, Plane.COINCIDENT.add(Plane.BEHIND));
		assertSame(Plane.IN_FRONT_OF, Plane.IN_FRONT_OF.add(Plane.COINCIDENT));
		assertSame(Plane.BEHIND, Plane.BEHIND.add(Plane.BEHIND));
		assertSame(Plane.SPANNING, Plane.IN_FRONT_OF.add(Plane.BEHIND));
		assertSame(Plane.SPANNING, Plane.SPANNING.add(Plane.IN_FRONT_OF));
	}

	@Test
	public void frustumClassification() {
		ArrayList in = new ArrayList(), across = new ArrayList(), out = new ArrayList();
		A.getCoords(in);
		S.getCoords(across);
		C.getCoords(out);
		// A's box, x and y from -1 to 0 at z = -10, has every corner strictly inside; S's reaches
		// x = 55 past the right side yet no plane has all its corners behind; C's, x from 50 to
		// 51, lies wholly behind the right plane.
		assertSame(Classifier.INSIDE, frustum.classify(Box.computeAABB(in)));
		assertSame(Classifier.SPANNING, frustum.classify(Box.computeAABB(across)));
		assertSame(Classifier.OUTSIDE, frustum.classify(Box.computeAABB(out)));
		assertSame(Classifier.INSIDE, frustum.classify(0, 0, -50));
		assertSame(Classifier.OUTSIDE, frustum.classify(0, 0, 5));
		// With the identity modelview the left plane is x - z = 0, so (-10, 0, -10) lies exactly
		// on it.
		assertSame(Classifier.SPANNING, frustum.classify(-10, 0, -10));
	}
}
