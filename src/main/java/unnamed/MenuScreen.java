/*
 * Drives a form-and-request flow. load() builds the fields for the mode, and update() edits or
 * navigates them; on submit it opens a waiting dialog and starts a GameEngine.storage request.
 * onAnswer() turns the returned code into GameData changes, a scene change or a message. The busy
 * flag and timer gate input: busy blocks everything but the waiting animation, and a nonzero timer
 * afterwards only waits for key 12 to dismiss the message. prepare() must run first, since load(),
 * start(), paint() and showMessage() read backLayer bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen for the entry forms (modes 0 and 1) and the confirmation dialogs (modes 2 and 3); input
 * is read in update() and the request result is handled in onAnswer().
 */
public final class MenuScreen extends GameScreen
{

  /**
   * Null in the dialog modes; the form paths assume load() has filled it.
   */
  private MenuItem[] items;
  
  /**
   * Index of the focused field, or items.length when the submit row has focus.
   */
  private int selected;
  
  private int mode;
  
  private boolean busy;
  
  /**
   * Zero while the form takes input. showMessage sets it to 1 and the busy update adds frameDelta,
   * so a nonzero value after busy clears means a result or timeout message awaits dismissal.
   */
  private int timer;
  
  private int key = 0;
  
  /**
   * Last code from GameEngine.takeResult(), kept so leaving a dialog mode can pick the scene.
   */
  private int result;

  
  public MenuScreen(int mode)
  {
    this.mode = mode;
    
    new Timer();
    
    this.selected = 0;
    this.busy = false;
    this.timer = 0;
    
    // modes 0 and 1 are entry forms, modes 2 and 3 are confirmation dialogs
    switch (mode)
    {
      case 0:
      case 1:      setSoftKeys(9, 12);    break;
      case 2:
      case 3:      setSoftKeys(14, 13);   break;
    }
  }
  
  public final void prepare()
  {
    // A previous layer is released before the hidden replacement is built, so prepare() can run
    // again; this screen reads only bounds entry 0 from it.
    if (this.backLayer != null)
    {
      this.backLayer.release();
      this.backLayer = null;
    }    
    this.backLayer = new ActionMap();
    this.backLayer.visible = false;
    this.backLayer.addAction(1);
    this.backLayer.addBinding(2056, 2050, 205);
  }
  
  public final void paint(Graphics g)
  { 
    switch (this.mode)
    {
      case 1:
      case 0:
      {
        if (this.items == null)
        {
          return;
        }
        
        for (int i = 0; i < this.items.length; i++)
        {
          this.items[i].draw(g);
        }       
        
        int[] bounds = this.backLayer.getBounds(0);
        
        // The submit row's highlight sits one rowHeight tall below the last field, starting 2
        // pixels above its label.
        if (this.selected == this.items.length)
        {
          g.setColor(4352941);
          g.fillRect(bounds[0] - MenuItem.padX, bounds[1] + MenuItem.rowHeight * this.items.length - 2, bounds[2], MenuItem.rowHeight);
          g.setColor(0);
          g.drawRect(bounds[0] - MenuItem.padX, bounds[1] + MenuItem.rowHeight * this.items.length - 2, bounds[2], MenuItem.rowHeight);
        }
        
        switch (this.mode)
        {
          case 1: drawText(g, getString(184), bounds[0], bounds[1] + MenuItem.rowHeight * this.items.length, Graphics.TOP | Graphics.LEFT);     break;
          case 0: drawText(g, getString(181), bounds[0], bounds[1] + MenuItem.rowHeight * this.items.length, Graphics.TOP | Graphics.LEFT);     break;
        }
        break;
      }
    }
  }
  
  public final void load()
  {
    int[] bounds = this.backLayer.getBounds(0);

    if (this.items != null)
    {
      this.items = null;
    }
    
    // Mode 0 builds two fields and mode 1 three; other modes build none.
    switch (this.mode)
    {
      case 0:
      {
        this.items = new MenuItem[2];
        this.items[0] = new MenuItem(getString(187), 2, bounds[2], 60);
        this.items[1] = new MenuItem(getString(186), 3, bounds[2], 4);
        break;
      }   
      case 1:
      {
        this.items = new MenuItem[3];
        this.items[0] = new MenuItem(getString(185), 2, bounds[2], 15);
        this.items[1] = new MenuItem(getString(186), 3, bounds[2], 4);
        this.items[2] = new MenuItem(getString(187), 2, bounds[2], 60);
      }
    }
    
    if (this.items != null)
    {
      for (int i = 0; i < this.items.length; i++)
      {
        // Fields sit two text lines apart: with font height 12, field 1 starts 28 pixels below
        // field 0.
        this.items[i].setPosition(bounds[0], bounds[1] + (getFontHeight() + 2) * i * 2);
        this.items[i].layout();
        this.items[i].setColor(0);
      }
      // The first field takes focus, matching selected starting at 0.
      this.items[0].setFocused(true);
    }
  }
  
  public final void start()
  {
    int[] bounds = this.backLayer.getBounds(0);
    
    switch (this.mode)
    {
      case 3:
      case 2:
      {
        this.dialog = new Dialog();
        this.dialog.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        // Text is inset by padX at each side and by one rowHeight at top and bottom.
        this.dialog.setText(this.mode == 3 ? getString(202) : getString(203), bounds[0] + MenuItem.padX, bounds[1] + MenuItem.rowHeight, bounds[2] - (MenuItem.padX << 1), bounds[3] - (MenuItem.rowHeight << 1));
        this.dialog.visible = true;
        this.dialog.closable = false;
      }
    }
  }
  
  private void showMessage()
  {
    int[] bounds = this.backLayer.getBounds(0);
    
    // Centres the message vertically in a 220-pixel height: a 100-pixel box gets y = 60.
    bounds[1] = ((220 - bounds[3]) / 2);
    
    // A dialog left from start() is reused; the form modes create one here.
    if (this.dialog == null)
    {
      this.dialog = new Dialog();
    }
    
    setSoftKeys(7, 7);
    this.dialog.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
    this.dialog.setText(getString(188), bounds[0] + MenuItem.padX, bounds[1] + MenuItem.rowHeight, bounds[2] - (MenuItem.padX << 1), bounds[3] - (MenuItem.rowHeight << 1));
    this.busy = true;
    this.timer = 1;
  }
  
  public final void onAnswer()
  {
    // busy is cleared but timer is left nonzero, so update() next waits for key 12 to dismiss the
    // message. Codes without a case leave the last waiting text on screen.
    this.result = GameEngine.takeResult();
    
    setSoftKeys(8, 7);
    this.busy = false;
    
    switch (this.mode)
    {
      default:
      {
        break;
      }
      
      case 2:
      {
        // Code 2 empties the stored value; leaving with key 12 then goes to scene 41 instead of
        // 45.
        switch (this.result)
        {
          case -1:
          {
            this.dialog.setText(getString(205));
            break;
          }
          
          case  0:
          {
            this.dialog.setText(getString(200));
            break;
          }
          
          case  1:
          {
            this.dialog.setText(getString(199));
            break;
          }
          
          case  2:
          {
            GameData.value = "";
            GameData.apply();
            this.dialog.setText(getString(201));
            break;
          }
        }
        break;
      }
      
      case 3:
      {
        switch (this.result)
        {
          case -1:
          case  0:
          {
            this.dialog.setText(getString(205));
            break;
          }
          
          // Success in mode 3 changes the scene at once instead of showing a message.
          case  1:
          {
            GameData.value = "";
            GameData.apply();
            SceneManager.instance.setScene((short) 41);
            break;
          }
        }
        break;
      }
      
      case 1:
      {
        switch (this.result)
        {
          case -1:
          case  0:
          {
            this.dialog.setText(getString(205));
            break;
          }
          
          // Success stores the name field and the key field before the scene changes.
          case  1:
          {
            GameData.playerName = this.items[0].getValue();
            GameData.value = this.items[2].getValue();
            GameData.apply();
            SceneManager.instance.setScene((short) 45);
            break;
          }
          
          case  2:
          {
            this.dialog.setText(getString(193));
            break;
          }
          
          case  3:
          {
            this.dialog.setText(getString(194));
            break;
          }
          
          case  4:
          {
            this.dialog.setText(getString(195));
            break;
          }
          
          case  5:
          {
            this.dialog.setText(getString(196));
            break;
          }
        }
        break;
      }
      
      case 0:
      {
        switch (this.result)
        {
          case -1:
          {
            this.dialog.setText(getString(205));
            break;
          }
          
          case  0:
          {
            this.dialog.setText(getString(197));
            break;
          }
          
          // The player name comes from Selection.loginName, not a field, and GameData is saved
          // before it is applied.
          case  1:
          {
            GameData.playerName = Selection.loginName;
            GameData.value = this.items[0].getValue();
            GameData.save();
            GameData.apply();
            SceneManager.instance.setScene((short) 45);
            break;
          }
          
          case  2:
          {
            this.dialog.setText(getString(198));
            break;
          }
        }
      }
    }
  }
  
  public final void update()
  {
    super.update();
    
    if (this.busy)
    {
      this.timer += this.frameDelta;      
      // The dots cycle every 500 timer units: timer 1200 gives 1200/500 % 3 = 2, three dots.
      switch (this.timer / 500 % 3)
      {
        case 0: this.dialog.setText(getString(188) + "."); break;
        case 1: this.dialog.setText(getString(188) + ".."); break;
        case 2: this.dialog.setText(getString(188) + "..."); break;
      }
      // After 40000 units the request is abandoned; timer stays nonzero, so the message then waits
      // for key 12 like an answer.
      if (this.timer >= 40000)
      {
        stopLoader();
        this.dialog.setText(getString(191));
        this.busy = false;
        setSoftKeys(8, 7);
      }
      // No other input is read while waiting.
      return;
    }
    
    // Only a field gets tick(); the submit row slot has no item.
    if ((this.items != null) && (this.selected != this.items.length))
    {
      this.items[this.selected].tick();
    }
    
    // busy is always false here after the early return, so timer alone picks the branch.
    if ((!this.busy) && (this.timer == 0))
    {
      switch (this.mode)
      {
        case 0:
        case 1:
        {
          // While the focused field reports isPressed(), keys edit its text; otherwise they move
          // focus, open a field or submit.
          if ((this.selected != this.items.length) && (this.items[this.selected].isPressed()))
          {
            // digit keys give their character codes, the clear keys give -8
            this.key = -1;
            if (isEnabled(0)) this.key = 48;
            else
            if (isEnabled(1)) this.key = 49;
            else
            if (isEnabled(2)) this.key = 50;
            else
            if (isEnabled(3)) this.key = 51;
            else
            if (isEnabled(4)) this.key = 52;
            else
            if (isEnabled(5)) this.key = 53;
            else
            if (isEnabled(6)) this.key = 54;
            else
            if (isEnabled(7)) this.key = 55;
            else
            if (isEnabled(8)) this.key = 56;
            else
            if (isEnabled(9)) this.key = 57;
            else
            if ((isEnabled(19)) || (isEnabled(12))) this.key = -8;
            if ((this.key > 0) || (this.key == -8))
            {
              this.items[this.selected].onKey(this.key);
            }
            // key is -1 when no key was found, so clearKey() runs only when anyKeyTapped()
            // returns true.
            if (anyKeyTapped())
            {
              this.key = 0;
            }
            if (this.key == 0)
            {
              this.items[this.selected].clearKey();
            }
            if (isEnabled(13))
            {
              boolean matched = false;
              // Each field is checked by the rule for its label: the string 187 field uses
              // isAccountKey in both forms, and the string 186 field uses isPin.
              switch (this.mode)
              {
                case 0:
                {
                  switch (this.selected)
                  {
                    case 0: matched = Selection.isAccountKey(this.items[this.selected].getValue());   break;
                    case 1: matched = Selection.isPin(this.items[this.selected].getValue());   break;
                  }
                  break;
                }
                
                case 1:
                {
                  switch (this.selected)
                  {
                    case 0: matched = Selection.isPlayerName(this.items[this.selected].getValue());  break;
                    case 1: matched = Selection.isPin(this.items[this.selected].getValue());   break;
                    case 2: matched = Selection.isAccountKey(this.items[this.selected].getValue());       break;
                  }
                  break;
                }
              }
              // A valid value closes editing and restores the form soft keys; an invalid one turns
              // the text red and keeps the field open.
              if (matched)
              {
                this.items[this.selected].setActive(false);
                this.items[this.selected].setColor(0);
                this.items[this.selected].finish();
                
                setSoftKeys(9, 12);
              }
              else
              {
                this.items[this.selected].setColor(0xFF0000);
              }
            }
          }
          else
          {
            if (isEnabled(14))
            {
              if (this.selected != this.items.length)
              {
                this.items[this.selected].setFocused(false);
              }
              // Focus wraps over items.length + 1 slots: with two fields, up from 0 goes to the
              // submit row 2, then to 1.
              this.selected -= 1;
              if (this.selected < 0)
              {
                this.selected = this.items.length;
              }
              if (this.selected != this.items.length)
              {
                this.items[this.selected].setFocused(true);
              }
            }            
            if (isEnabled(15))
            {
              if (this.selected != this.items.length)
              {
                this.items[this.selected].setFocused(false);
              }
              this.selected += 1;
              if (this.selected > this.items.length)
              {
                this.selected = 0;
              }
              if (this.selected != this.items.length)
              {
                this.items[this.selected].setFocused(true);
              }
            }            
            // Key 18 or 13 opens the focused field for editing; on the submit row it sends the
            // request.
            if ((isEnabled(18)) || (isEnabled(13)))
            {
              if (this.selected != this.items.length)
              {
                this.items[this.selected].setActive(true);
                this.items[this.selected].activate();
                setSoftKeys(178, 11);
              }
              else
              {
                // The message opens before the request starts, so the busy state is already set if
                // onAnswer() runs early.
                showMessage();
                switch (this.mode)
                {
                  case 0:
                  {
                    GameEngine.storage.login(this.items[0].getValue(), this.items[1].getValue());
                    break;
                  }
                  
                  case 1:
                  {
                    GameEngine.storage.register(this.items[0].getValue(), this.items[1].getValue(), this.items[2].getValue());
                    break;
                  }
                }
              }
            }
            // Key 12 leaves to scene 3 here, while during editing it clears a character.
            if (isEnabled(12))
            {
              SceneManager.instance.setScene((short) 3);
            }
          }
          break;
        }
        
        case 3:
        case 2:
        {
          // Key 13 sends the confirmed request; after showMessage() sets timer this branch is not
          // entered again, so one press sends one request.
          if (isEnabled(13))
          {
            showMessage();
            switch (this.mode)
            {
              case 2: GameEngine.storage.submit(GameData.value, Bounds.level, Bounds.lives, Bounds.time, Bounds.difficulty); break;
              // Mode 3 clears and saves local GameData right away, before any answer arrives.
              case 3: GameEngine.storage.unregister(GameData.value); GameData.clear(); GameData.save();          break;
            }
          }
          // Key 12 before sending leaves the dialog: scene 41 if the last result was 2, else 45.
          if (isEnabled(12))
          {
            if (this.result == 2)
            {
              SceneManager.instance.setScene((short) 41);
            }
            else
            {
              SceneManager.instance.setScene((short) 45);
            }
          }
        }
      }
    }
    else
    {
      // Dismissing a message: the form modes reset timer, close the dialog and return to the form,
      // while the dialog modes leave by the same result rule as above.
      if ((!this.busy) && (this.timer != 0))
      {
        if (isEnabled(12))
        {
          this.timer = 0;
          switch (this.mode)
          {
            case 0:
            case 1:
            {
              setSoftKeys(9, 12);
              this.dialog.close();
              this.dialog = null;
              break;
            }
            
            case 3:
            case 2:
            {
              SceneManager.instance.setScene((short) (this.result == 2 ? 41 : 45));
            }
          }
        }
      }
    }
  }
}
