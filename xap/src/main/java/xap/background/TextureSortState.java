/*
 * Binds one texture on one texture unit before drawing and sorts by the texture's ID, so draws
 * sharing a texture can be grouped; capabilities are read when the state is constructed.
 */
package xap.background;

import com.zenretra.jglib.opengl.GL;
import com.zenretra.jglib.opengl.GLRenderableObject;
import com.zenretra.jglib.renderer.State;

import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GLContext;

/**
 * TextureSortState
 */
public final class TextureSortState implements State {

	/** Texture unit */
	private final int unit;
	/** Texture */
	private final GLRenderableObject texture;
	/** Capabilities */
	private final ContextCapabilities capabilities = GLContext.getCapabilities ();
	
	/**
	 * Constructor
	 */
	public TextureSortState (int unit, GLRenderableObject texture) {
		this.unit = unit;
		this.texture = texture;
	}
	
	/**
	 * @see com.zenretra.jglib.renderer.State#preRender()
	 */
	public void preRender () {
		// Without ARB multitexture no unit is selected, so the texture binds to whichever unit is
		// active.
		if (capabilities.GL_ARB_multitexture) {
		  GL.glActiveTexture(GL13.GL_TEXTURE0 + unit);
		}
		texture.render ();
	}

	/**
	 * @see com.zenretra.jglib.renderer.State#postRender()
	 */
	public void postRender () {
	}

	/**
	 * @see com.zenretra.jglib.renderer.State#sortOrder()
	 */
	public int sortOrder () {
		// The unit is ignored, so states sharing a texture sort equally.
		return texture.getID ();
	}

}
