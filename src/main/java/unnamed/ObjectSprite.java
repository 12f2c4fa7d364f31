package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable layers. Subclasses supply the positioned draw and the height.
 */
public abstract class ObjectSprite {

	protected ObjectSprite() {
		super();
	}

	/**
	 * Draws at 0, 0 with transform 0.
	 */
	public void draw(Graphics g) {
	    this.draw(g, 0, 0, 0);
	}
	
	public abstract void draw(Graphics g, int x, int y, int transform);
	
	public abstract int getHeight();

	/** 0 a Sprite, 1 a FrameInfo, 2 an AnimatedSprite. */
	public abstract int getKind();
	
	/**
	 * The default reports no parts.
	 */
	public int query(int flipMode, int[] out, int flagMask) {
	    return 0;
	}
	
}
