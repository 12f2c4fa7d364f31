package unnamed;

/**
 * The music player GameEngine drives: play(id) starts the tune of resource id.
 */
public interface Player {
    void play(int id);

    void pause();

    void resume();

    void close();
}
