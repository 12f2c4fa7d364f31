/*
 * Sets the panel's current index and immediately refreshes the selection.
 */
package unnamed;

public final class OptionsPanel extends Panel {
    public final void setIndex(int index) {
        currentIndex = index;
        updateSelection(currentIndex);
    }
}
