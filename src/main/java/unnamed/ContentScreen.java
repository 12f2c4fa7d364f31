/*
 * Drives a family of menu and text screens from one object whose screenId picks the layout and the
 * input handling. prepare builds the backLayer, start builds a new dialog holding either a menu of
 * string ids or a block of text, and update reads the inputs each frame. Moving to another screen
 * changes screenId and the soft keys in place and then calls refresh, rather than creating a new
 * screen. Choices in the row lists and the save-slot menus leave through
 * SceneManager.instance.setScene, while other choices set the difficulty, clear progress, or start
 * and stop sound through GameEngine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ContentScreen extends GameScreen {

    /**
     * Current screen id, read by every method; update rewrites it in place, either directly or
     * through setScreen, before calling refresh.
     */
    private int screenId;

    /**
     * Copied from GameEngine.firstRun when the screen is built; the sound prompt (screen 16) reads
     * it to choose where to go next and then clears both copies.
     */
    private boolean firstRun;

    /**
     * Screens 41 and 45 start with soft keys (8, 12) and every other id with (7, 12); screen 16
     * then replaces that pair with (14, 13).
     */
    public ContentScreen(int i) {
        this.screenId = i;
        this.firstRun = GameEngine.firstRun;
        if (this.screenId == 45 || this.screenId == 41) {
            setSoftKeys(8, 12);
        } else {
            setSoftKeys(7, 12);
        }
        if (this.screenId == 16) {
            setSoftKeys(14, 13);
        }
    }

    @Override // unnamed.GameScreen
    public final void prepare() {
        // Every screen that start gives a menu (3, 4, 5, 9-14, 39, 41, 45) must get a
        // backLayer here. start reads backLayer.getBounds(0), and the default case leaves
        // backLayer unset.
        switch (this.screenId) {
            // This group gets a hidden layer with action 2 and two bindings; screens 5 and 39
            // below share the first binding but use action 1 and have no second binding.
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 40:
            case 41:
            case 42:
            case 43:
            case 45:
                this.backLayer = new ActionMap();
                this.backLayer.visible = false;
                this.backLayer.addAction(2);
                this.backLayer.addBinding(2056, 2050, 205);
                this.backLayer.addBinding(2057, 2051, 15);
                return;
            case 5:
            case 39:
                this.backLayer = new ActionMap();
                this.backLayer.visible = false;
                this.backLayer.addAction(1);
                this.backLayer.addBinding(2056, 2050, 205);
                return;
            // Screens 6 and 7 are the only ones that show their back layer, filled with colour 0.
            case 6:
            case 7:
                this.backLayer = new ActionMap();
                this.backLayer.backgroundColor = 0;
                this.backLayer.visible = true;
                this.backLayer.addAction(0);
                return;
            default:
                return;
        }
    }

    /**
     * Empty: this class adds no drawing of its own.
     */
    @Override // unnamed.GameScreen
    public final void paint(Graphics graphics) {
    }

    @Override // unnamed.GameScreen
    public final void load() {
    }

    @Override // unnamed.GameScreen
    public final void start() {
        // Font metrics that GameEngine.loadResources sets; the text screens use them to size and
        // place their dialogs.
        int textWidth = MenuItem.textWidth;
        int textHeight = MenuItem.textHeight;
        boolean hasMenu = false;
        // Text screens leave this empty and hasMenu false, so they skip the menu block below.
        int[] items = new int[0];
        // A new Dialog replaces the old one on every call, so a screen change does not keep the
        // previous menu's items or selection.
        this.dialog = new Dialog();
        switch (this.screenId) {
            case 3:
                // Main menu; these ids are what update's case 3 matches through getSelected, for
                // example 179 leads to screen 41 or 45.
                items = new int[]{1, 179, 4, 5, 6, 10};
                hasMenu = true;
                break;
            case 4:
                hasMenu = true;
                items = new int[]{3, 2};
                break;
            case 5:
                hasMenu = true;
                items = new int[]{162, 163};
                break;
            case 6:
                // Screens 6 and 7 share a fixed 154 by 178 box, with the text inset 11 px right of
                // and 6 px below its corner.
                this.dialog.setBounds(11, 21, 154, 178);
                this.dialog.setText(GameScreen.getString(176), 22, 27, 132, 165);
                break;
            case 7:
                this.dialog.setBounds(11, 21, 154, 178);
                // The text is a fixed title block followed by string 177.
                this.dialog.setText(new StringBuffer("Infected\nv1.0.23\n\n").append(GameScreen.getString(177)).toString(), 22, 27, 132, 165);
                break;
            case 8:
                // Centres a one-line prompt vertically: with textHeight 12 the text sits at (220 -
                // 12) / 2 = 104, and the box starts one line higher at 92 and is 27 + 24 = 51
                // tall.
                this.dialog.setBounds(11, ((220 - textHeight) / 2) - textHeight, 154, 27 + (textHeight << 1));
                // The x value centres string 44 across 176, so a 100 px wide string starts at 38.
                this.dialog.setText(GameScreen.getString(44), (176 - GameScreen.getStringWidth(GameScreen.getString(44))) / 2, (220 - textHeight) / 2, 154, 27);
                break;
            case 9:
                hasMenu = true;
                // Each slot shows its own string id (17 to 21) when GameData.unlocked[0][n] is set
                // and id 43 otherwise; update matches no case for 43, so a locked entry selects
                // nothing.
                items = new int[]{GameData.unlocked[0][0] ? 17 : 43, GameData.unlocked[0][1] ? 18 : 43, GameData.unlocked[0][2] ? 19 : 43, GameData.unlocked[0][3] ? 20 : 43, GameData.unlocked[0][4] ? 21 : 43};
                break;
            case 10:
                hasMenu = true;
                items = new int[]{GameData.unlocked[1][0] ? 23 : 43, GameData.unlocked[1][1] ? 24 : 43, GameData.unlocked[1][2] ? 25 : 43, GameData.unlocked[1][3] ? 26 : 43, GameData.unlocked[1][4] ? 27 : 43};
                break;
            case 11:
                hasMenu = true;
                items = new int[]{GameData.unlocked[2][0] ? 29 : 43, GameData.unlocked[2][1] ? 30 : 43, GameData.unlocked[2][2] ? 31 : 43, GameData.unlocked[2][3] ? 32 : 43, GameData.unlocked[2][4] ? 33 : 43};
                break;
            case 12:
                hasMenu = true;
                items = new int[]{GameData.unlocked[3][0] ? 35 : 43, GameData.unlocked[3][1] ? 36 : 43, GameData.unlocked[3][2] ? 37 : 43, GameData.unlocked[3][3] ? 38 : 43, GameData.unlocked[3][4] ? 39 : 43};
                break;
            case 13:
                hasMenu = true;
                // This row has only two entries, read from unlocked[4][0] and unlocked[4][1].
                items = new int[]{GameData.unlocked[4][0] ? 41 : 43, GameData.unlocked[4][1] ? 42 : 43};
                break;
            case 14:
                hasMenu = true;
                // Lists the first entry of each row of unlocked, using the ids that update's case
                // 14 maps to screens 9 to 13; a row whose first entry is locked shows 43 and
                // cannot be opened.
                items = new int[]{GameData.unlocked[0][0] ? 16 : 43, GameData.unlocked[1][0] ? 22 : 43, GameData.unlocked[2][0] ? 28 : 43, GameData.unlocked[3][0] ? 34 : 43, GameData.unlocked[4][0] ? 40 : 43};
                break;
            case 15:
                // Same layout as screen 8, but widened by one textWidth on each side: with
                // textWidth 6 the box starts at x 5 and is 154 + 12 = 166 wide.
                this.dialog.setBounds(11 - textWidth, ((220 - textHeight) / 2) - textHeight, 154 + (textWidth << 1), 27 + (textHeight << 1));
                this.dialog.setText(GameScreen.getString(45), 11, (220 - textHeight) / 2, 154, 27);
                break;
            case 16:
                this.dialog.setBounds(11 - textWidth, ((220 - textHeight) / 2) - textHeight, 154 + (textWidth << 1), 27 + (textHeight << 1));
                // Same box as screen 15 with string 68; update answers this prompt by starting or
                // stopping sound.
                this.dialog.setText(GameScreen.getString(68), 11, (220 - textHeight) / 2, 154, 27);
                break;
            case 39:
                hasMenu = true;
                items = new int[]{164, 165, 166};
                break;
            case 41:
                hasMenu = true;
                items = new int[]{180, 181};
                break;
            case 45:
                hasMenu = true;
                items = new int[]{182, 183};
                break;
        }
        // Only menu screens reach this block, and it relies on prepare having set backLayer for
        // the same screenId.
        if (hasMenu) {
            this.dialog.setItemCount(items.length);
            int[] bounds = this.backLayer.getBounds(0);
            this.dialog.setSelectionRect(bounds[0], bounds[1], bounds[2], bounds[3]);
            this.dialog.itemIds = items;
            this.dialog.build();
            // Screens 5 and 39 label the current difficulty, and screens 41 and 45 label the save
            // slot.
            if (this.screenId == 39 || this.screenId == 5) {
                this.dialog.clearLabel();
                // The label reads "<string 163>: <string 164 + difficulty>". difficulty 0..2 picks
                // strings 164..166, the same ids as screen 39's items. The string is built once
                // for drawing and once for measuring, is centred on 176 px, and sits two "W"
                // heights above the selection rectangle.
                this.dialog.setLabel(new StringBuffer(String.valueOf(GameScreen.getString(163))).append(": ").append(GameScreen.getString(164 + GameEngine.difficulty)).toString(), (176 - GameScreen.getStringWidth(new StringBuffer(String.valueOf(GameScreen.getString(163))).append(": ").append(GameScreen.getString(164 + GameEngine.difficulty)).toString())) / 2, bounds[1] - (GameScreen.getStringHeight("W") << 1));
                this.dialog.labelVisible = true;
            } else if (this.screenId == 41 || this.screenId == 45) {
                this.dialog.clearLabel();
                // A slotName equal to "-1" shows string 190; any other value shows defaultName.
                // The layout is the same as the difficulty label above.
                this.dialog.setLabel(new StringBuffer(String.valueOf(GameScreen.getString(189))).append(": ").append(GameData.slotName.compareTo("-1") == 0 ? GameScreen.getString(190) : GameData.defaultName).toString(), (176 - GameScreen.getStringWidth(new StringBuffer(String.valueOf(GameScreen.getString(189))).append(": ").append(GameData.slotName.compareTo("-1") == 0 ? GameScreen.getString(190) : GameData.defaultName).toString())) / 2, bounds[1] - (GameScreen.getStringHeight("W") << 1));
                this.dialog.labelVisible = true;
            } else {
                this.dialog.labelVisible = false;
            }
            this.dialog.visible = true;
        }
    }

    /**
     * Has the same effect as assigning screenId directly; update uses both forms.
     */
    private void setScreen(int i) {
        this.screenId = i;
    }

    @Override // unnamed.GameScreen
    public final void update() {
        super.update();
        // Each case handles one screen: inputs 14 and 15 move the selection, 18 or 13 confirm it,
        // and 12 returns to the parent screen, as the cases below use them.
        switch (this.screenId) {
            case 3:
                if (isEnabled(14)) {
                    this.dialog.previousItem();
                }
                if (isEnabled(15)) {
                    this.dialog.nextItem();
                }
                // A confirm changes only screenId and the soft keys before refresh; a selected id
                // with no case still triggers refresh and stays on screen 3.
                if (isEnabled(18) || isEnabled(13)) {
                    switch (this.dialog.getSelected()) {
                        case 1:
                            this.screenId = 4;
                            setSoftKeys(8, 12);
                            break;
                        case 4:
                            this.screenId = 5;
                            setSoftKeys(8, 12);
                            break;
                        case 5:
                            this.screenId = 6;
                            setSoftKeys(8, 7);
                            break;
                        case 6:
                            this.screenId = 7;
                            setSoftKeys(8, 7);
                            break;
                        case 10:
                            this.screenId = 8;
                            setSoftKeys(14, 13);
                            break;
                        case 179:
                            // An empty lastName leads to screen 41 and any other value to 45; both
                            // get soft keys (8, 12).
                            if (GameData.lastName.compareTo("") == 0) {
                                this.screenId = 41;
                            } else {
                                this.screenId = 45;
                            }
                            setSoftKeys(8, 12);
                            break;
                    }
                    refresh();
                    return;
                }
                return;
            case 4:
                if (isEnabled(14)) {
                    this.dialog.previousItem();
                }
                if (isEnabled(15)) {
                    this.dialog.nextItem();
                }
                // The selection switch does not return, so if 12 is also enabled in the same
                // update, the back check below still runs and screen 3 wins.
                if (isEnabled(18) || isEnabled(13)) {
                    switch (this.dialog.getSelected()) {
                        case 2:
                            this.screenId = 15;
                            setSoftKeys(14, 13);
                            refresh();
                            break;
                        case 3:
                            this.screenId = 14;
                            setSoftKeys(8, 12);
                            refresh();
                            break;
                    }
                }
                if (isEnabled(12)) {
                    this.screenId = 3;
                    setSoftKeys(7, 12);
                    refresh();
                    return;
                }
                return;
            case 5:
                if (isEnabled(14)) {
                    this.dialog.previousItem();
                }
                if (isEnabled(15)) {
                    this.dialog.nextItem();
                }
                // As in case 4, a back input in the same update overrides the choice and returns
                // to screen 3.
                if (isEnabled(18) || isEnabled(13)) {
                    switch (this.dialog.getSelected()) {
                        case 162:
                            setScreen(16);
                            setSoftKeys(14, 13);
                            refresh();
                            break;
                        case 163:
                            setScreen(39);
                            setSoftKeys(8, 12);
                            refresh();
                            break;
                    }
                }
                if (isEnabled(12)) {
                    setScreen(3);
                    setSoftKeys(7, 12);
                    refresh();
                    return;
                }
                return;
            case 6:
                if (isEnabled(14)) {
                    this.dialog.previousItem();
                }
                if (isEnabled(15)) {
                    this.dialog.nextItem();
                }
                // Input 12 is the only way out of screen 6, and it returns to the main menu.
                if (isEnabled(12)) {
                    this.screenId = 3;
                    setSoftKeys(7, 12);
                    refresh();
                    return;
                }
                return;
            case 7:
                updateAbout();
                return;
            case 8:
                updateResetPrompt();
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Soft keys are recomputed on every update from the current item, so moving onto a
                // locked entry (43) switches them to (8, 7); this also sets them on arrival from
                // screen 14, which changes screenId without setting keys.
                if (this.dialog.getSelected() == 43) {
                    setSoftKeys(8, 7);
                } else {
                    setSoftKeys(8, 12);
                }
                if (isEnabled(14)) {
                    // These screens step with decrement and increment rather than previousItem and
                    // nextItem.
                    this.dialog.decrement();
                }
                if (isEnabled(15)) {
                    this.dialog.increment();
                }
                if (isEnabled(18) || isEnabled(13)) {
                    // Each row maps its item ids to scenes with its own offset: 17-21 keep their
                    // number, 23-27 go to 22-26, 29-33 to 27-31, 35-39 to 32-36 and 41-42 to
                    // 37-38, so item 29 opens scene 27. Id 43 matches no case, so a locked entry
                    // does nothing.
                    switch (this.dialog.getSelected()) {
                        case 17:
                            SceneManager.instance.setScene((short) 17);
                            break;
                        case 18:
                            SceneManager.instance.setScene((short) 18);
                            break;
                        case 19:
                            SceneManager.instance.setScene((short) 19);
                            break;
                        case 20:
                            SceneManager.instance.setScene((short) 20);
                            break;
                        case 21:
                            SceneManager.instance.setScene((short) 21);
                            break;
                        case 23:
                            SceneManager.instance.setScene((short) 22);
                            break;
                        case 24:
                            SceneManager.instance.setScene((short) 23);
                            break;
                        case 25:
                            SceneManager.instance.setScene((short) 24);
                            break;
                        case 26:
                            SceneManager.instance.setScene((short) 25);
                            break;
                        case 27:
                            SceneManager.instance.setScene((short) 26);
                            break;
                        case 29:
                            SceneManager.instance.setScene((short) 27);
                            break;
                        case 30:
                            SceneManager.instance.setScene((short) 28);
                            break;
                        case 31:
                            SceneManager.instance.setScene((short) 29);
                            break;
                        case 32:
                            SceneManager.instance.setScene((short) 30);
                            break;
                        case 33:
                            SceneManager.instance.setScene((short) 31);
                            break;
                        case 35:
                            SceneManager.instance.setScene((short) 32);
                            break;
                        case 36:
                            SceneManager.instance.setScene((short) 33);
                            break;
                        case 37:
                            SceneManager.instance.setScene((short) 34);
                            break;
                        case 38:
                            SceneManager.instance.setScene((short) 35);
                            break;
                        case 39:
                            SceneManager.instance.setScene((short) 36);
                            break;
                        case 41:
                            SceneManager.instance.setScene((short) 37);
                            break;
                        case 42:
                            SceneManager.instance.setScene((short) 38);
                            break;
                    }
                }
                // Back from any row list returns to the row overview, screen 14.
                if (isEnabled(12)) {
                    setScreen(14);
                    setSoftKeys(8, 12);
                    refresh();
                    return;
                }
                return;
            case 14:
                if (this.dialog.getSelected() == 43) {
                    setSoftKeys(8, 7);
                } else {
                    setSoftKeys(8, 12);
                }
                if (isEnabled(14)) {
                    this.dialog.decrement();
                }
                if (isEnabled(15)) {
                    this.dialog.increment();
                }
                if (isEnabled(18) || isEnabled(13)) {
                    // Row ids 16, 22, 28, 34 and 40 open screens 9 to 13 in that order; 43 matches
                    // nothing.
                    switch (this.dialog.getSelected()) {
                        case 16:
                            this.screenId = 9;
                            refresh();
                            break;
                        case 22:
                            this.screenId = 10;
                            refresh();
                            break;
                        case 28:
                            this.screenId = 11;
                            refresh();
                            break;
                        case 34:
                            this.screenId = 12;
                            refresh();
                            break;
                        case 40:
                            this.screenId = 13;
                            refresh();
                            break;
                    }
                }
                if (isEnabled(12)) {
                    // Back leads to screen 4, the screen from which update's case 4 reaches screen
                    // 14.
                    setScreen(4);
                    setSoftKeys(8, 12);
                    refresh();
                    return;
                }
                return;
            case 15:
                // Input 13 clears GameData through reset and opens the first row list, screen 9;
                // input 12 cancels back to screen 4. Both paths end with soft keys (8, 12).
                if (isEnabled(13) || isEnabled(12)) {
                    if (isEnabled(13)) {
                        GameData.reset();
                        setScreen(9);
                    } else {
                        setScreen(4);
                    }
                    setSoftKeys(8, 12);
                    refresh();
                    return;
                }
                return;
            case 16:
                if (isEnabled(14)) {
                    this.dialog.previousItem();
                }
                if (isEnabled(15)) {
                    this.dialog.nextItem();
                }
                if (isEnabled(13) || isEnabled(12)) {
                    // Input 13 starts sound 100 and pauses it at once, and input 12 closes the
                    // player. startSound builds a player only when none exists, so on a later
                    // visit only currentSound changes before the pause.
                    if (isEnabled(13)) {
                        GameEngine.instance.startSound(100);
                        GameEngine.instance.pauseSound();
                    } else {
                        GameEngine.instance.stopSound();
                    }
                    // On the first run the prompt leads to the main menu and clears both firstRun
                    // copies; after that, visits come from screen 5 and return there with soft
                    // keys (7, 7).
                    if (this.firstRun) {
                        GameEngine.firstRun = false;
                        this.firstRun = false;
                        this.screenId = 3;
                        setSoftKeys(7, 12);
                    } else {
                        this.screenId = 5;
                        setSoftKeys(7, 7);
                    }
                    refresh();
                    return;
                }
                return;
            case 39:
                updateDifficultyMenu();
                return;
            // Screen 40 and any id without its own case take no input here.
            case 40:
            default:
                return;
            case 41:
                if (isEnabled(14)) {
                    this.dialog.previousItem();
                }
                if (isEnabled(15)) {
                    this.dialog.nextItem();
                }
                if (isEnabled(18) || isEnabled(13)) {
                    // Item 180 opens scene 42 and item 181 opens scene 43; an unmatched id does
                    // nothing, and the back check still runs.
                    switch (this.dialog.getSelected()) {
                        case 180:
                            SceneManager.instance.setScene((short) 42);
                            break;
                        case 181:
                            SceneManager.instance.setScene((short) 43);
                            break;
                    }
                }
                if (isEnabled(12)) {
                    this.screenId = 3;
                    setSoftKeys(7, 12);
                    refresh();
                    return;
                }
                return;
            case 45:
                if (isEnabled(14)) {
                    this.dialog.previousItem();
                }
                if (isEnabled(15)) {
                    this.dialog.nextItem();
                }
                if (isEnabled(18) || isEnabled(13)) {
                    // Item 182 opens scene 46 and item 183 opens scene 44.
                    switch (this.dialog.getSelected()) {
                        case 182:
                            SceneManager.instance.setScene((short) 46);
                            break;
                        case 183:
                            SceneManager.instance.setScene((short) 44);
                            break;
                    }
                }
                if (isEnabled(12)) {
                    this.screenId = 3;
                    setSoftKeys(7, 12);
                    refresh();
                    return;
                }
                return;
        }
    }

    /**
     * Handles screen 39, the difficulty list that screen 5 opens.
     */
    private void updateDifficultyMenu() {
        if (isEnabled(14)) {
            this.dialog.previousItem();
        }
        if (isEnabled(15)) {
            this.dialog.nextItem();
        }
        if (isEnabled(18) || isEnabled(13)) {
            // Items 164, 165 and 166 set difficulty 0, 1 and 2, which matches the label screen 5
            // builds from string 164 + difficulty.
            switch (this.dialog.getSelected()) {
                case 164:
                    GameEngine.setDifficulty(0);
                    break;
                case 165:
                    GameEngine.setDifficulty(1);
                    break;
                case 166:
                    GameEngine.setDifficulty(2);
                    break;
            }
            // Any confirm returns to screen 5, even when the selected id matched no case.
            this.screenId = 5;
            setSoftKeys(8, 12);
            refresh();
        }
        // If confirm and back both fire in the same update, refresh runs twice with the same
        // target.
        if (isEnabled(12)) {
            this.screenId = 5;
            setSoftKeys(8, 12);
            refresh();
        }
    }

    /**
     * Handles screen 7, the about text; only input 12 leaves it.
     */
    private void updateAbout() {
        if (isEnabled(14)) {
            this.dialog.previousItem();
        }
        if (isEnabled(15)) {
            this.dialog.nextItem();
        }
        if (isEnabled(12)) {
            this.screenId = 3;
            setSoftKeys(7, 12);
            refresh();
        }
    }

    /**
     * Handles screen 8. Input 13 clears progress through GameEngine.resetProgress and reports
     * state 3 through notifyState without changing screenId; input 12 returns to screen 3.
     */
    private void updateResetPrompt() {
        if (isEnabled(13)) {
            GameEngine.resetProgress();
            GameScreen.notifyState(3);
        }
        if (isEnabled(12)) {
            this.screenId = 3;
            setSoftKeys(7, 12);
            refresh();
        }
    }
}
