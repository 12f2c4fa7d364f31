/*
 * Owns the single current screen and swaps it by numeric scene id. setScene does nothing for the
 * current id; otherwise it releases the old screen's layers, empties ResourceCache, builds the
 * screen type that the id maps to, and calls enter on it. Some ids also switch and pause sound
 * first.
 */
package unnamed;

public final class SceneManager {
    private short sceneId;
    public static GameScreen scene;
    /**
     * Stores itself as the static instance; sceneId starts at -1 so the first setScene(0) passes
     * the same-id check.
     */
    public SceneManager() {
        instance = this;
        sceneId = -1;
        setScene((short) 0);
    }

    public final void setScene(short id) {
        if(sceneId != id) {
            if(scene != null) {
                scene.releaseLayers();
                scene = null;
            }

            sceneId = id;
            // Every scene change drops all cached tile sets and fonts, so the new screen has to
            // load what it needs.
            ResourceCache.reset();

            TitleScene titleScene;
            SceneManager sceneManager = this;
            switch(sceneId) {
                case 0:
                    scene = new IdleScene();
                    break;

                case 3:
                    // Scene 3 switches to sound 100 and pauses it, then falls into the shared
                    // ContentScreen case.
                    GameEngine.instance.switchSound(100);
                    GameEngine.instance.pauseSound();
                    // falls through to create the content screen
                case 16:
                case 40:
                case 41:
                case 45:
                    scene = new ContentScreen(sceneManager.sceneId);
                    break;

                case 17:
                    scene = titleScene = new TitleScene(sceneManager.sceneId);

                    titleScene.startTransition();
                    // Only scene 17 also resets the static TitleScene cursor and scroll.
                    TitleScene.cursor = 0;
                    TitleScene.scroll = 0;
                    // The sound id is the scene id itself.
                    GameEngine.instance.switchSound(sceneManager.sceneId);
                    GameEngine.instance.pauseSound();
                    break;

                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                    scene = titleScene = new TitleScene(sceneManager.sceneId);

                    titleScene.startTransition();
                    GameEngine.instance.switchSound(sceneManager.sceneId);
                    GameEngine.instance.pauseSound();
                    break;

                case 42:
                    // The MenuScreen argument differs per id: 42 gives 1, 43 gives 0, 44 gives 3,
                    // 46 gives 2.
                    scene = new MenuScreen(1);
                    break;

                case 43:
                    scene = new MenuScreen(0);
                    break;

                case 44:
                    scene = new MenuScreen(3);
                    break;

                case 46:
                    scene = new MenuScreen(2);
                    break;

                default:
                    break;
            }

            scene.enter();
        }
    }

    public static SceneManager instance;
}
