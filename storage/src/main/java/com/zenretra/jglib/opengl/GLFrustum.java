package com.zenretra.jglib.opengl;

import com.zenretra.jglib.geometry.Frustum;

import java.nio.FloatBuffer;

import static org.lwjgl.opengl.GL11.*;
import org.lwjgl.BufferUtils;

/**
 * A frustum taken from the current OpenGL camera.
 */
public class GLFrustum extends Frustum {

	/** Matrix scratch buffers */
	private static final FloatBuffer projection = BufferUtils.createFloatBuffer(16), modelview = BufferUtils.createFloatBuffer(16);

	/**
	 * Set the six planes from the current projection and modelview matrices, so that what the
	 * camera sees lies inside.
	 */
	public void extract() {
		projection.clear();
		modelview.clear();
		glGetFloat(GL_PROJECTION_MATRIX, projection);
		glGetFloat(GL_MODELVIEW_MATRIX, modelview);

		// Clip matrix = projection * modelview, both column-major
		float[] clip = new float[16];
		for (int col = 0; col < 4; col ++) {
			for (int row = 0; row < 4; row ++) {
				for (int k = 0; k < 4; k ++) {
					clip[col * 4 + row] += projection.get(k * 4 + row) * modelview.get(col * 4 + k);
				}
			}
		}

		// Planes 0 to 5 are the fourth row plus and minus rows x, y and z in turn
		for (int i = 0; i < plane.length; i ++) {
			int row = i >> 1;
			float sign = (i & 1) == 0 ? 1 : -1;
			plane[i].a = clip[3] + sign * clip[row];
			plane[i].b = clip[7] + sign * clip[4 + row];
			plane[i].c = clip[11] + sign * clip[8 + row];
			plane[i].d = clip[15] + sign * clip[12 + row];
		}
	}
}
