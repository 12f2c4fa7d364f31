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
	 * Draws with width, height and align all 0.
	 */
	public void draw(Graphics g) {
	    this.draw(g, 0, 0, 0);
	}
	
	public abstract void draw(Graphics g, int width, int height, int align);
	
	public abstract int getHeight();

	/** 0 a Sprite, 1 a FrameInfo, 2 an AnimatedSprite. */
	public abstract int getKind();
	
	/**
	 * The default reports 0 for every key.
	 */
	public int query(int keyCode, int[] element, int scale) {
	    return 0;
	}
	
}
