package example;

import com.zenretra.jglib.geometry.storage.BiTree;
import com.zenretra.jglib.geometry.storage.GeometryStorage;
import com.zenretra.jglib.geometry.storage.OctTree;
import com.zenretra.jglib.opengl.GLFrustum;
import com.zenretra.jglib.util.ObjectList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.util.glu.GLU.*;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.util.vector.Vector3f;

/**
 * Example: builds a BiTree and an OctTree over the geometry of a text file, culls it against a
 * camera at (0, 0, 10) looking at the origin, and draws both trees for five seconds.
 */
public class StorageExample {

	/**
	 * One line of the file: a geometry made of its points
	 */
	static class Line implements GeometryStorage.Geometry {

		/** Line number, from 1 */
		final int number;

		/** Points */
		final ArrayList points = new ArrayList();

		/**
		 * Constructor
		 */
		Line(int number) {
			this.number = number;
		}

		/**
		 * @see com.zenretra.jglib.geometry.storage.GeometryStorage.Geometry#getCoords(ArrayList)
		 */
		public void getCoords(ArrayList coords) {
			coords.addAll(points);
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return String.valueOf(number);
		}
	}

	/**
	 * Print what one pass found
	 */
	private static void report(String pass, ObjectList found, int total) {
		System.out.println(pass + ": lines " + found + ", " + found.size() + " of " + total);
	}

	/**
	 * @param args the geometry file: one geometry a line, its points as <code>x y z</code>
	 */
	public static void main(String[] args) throws Exception {
		ObjectList lines = new ObjectList(16);
		BufferedReader in = new BufferedReader(new FileReader(args[0]));
		for (String text; (text = in.readLine()) != null; ) {
			Line line = new Line(lines.size() + 1);
			String[] number = text.trim().split("\\s+");
			for (int i = 0; i + 2 < number.length; i += 3) {
				line.points.add(new Vector3f(Float.parseFloat(number[i]), Float.parseFloat(number[i + 1]), Float.parseFloat(number[i + 2])));
			}
			lines.add(line);
		}
		in.close();
		BiTree biTree = new BiTree(lines, 1, 1);
		OctTree octTree = new OctTree(lines, 1, 1);

		Display.setDisplayMode(new DisplayMode(320, 240));
		Display.create();
		glMatrixMode(GL_PROJECTION);
		gluPerspective(60, 320f / 240f, 1, 100);
		glMatrixMode(GL_MODELVIEW);
		gluLookAt(0, 0, 10, 0, 0, 0, 0, 1, 0);
		GLFrustum frustum = new GLFrustum();
		frustum.extract();

		ObjectList found = new ObjectList(lines.size());
		biTree.visible(frustum, found, 0);
		report("BiTree visible()", found, lines.size());
		found.clear();
		biTree.revisible(frustum, found, 0);
		report("BiTree revisible()", found, lines.size());
		found.clear();
		octTree.visible(frustum, found, 0);
		report("OctTree visible()", found, lines.size());
		found.clear();
		octTree.revisible(frustum, found, 0);
		report("OctTree revisible()", found, lines.size());

		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			glClear(GL_COLOR_BUFFER_BIT);
			biTree.render();
			octTree.render();
			Display.update();
			Display.sync(60);
		}
		Display.destroy();
	}
}
