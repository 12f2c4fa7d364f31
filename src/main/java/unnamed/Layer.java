package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable layers. Subclasses supply the positioned draw and the height.
 */
public abstract class Layer {

	protected Layer() {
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
	
	/**
	 * The default reports 0 for every key.
	 */
	public int hitTest(int keyCode, int[] element, int scale) {
	    return 0;
	}
	
}
