package unnamed;

/**
 * Has no fields; only the constructor exists.
 */
public final class TextHelper {

	public TextHelper() {
		super();
		new StringBuffer();
	}

}
