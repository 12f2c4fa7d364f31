/*
 * Starts the game on the first startApp() by creating a StageEngine canvas, passing it to a
 * GameEngine and showing it. Later it forwards resume, pause and destroy (state 3) to that canvas.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;
import unnamed.GameScreen2;
import unnamed.StageEngine;

public class TheInfectedMIDlet extends MIDlet {

	private GameScreen2 canvas;

	public void startApp() {
		if(canvas == null)
		{
			canvas = new StageEngine(this);
			new GameEngine(canvas);
			Display.getDisplay(this).setCurrent(canvas);
		}
		else
		{
			canvas.showNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
        canvas.notifyState(3);
    }

	public void pauseApp() {
		canvas.hideNotify();
	}
}
