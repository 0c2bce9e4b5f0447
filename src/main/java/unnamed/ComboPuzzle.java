/*
 * Runs a falling-block matching game on a board of 6 columns by 9 rows, where row 0 is the top. A
 * three-block vertical piece drops in; lines of three equal colors in any of four directions are
 * marked, animated and removed; blocks above the gaps fall; and each new match found after that
 * extends a combo chain. tick drives a phase machine (0 piece falling, 1 find matches, 2 clear
 * animation, 3 collect blocks above gaps, 4 let them fall), while gameState separates play from
 * the game-over and level-over screens, and keyPressed and paint branch on the same two fields.
 * grid and the fall-speed fields are reachable through public getters by Block.update, which
 * receives this screen, and the speed is swapped for a fast one during soft drop and settling,
 * then restored. The level number sets the color count, fall speed and prefilled rows, and from
 * level 6 it adds a periodic rising row.
 */
package unnamed;

import java.util.Vector;

public final class ComboPuzzle implements Screen
{
   private GameController controller;

   private HighScores highScores;

   /**
    * Running total carried across levels; it is saved on pause, on quit and at game over, and
    * enter case 3 reads it back.
    */
   private int score;
   /**
    * Bonus of the last completed level, kept so the level-over panel can print it.
    */
   private int bonus;

   /**
    * Clear steps in the current chain: it is reset to 0 on every tick in which a piece falls and
    * raised once per clear in phase 2, so a value of 2 or more means a chain.
    */
   private int combo;
   /**
    * Highest combo this level; it feeds the 500-per-step part of the level bonus.
    */
   private int maxCombo;

   /**
    * Blocks removed in the current clear step only; it is zeroed right after scoring.
    */
   private int clearedThisTurn;
   /**
    * Blocks removed this level; reaching 50 ends the level.
    */
   private int totalCleared;

   /**
    * Raised by nextLevel; it picks color count, fall speed, prefilled rows and whether rows rise.
    */
   private int level = 0;
   /**
    * Speed value exposed through getFallStep; set by nextLevel and overridden during soft drop and
    * settling.
    */
   private int fallStep;
   /**
    * Starts at 6 and loses one at each tenth level.
    */
   private int fallInterval = 6;
   /**
    * Number of ordinary colors handed to each Block before randomizeColor is called.
    */
   private int colorCount;
   /**
    * Image ids that pickBackground chooses as a pair.
    */
   private int backgroundImage;
   private int boardImage;

   // Cell states: 0 empty, 1 filled, 2 reserved for a falling block,
   // 3 marked for clearing.
   private Block[][] grid = new Block[6][9];

   /**
    * Blocks currently moving: the three blocks of the active piece in phase 0, or every block
    * lifted off a gap in phases 3 and 4. For a piece, element 0 is the lowest block and the last
    * element is the highest, which moveFalling, phase 0 and the settle order rely on.
    */
   private Vector fallingBlocks = new Vector();

   /**
    * Preview of the next piece; index 0 becomes the lowest block when spawnBlocks puts these into
    * play.
    */
   private Block[] nextBlocks = new Block[3];

   /**
    * 0 playing, 1 game over, 2 level over.
    */
   private int gameState;

   /**
    * Step of the play cycle, 0 to 4, as named by the case labels in updatePhase; it only advances
    * while gameState is 0.
    */
   private int phase;

   /**
    * Shared counter: it paces the prompt blink in the end states and times the combo banner in
    * paint; it is set to 0 when a clear starts.
    */
   private int blinkTimer = 0;

   /**
    * Ticks since the last rising row; it only has an effect from level 6.
    */
   private int riseTimer = 0;

   /**
    * Ticks spent in phase 2, also used as the animation frame that drawBlock shows for marked
    * cells.
    */
   private int clearTimer;

   private boolean blinkOn = false;

   /**
    * Set when a clear step raises combo above 1; cleared by drawComboBanner after its timeout or
    * by nextLevel.
    */
   private boolean showCombo = false;

   /**
    * Combo value held for the banner, since combo itself drops to 0 once the next piece falls.
    */
   private int comboDisplay;

   /**
    * Speed saved while a faster one is in force; 0 means nothing is saved, which the soft-drop
    * release and phase 3 test before restoring or saving.
    */
   private int savedFallStep;

   private int savedFallInterval;

   private TextFont smallFont;

   private TextFont levelFont;

   private TextFont comboFont;

   /**
    * Builds three fonts from the character tables held by HighScores; the small and level fonts
    * share one table and the combo font uses the larger one.
    */
   public ComboPuzzle(GameController controller, HighScores highScores)
   {
      this.controller = controller;
      this.highScores = highScores;

      this.smallFont = new TextFont((short)4, HighScores.smallFontChars, (byte)5, HighScores.smallFontWidths);
      this.levelFont = new TextFont((short)3, HighScores.smallFontChars, (byte)5, HighScores.smallFontWidths);
      this.comboFont = new TextFont((short)2, HighScores.characters, (byte)11, HighScores.characterWidths);
   }

   public final void enter()
   {
      // Branches on the state the controller asked for; any other value leaves the screen as it
      // was.
      switch (this.controller.getNextState())
      {
         // Falls through on purpose, so the loaded level and score start play like a new game. The
         // level was saved as level - 1 and startLevel's nextLevel adds one back, so a game saved
         // at level 7 resumes at level 7. The mode is reset so that a later NEW GAME starts anew.
         case 3 /* LOAD_PLAY_DATA */:
            this.level = this.highScores.getLevel();
            // nextLevel lowers fallInterval only for the level it enters, so the lowering for
            // each tenth level already passed is applied here.
            this.fallInterval -= this.level / 10;
            this.score = HighScores.getScore();
            this.controller.setNextState((byte)0);

         case 0 /* START_NEW_GAME */:
            this.gameState = 0;
            this.startLevel();

            break;

         // Resuming from pause only restarts the looping sound; grid, phase and speed are left as
         // they were, so play continues where it stopped.
         case 2 /* PLAY_PAUSED */:
            Settings.playSound(4, true);
            this.controller.setNextState((byte)0);

            break;
      }
   }

   public final void exit()
   {
   }

   /**
    * Leaves the screen with the same controller calls as the -7 key, but without writing level or
    * score.
    */
   public final void saveSettings()
   {
      this.controller.setNextState((byte)1);
      this.controller.setState((byte)8);
   }

   public final void tick()
   {
      switch (this.gameState)
      {
         case 1 /* GAME_OVER */:
            // fall through
         case 2 /* LEVEL_OVER */:
            this.blinkTimer++;

            // The toggle happens once the counter passes 3, so the prompt flips on every fourth
            // tick.
            if (this.blinkTimer > 3)
            {
               this.blinkOn = !this.blinkOn;

               this.blinkTimer = 0;
            }

            break;

         case 0 /* PLAYING */:
            this.riseTimer++;

            // Rows rise only from level 6 on, each time the counter passes 300, that is, once
            // every 301 ticks of play. Rising runs before the phase step, so the same tick's phase
            // logic already sees the raised board.
            if (this.level > 5 && this.riseTimer > 300)
            {
               this.raiseRows();
               this.riseTimer = 0;
            }

            this.updatePhase();
      }
   }

   /**
    * Advances the play cycle by one tick. A piece falls (0); when it lands, matches are marked
    * (1); marked cells animate and are removed (2); blocks above gaps are collected (3) and
    * dropped at a fast speed (4); then matching runs again, and only when it finds nothing does a
    * new piece spawn. combo counts how often step 2 runs in between.
    */
   private void updatePhase()
   {
      switch (this.phase)
      {
         case 2 /* CLEAR MATCHES */:
            // Phase 1 sets clearTimer to 0, so this test first passes on the eighth tick of phase
            // 2, after the animation has run for seven ticks.
            if (this.clearTimer > 6)
            {
               for (int i = 0; i < 6; i++)
               {
                  for (int j = 0; j < 9; j++)
                  {
                     if (this.grid[i][j].getState() == 3)
                     {
                        this.clearedThisTurn++;
                        this.totalCleared++;

                        // Color -1 is needed besides state 0 because the color-9 sweep in
                        // findMatches matches cells by color alone, whatever their state.
                        this.grid[i][j].setState(0);
                        this.grid[i][j].setColor(-1);
                     }
                  }
               }

               // Each clear step counts as one chain link, the first included; a second step
               // before a new piece falls makes combo 2 and shows the banner.
               this.combo++;

               if (this.combo > 1)
               {
                  this.showCombo = true;
                  this.comboDisplay = this.combo;
                  Settings.playSound(2, false);

                  if (Settings.isVibrationOn())
                  {
                     Settings.vibrate();
                  }
               }

               if (this.combo > this.maxCombo)
               {
                  this.maxCombo = this.combo;
               }

               // Scored before clearedThisTurn is zeroed, since addMatchScore reads it.
               this.addMatchScore();

               this.clearedThisTurn = 0;
               this.phase = 3; // Settle
            }

            this.clearTimer++;

            break;

         case 3 /* SETTLE */:
         {
            // collectFalling both lifts the blocks off the grid and reports whether there were
            // any.
            if (this.collectFalling())
            {
               // A soft-drop speed may already be saved; saving only into an empty slot keeps the
               // player's normal speed rather than the temporary fast one.
               if (this.savedFallStep == 0)
               {
                  this.savedFallStep = this.fallStep;
               }

               if (this.savedFallInterval == 0)
               {
                  this.savedFallInterval = this.fallInterval;
               }

               // Fixed fast speed for settling blocks, the same at every level.
               this.fallStep = 12;
               this.fallInterval = 2;

               int size = this.fallingBlocks.size();

               // Settled in the order collectFalling added them, lowest block of each column
               // first, so each takes the lowest free cell and the ones above stack on top.
               for (int i = 0; i < size; i++)
               {
                  Block block = (Block)this.fallingBlocks.elementAt(i);
                  block.setFallState(1);
                  this.settleBlock(block);
               }

               this.phase = 4;
            }
            else
            {
               // Nothing to drop: the queued piece enters and a new preview is rolled.
               this.spawnBlocks();
               this.rollSpawnQueue();
               this.phase = 0;
            }

            break;
         }

         case 4 /* PHYSICS */:
         {
            int size = this.fallingBlocks.size();

            // Each block moves through Block.update, which receives this screen.
            for (int i = 0; i < size; i++)
            {
               ((Block)this.fallingBlocks.elementAt(i)).update(this);
            }

            boolean settled = true;

            size = this.fallingBlocks.size();

            for (int i = 0; i < size; i++)
            {
               Block b = (Block)this.fallingBlocks.elementAt(i);

               if (b.getFallState() != 0)
               {
                  settled = false;
               }
            }

            // Once every dropping block reports fall state 0, the saved speed comes back and is
            // unset, and phase 1 looks for matches the drop created, which is how chains form.
            if (settled)
            {
               // The colors of empty cells are wiped before matching runs again.
               this.resetEmptyColumns();
               this.fallStep = this.savedFallStep;
               this.fallInterval = this.savedFallInterval;
               this.savedFallStep = 0;
               this.savedFallInterval = 0;
               this.phase = 1; // Find & clear matches
            }

            break;
         }

         case 0 /* FALLING */:
         {
            // Reset on every tick while a piece falls, so a chain only counts clears that follow
            // one another with no new piece in between.
            this.combo = 0;
            // Checked here, between pieces, so the level ends only after any running chain has
            // finished.
            this.checkLevelComplete();

            int size = this.fallingBlocks.size();

            for (int i = 0; i < size; i++)
            {
               ((Block)this.fallingBlocks.elementAt(i)).update(this);
            }

            size = this.fallingBlocks.size();

            for (int i = 0; i < size; i++)
            {
               Block block = (Block)this.fallingBlocks.elementAt(i);

               if (block.getFallState() == 0)
               {
                  // A block that landed with a negative target found no free cell in its column
                  // (the -12 from settleBlock), so the piece did not fit and the game ends.
                  if (block.getTargetY() < 0)
                  {
                     this.gameState = 1;
                     Settings.playSound(3, false);

                     if (Settings.isVibrationOn())
                     {
                        Settings.vibrate();
                     }
                  }
               }
            }

            // The piece counts as landed when its last element, the highest block, stops.
            Block block = (Block)this.fallingBlocks.lastElement();

            if (block.getFallState() == 0)
            {
               this.phase = 1; // Find & clear matches
            }

            break;
         }

         case 1 /* FIND AND CLEAR MATCHES */:
            // Matches were found: the animation frame and the banner timer restart from 0.
            if (this.findMatches())
            {
               this.clearTimer = 0;
               this.blinkTimer = 0;
               this.phase = 2; // Clear matches
            }
            else
            {
               // With no matches, a filled top cell in column 2, where spawnBlocks drops each
               // piece, means the next piece has no room, so the game ends instead of spawning
               // one.
               if (this.grid[2][0].getState() == 1)
               {
                  this.gameState = 1;
                  Settings.playSound(3, false);

                  if (Settings.isVibrationOn())
                  {
                     Settings.vibrate();
                  }
               }
               else
               {
                  this.spawnBlocks();
                  this.rollSpawnQueue();
                  this.phase = 0; // Falling
               }
            }

            break;
      }
   }

   /**
    * Ends the level once 50 blocks are cleared. Example: maxCombo 3 and totalCleared 52 give 3*500
    * + 52*10 = 2020 bonus points. Setting gameState to 2 stops updatePhase, so this fires once,
    * until a key starts the next level and nextLevel zeroes the totals.
    */
   private void checkLevelComplete()
   {
      if (this.totalCleared >= 50)
      {
         this.bonus = this.maxCombo * 500 + this.totalCleared * 10;
         this.addScore(this.bonus);
         this.gameState = 2;
         Settings.playSound(1, false);

         if (Settings.isVibrationOn())
         {
            Settings.vibrate();
         }
      }
   }

   /**
    * Releasing the soft-drop key restores the speed saved on press, if one is saved, and unsets
    * it. Ignored in phase 4 so it can't cancel the forced drop speed.
    */
   public final void keyReleased(int key)
   {
      if (this.gameState == 0 && this.phase != 4)
      {
         switch (key)
         {
            case -2:
            case 56:
               // Checking for a saved value keeps a release with no recorded press from setting
               // the speed to 0.
               if (this.savedFallStep != 0)
               {
                  this.fallStep = this.savedFallStep;
                  this.fallInterval = this.savedFallInterval;
                  this.savedFallStep = 0;
                  this.savedFallInterval = 0;
               }

               break;
         }
      }
   }

   /**
    * During play, keys act only while a piece falls (phase 0) and are ignored during matching and
    * settling; in the two end states any key moves on.
    */
   public final void keyPressed(int key)
   {
      switch (this.gameState)
      {
         case 0 /* PLAYING */:
            switch (this.phase)
            {
               case 0 /* Falling */:
                  // The codes listed in each case are alternative keys for the same action.
                  switch (key)
                  {
                     case -5:
                     case -1:
                     case 50:
                     case 53:
                        this.rotateFalling();

                        break;

                     case -4:
                     case 54:
                        // 1 moves the piece one column right (+13 pixels), 0 one column left.
                        this.moveFalling(1);

                        break;

                     case -3:
                     case 52:
                        this.moveFalling(0);

                        break;

                     case -2:
                     case 56:
                        // Soft drop: the current speed is saved for keyReleased to restore.
                        this.savedFallStep = this.fallStep;
                        this.savedFallInterval = this.fallInterval;

                        this.fallStep = 6;
                        this.fallInterval = 2;

                        break;

                     case 48:
                        this.dropFalling();

                        break;

                     // Saves level - 1 and the score, the form that enter case 3 reads back, then
                     // leaves the screen; -6 does the same but goes to state 3 and starts sound 0.
                     case -7:
                        Settings.stopSound();
                        this.highScores.setLevel((byte)(this.level - 1));
                        HighScores.setScore(this.score);
                        this.highScores.save();

                        this.controller.setNextState((byte)1);
                        this.controller.setState((byte)8);

                        break;

                     case -6:
                        Settings.stopSound();
                        this.highScores.setLevel((byte)(this.level - 1));
                        HighScores.setScore(this.score);
                        this.highScores.save();

                        this.controller.setNextState((byte)1);
                        this.controller.setState((byte)3);
                        Settings.playSound(0, true);
                  }
            }

            break;

         case 1 /* GAME_OVER */:
            // Flags a new entry before saving, then goes to the high-score screen (4) or to state
            // 3, depending on isHighScore.
            this.highScores.setNewEntryFlag(1);
            this.highScores.setLevel((byte)(this.level - 1));
            HighScores.setScore(this.score);
            this.highScores.save();

            if (this.highScores.isHighScore())
            {
               this.controller.setState((byte)4);
            }
            else
            {
               this.controller.setState((byte)3);
            }

            break;

         case 2 /* LEVEL_OVER */:
            // Any key starts the next level; nextLevel, called by startLevel, resets the totals
            // that ended this one.
            this.gameState = 0;
            this.startLevel();
      }
   }

   /**
    * Draws the frame, then the blocks of the current phase, then the top bar, score, preview,
    * settled cells, banner and end-state overlays, in that order, so later items cover earlier
    * ones.
    */
   public final void paint(Graphics g)
   {
      switch (this.gameState)
      {
         case 1 /* GAME_OVER */:
            // fall through
         case 2 /* LEVEL_OVER */:
            // fall through
         case 0 /* PLAYING */:
            this.drawFrame(g);

            switch (this.phase)
            {
               case 0 /* FALLING */:
               {
                  int size = this.fallingBlocks.size();

                  for (int i = 0; i < size; i++)
                  {
                     Block b = (Block)this.fallingBlocks.elementAt(i);
                     // Block positions are pixel offsets inside the board, whose origin is at (44,
                     // 14); a cell is 13 pixels wide and 12 high.
                     drawCell(g, 44 + b.getX(), 14 + b.getY(), b.getColor());
                  }

                  break;
               }

               case 2 /* CLEAR MATCHES */:
               {
                  for (int i = 0; i < 6; i++)
                  {
                     for (int j = 0; j < 9; j++)
                     {
                        if (this.grid[i][j].getState() == 3)
                        {
                           // The +1 offsets center the 11x11 animation frame inside the 13x12
                           // cell; the frame follows clearTimer.
                           drawBlock(g, 44 + i * 13 + 1, 14 + j * 12 + 1,
                                 this.clearTimer);
                        }
                     }
                  }

                  break;
               }

               case 4 /* PHYSICS */:
               {
                  int size = this.fallingBlocks.size();

                  for (int i = 0; i < size; i++)
                  {
                     Block b = (Block)this.fallingBlocks.elementAt(i);
                     drawCell(g, 44 + b.getX(), 14 + b.getY(), b.getColor());
                  }

                  break;
               }
            }

            // drawCell leaves the clip on a single cell, so it is widened back to the full 128x128
            // screen first.
            g.setClip(0, 0, 128, 128);

            // Uses the color last set by drawFrame, since nothing drawn in between sets another.
            g.fillRect(41, 0, 84, 11);

            g.drawImage(9, 42, 1);

            g.drawImage(7, 0, 10);

            this.levelFont.drawAligned(g, 84, 2, "level " + this.level, (byte)1);

            String score = String.valueOf(this.score);

            // Pad the score with leading zeros to five digits
            while (score.length() < 5)
            {
               // For example, 730 prints as 00730; scores of five or more digits print unchanged.
               score = "0" + score;
            }

            this.smallFont.drawString(g, 1, 72, score);

            for (int i = 0; i < this.nextBlocks.length; i++)
            {
               // Each preview block sits 12 pixels above the previous one, index 0 lowest at y 46,
               // matching the order in which spawnBlocks stacks them.
               drawCell(g, 11, 46 + i * -12, this.nextBlocks[i].getColor());
            }

            for (int i = 0; i < 6; i++)
            {
               for (int j = 0; j < 9; j++)
               {
                  // Only filled cells are drawn here; marked cells appear through the clear
                  // animation above, and reserved cells are not drawn.
                  if (this.grid[i][j] != null && this.grid[i][j].getState() == 1)
                  {
                     drawCell(g, 44 + i * 13, 14 + j * 12,
                           this.grid[i][j].getColor());
                  }
               }
            }

            if (this.showCombo)
            {
               this.drawComboBanner(g, "COMBO " + this.comboDisplay, true);
            }

            if (this.gameState == 2)
            {
               g.dimScreen();
               this.drawBonus(g, 44, 38);

               if (this.blinkOn)
               {
                  g.setColor(0xffffff);
                  // Each white box is the text width plus 2 pixels, centered on x 82, and sits
                  // behind one prompt line.
                  g.fillRect(82 - this.smallFont.stringWidth("press any key") / 2 - 1, 22,
                        this.smallFont.stringWidth("press any key") + 2, 6);
                  g.fillRect(82 - this.smallFont.stringWidth("to continue!") / 2 - 1, 28,
                        this.smallFont.stringWidth("to continue!") + 2, 7);

                  this.smallFont.drawAligned(g, 82, 23, "press any key", (byte)1);
                  this.smallFont.drawAligned(g, 82, 29, "to continue!", (byte)1);
               }
            }

            if (this.gameState == 1)
            {
               g.dimScreen();

               if (this.blinkOn)
               {
                  g.setColor(0xffffff);
                  g.fillRect(82 - this.smallFont.stringWidth("press any key") / 2 - 1, 22,
                        this.smallFont.stringWidth("press any key") + 2, 6);
                  g.fillRect(82 - this.smallFont.stringWidth("to continue!") / 2 - 1, 28,
                        this.smallFont.stringWidth("to continue!") + 2, 7);

                  this.smallFont.drawAligned(g, 82, 23, "press any key", (byte)1);
                  this.smallFont.drawAligned(g, 82, 29, "to continue!", (byte)1);
               }
            }
      }
   }

   /**
    * Draws an 11x11 region of image 8, with the horizontal offset stepping 11 pixels per index,
    * much as drawCell does with its strip.
    */
   private static void drawBlock(Graphics g, int x, int y, int index)
   {
      g.drawImageRegion(8, x, y, 11, 11, -index * 11, 0);
   }

   /**
    * Paints the background and board images, then two-tone borders on both sides of the board and
    * a strip along its bottom.
    */
   private void drawFrame(Graphics g)
   {
      g.drawImage(this.backgroundImage, 0, 0);
      g.drawImage(this.boardImage, 42, 11);

      g.setColor(0xe49228);
      g.fillRect(38, 0, 3, 128);
      g.fillRect(125, 0, 3, 128);

      g.setColor(0xc65c00);
      g.fillRect(41, 0, 1, 128);
      g.fillRect(124, 0, 1, 128);
      g.fillRect(42, 124, 82, 4);
   }

   /**
    * Picks one of four backgrounds together with the board image that goes with it: 10 with 17, 11
    * with 16, and 12 or 13 with 15. A value outside 0 to 3 from GameBase.random would keep the
    * previous pair.
    */
   private void pickBackground()
   {
      switch (GameBase.random(4))
      {
         case 0:
            this.backgroundImage = 10;

            break;

         case 1:
            this.backgroundImage = 11;

            break;

         case 2:
            this.backgroundImage = 12;

            break;

         case 3:
            this.backgroundImage = 13;

            break;
      }

      switch (this.backgroundImage)
      {
         case 10:
            this.boardImage = 17;

            break;

         case 11:
            this.boardImage = 16;

            break;

         case 12:
            // fall through
         case 13:
            this.boardImage = 15;

            break;
      }
   }

   /**
    * Draws the level-over panel, 76 by 54, at (x, y), listing the two parts of the bonus computed
    * in checkLevelComplete and their sum.
    */
   private void drawBonus(Graphics g, int x, int y)
   {
      g.setColor(0xff6600);
      g.fillRoundRect(x, y, 76, 54, 8, 8);

      g.setColor(0xfff200);
      g.fillRoundRect(x + 2, y + 2, 72, 50, 8, 8);

      this.smallFont.drawString(g, x + 6, y + 9, "combo hit:");
      this.smallFont.drawString(g, x + 10, y + 16,
            this.maxCombo + " x 500: " + this.maxCombo * 500);
      this.smallFont.drawString(g, x + 6, y + 25, "block clear:");
      this.smallFont.drawString(g, x + 10, y + 32,
            this.totalCleared + " x 10: " + this.totalCleared * 10);

      g.setColor(0);
      g.drawLine(x + 6, y + 39, x + 67, y + 39);
      this.smallFont.drawString(g, x + 10, y + 43, "bonus: " + this.bonus);
   }

   /**
    * Clips to one 13x12 cell and draws image 6 shifted left by index*13, so only the index-th
    * 13-pixel tile of the strip shows; index 3, for example, draws the strip at x - 39. The clip
    * stays set after return.
    */
   private static void drawCell(Graphics g, int x, int y, int index)
   {
      g.setClip(x, y, 13, 12);
      g.drawImage(6, x - index * 13, y);
   }

   /**
    * Draws the label on a yellow box with an orange edge, sized to the text. When animate is set,
    * each call advances the shared blinkTimer; once the counter passes 5 the banner is hidden and
    * sound 4 restarts, so the banner lasts until the counter, zeroed when the clear began, goes
    * past 5.
    */
   private void drawComboBanner(Graphics g, String text, boolean animate)
   {
      g.setClip(0, 0, 128, 128);
      g.setColor(0xff6600);
      g.fillRect(82 - this.comboFont.stringWidth(text) / 2 - 3, 57,
            this.comboFont.stringWidth(text) + 7, 13);

      g.setColor(0xfff200);
      g.fillRect(82 - this.comboFont.stringWidth(text) / 2 - 2, 58,
            this.comboFont.stringWidth(text) + 5, 11);

      this.comboFont.drawAligned(g, 82, 58, text, (byte)1);

      if (animate)
      {
         this.blinkTimer++;

         if (this.blinkTimer > 5)
         {
            this.showCombo = false;
            Settings.playSound(4, true);
         }
      }
   }

   /**
    * Sets up a level only while gameState is 0: advances the level settings, picks a background,
    * replaces every cell with a fresh empty Block, prefills level/10 bottom rows and puts a piece
    * in play. The queue is rolled twice: the first roll becomes the falling piece and the second
    * fills the preview. Example: level 23 starts with 2 filled rows.
    */
   private void startLevel()
   {
      switch (this.gameState)
      {
         case 0 /* PLAYING */:
            // The level stops advancing at 50, where only the totals of the level are reset so
            // that it can end again. Otherwise nextLevel resets them and sets color count and
            // speed.
            if (this.level < 50)
            {
               this.nextLevel();
            }
            else
            {
               this.maxCombo = 0;
               this.totalCleared = 0;
            }

            this.pickBackground();

            for (int i = 0; i < 6; i++)
            {
               for (int j = 0; j < 9; j++)
               {
                  this.grid[i][j] = new Block();
                  this.grid[i][j].setState(0);
                  this.grid[i][j].setColor(-1);
               }
            }

            this.fillRows(this.level / 10);
            this.rollSpawnQueue();
            this.spawnBlocks();
            this.rollSpawnQueue();

            Settings.playSound(4, true);
      }
   }

   /**
    * Scans up from the bottom row 8 for the first empty cell in the block's column and reserves it
    * (state 2), so the next block settled in that column lands on top of it; the target is that
    * row's pixel offset, for example 72 for row 6. When no empty cell exists and the top is filled
    * or reserved, the target stays -12, above the board, which phase 0 treats as game over.
    * Callers clear old reservations before settling a moved piece.
    */
   private void settleBlock(Block block)
   {
      for (int i = 8; i >= 0; i--)
      {
         if (this.grid[block.getColumn()][0].getState() == 1 ||
               this.grid[block.getColumn()][0].getState() == 2)
         {
            block.setTargetY(-12);
         }

         if (this.grid[block.getColumn()][i].getState() == 0)
         {
            this.grid[block.getColumn()][i].setState(2);
            block.setTargetY(i * 12);

            break;
         }
      }
   }

   /**
    * Marks (state 3) every filled cell that belongs to a line of three equal colors in any of four
    * directions, applies the special colors 9, 10 and 11, and returns true if anything was marked.
    * Cells are visited from the bottom right upward, and each is tested in every position it can
    * hold in a line, because isMatch marks only the visited cell; the other members get marked on
    * their own visits.
    */
   private boolean findMatches()
   {
      boolean result = false;

      for (int i = 5; i >= 0; i--)
      {
         for (int j = 8; j >= 0; j--)
         {
            // Color 8 never matches
            if (this.grid[i][j].getState() != 1 || this.grid[i][j].getColor() == 8)
            {
               continue;
            }

            // Color 9 clears every block of the color beneath it
            if (this.grid[i][j].getColor() == 9)
            {
               this.grid[i][j].setState(3);

               if (j + 1 < 9)
               {
                  // Row j + 1 is the cell below, since row 0 is the top.
                  int value = this.grid[i][j + 1].getColor();

                  if (value != 8)
                  {
                     for (int k = 0; k < 6; k++)
                     {
                        for (int m = 0; m < 9; m++)
                        {
                           if (this.grid[k][m].getColor() == value)
                           {
                              this.grid[k][m].setState(3);
                           }
                        }
                     }
                  }
               }

               result = true;
            }

            // Color 10 clears the surrounding blocks
            if (this.grid[i][j].getColor() == 10)
            {
               // Each of the four calls marks one diagonal quadrant: two orthogonal neighbors and
               // the diagonal cell between them, so together they cover all eight neighbors. At
               // column 2, row 4, for example, the first call marks (2,3), (1,4) and (1,3).
               this.grid[i][j].setState(3);

               if (i - 1 >= 0)
               {
                  if (j - 1 >= 0)
                  {
                     this.markCells(i, j - 1, i - 1, j, i - 1,
                           j - 1);
                  }
               }

               if (i + 1 < 6)
               {
                  if (j - 1 >= 0)
                  {
                     this.markCells(i, j - 1, i + 1, j, i + 1,
                           j - 1);
                  }
               }

               if (i - 1 >= 0)
               {
                  if (j + 1 < 9)
                  {
                     this.markCells(i - 1, j, i, j + 1, i - 1,
                           j + 1);
                  }
               }

               if (i + 1 < 6)
               {
                  if (j + 1 < 9)
                  {
                     this.markCells(i + 1, j, i, j + 1, i + 1,
                           j + 1);
                  }
               }

               result = true;
            }

            // Color 11 turns into a random color
            if (this.grid[i][j].getColor() == 11)
            {
               // The color is rolled again in place from the current color count; the cell is not
               // marked, and the line tests below use its new color.
               this.grid[i][j].setColorCount(this.colorCount);
               this.grid[i][j].randomizeColor();
            }

            // Vertical: three windows, with this cell at the bottom, middle and top of the line.
            if (j - 2 >= 0)
            {
               if (this.isMatch(i, j, i, j - 1, i, j - 2))
               {
                  result = true;
               }
            }

            if (j + 1 < 9)
            {
               if (j - 1 >= 0)
               {
                  if (this.isMatch(i, j, i, j - 1, i, j + 1))
                  {
                     result = true;
                  }
               }
            }

            if (j + 2 < 9)
            {
               if (this.isMatch(i, j, i, j + 1, i, j + 2))
               {
                  result = true;
               }
            }

            // Horizontal: this cell at the right end, middle and left end of the line.
            if (i - 2 >= 0)
            {
               if (this.isMatch(i, j, i - 1, j, i - 2, j))
               {
                  result = true;
               }
            }

            if (i + 1 < 6)
            {
               if (i - 1 >= 0)
               {
                  if (this.isMatch(i, j, i - 1, j, i + 1, j))
                  {
                     result = true;
                  }
               }
            }

            if (i + 2 < 6)
            {
               if (this.isMatch(i, j, i + 1, j, i + 2, j))
               {
                  result = true;
               }
            }

            // Diagonal running down to the right, with this cell at each of its three positions.
            if (i + 2 < 6)
            {
               if (j + 2 < 9)
               {
                  if (this.isMatch(i, j, i + 1, j + 1, i + 2, j + 2))
                  {
                     result = true;
                  }
               }
            }

            if (i + 1 < 6)
            {
               if (j + 1 < 9)
               {
                  if (i - 1 >= 0)
                  {
                     if (j - 1 >= 0)
                     {
                        if (this.isMatch(i, j, i + 1, j + 1, i - 1, j - 1))
                        {
                           result = true;
                        }
                     }
                  }
               }
            }

            if (i - 2 >= 0)
            {
               if (j - 2 >= 0)
               {
                  if (this.isMatch(i, j, i - 1, j - 1, i - 2, j - 2))
                  {
                     result = true;
                  }
               }
            }

            // The other diagonal, running up to the right, again with this cell at each of its
            // three positions.
            if (i - 2 >= 0)
            {
               if (j + 2 < 9)
               {
                  if (this.isMatch(i, j, i - 1, j + 1, i - 2, j + 2))
                  {
                     result = true;
                  }
               }
            }

            if (i - 1 >= 0)
            {
               if (j + 1 < 9)
               {
                  if (i + 1 < 6)
                  {
                     if (j - 1 >= 0)
                     {
                        if (this.isMatch(i, j, i - 1, j + 1, i + 1, j - 1))
                        {
                           result = true;
                        }
                     }
                  }
               }
            }

            if (i + 2 < 6)
            {
               if (j - 2 >= 0)
               {
                  if (this.isMatch(i, j, i + 1, j - 1, i + 2, j - 2))
                  {
                     result = true;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Tests whether both partner cells share the color of cell (x0, y0) and, if so, marks only that
    * cell. Partners count whether filled or already marked, so a partner marked earlier in the
    * same scan still completes the line. Callers check the bounds, and color 8 never matches
    * because findMatches never passes such a cell as the first.
    */
   private boolean isMatch(int x0, int y0, int x1, int y1, int x2, int y2)
   {
      if (this.grid[x1][y1].getState() != 1 && this.grid[x1][y1].getState() != 3 ||
            this.grid[x2][y2].getState() != 1 && this.grid[x2][y2].getState() != 3)
      {
         return false;
      }

      if (this.grid[x1][y1].getColor() == this.grid[x0][y0].getColor() &&
            this.grid[x2][y2].getColor() == this.grid[x0][y0].getColor())
      {
         this.grid[x0][y0].setState(3);

         return true;
      }
      else
      {
         return false;
      }
   }

   /**
    * Marks each of the three cells only if it is filled and not color 8; empty, reserved and
    * already marked cells are left as they are.
    */
   private void markCells(int x0, int y0, int x1, int y1, int x2, int y2)
   {
      if (this.grid[x0][y0].getState() == 1 && this.grid[x0][y0].getColor() != 8)
      {
         this.grid[x0][y0].setState(3);
      }

      if (this.grid[x1][y1].getState() == 1 && this.grid[x1][y1].getColor() != 8)
      {
         this.grid[x1][y1].setState(3);
      }

      if (this.grid[x2][y2].getState() == 1 && this.grid[x2][y2].getColor() != 8)
      {
         this.grid[x2][y2].setState(3);
      }
   }

   /**
    * Empties fallingBlocks, then scans each column up from the bottom for its first cell that is
    * not filled. If that cell is empty, every filled cell above it is put in the list, with its
    * pixel position taken from column and row (column 3, row 2 gives x 39, y 24), and set to state
    * 0, and the scan of that column stops. The cell's own Block object is listed, so it is at once
    * a moving block and an empty grid cell. Blocks are added lowest first in each column, the
    * order phase 3 settles them in.
    */
   private boolean collectFalling()
   {
      this.fallingBlocks.removeAllElements();

      for (int j = 5; j >= 0; j--)
      {
         for (int i = 8; i >= 0; i--)
         {
            if (this.grid[j][i].getState() != 1)
            {
               if (this.grid[j][i].getState() == 0)
               {
                  for (int k = i; k >= 0; k--)
                  {
                     if (this.grid[j][k].getState() == 1)
                     {
                        Block block = this.grid[j][k];
                        block.setX(j * 13);
                        block.setY(k * 12);

                        this.fallingBlocks.addElement(block);

                        this.grid[j][k].setState(0);
                     }
                  }

                  break;
               }
            }
         }
      }

      return this.fallingBlocks.size() > 0;
   }

   /**
    * Sets color -1 on every cell at or above an empty cell in each column, whatever its state. Run
    * once all blocks have landed, so emptied cells hold no stale colors when findMatches runs its
    * color-only sweep for color 9.
    */
   private void resetEmptyColumns()
   {
      for (int j = 5; j >= 0; j--)
      {
         for (int i = 8; i >= 0; i--)
         {
            if (this.grid[j][i].getState() != 1)
            {
               if (this.grid[j][i].getState() == 0)
               {
                  for (int k = i; k >= 0; k--)
                  {
                     this.grid[j][k].setColor(-1);
                  }
               }
            }
         }
      }
   }

   /**
    * Scores one clear step: 50 points per block beyond two, plus 200 per chain step beyond the
    * first. Example: 4 blocks on the second step give (4-2)*50 + (2-1)*200 = 300, and 3 blocks on
    * a first step give 50.
    */
   private void addMatchScore()
   {
      if (this.clearedThisTurn >= 3)
      {
         this.score += (this.clearedThisTurn - 2) * 50;
      }

      if (this.combo > 1)
      {
         this.score += (this.combo - 1) * 200;
      }
   }

   private void addScore(int n)
   {
      this.score += n;
   }

   /**
    * Zeroes the level totals and timers, raises the level and sets colors and speed from it: 3
    * colors for levels 1 and 2, one more for every two levels after that, and 8 from level 11.
    * fallInterval drops by one at each multiple of ten. fallStep uses integer division: level 1
    * gives 12*6/50 = 1, level 20 gives 300/50 = 6 and level 50 gives 660/50 = 13.
    */
   private void nextLevel()
   {
      this.maxCombo = 0;
      this.showCombo = false;
      this.totalCleared = 0;
      this.riseTimer = 0;

      this.level++;

      if (this.level > 0 && this.level <= 2)
      {
         this.colorCount = 3;
      }
      else if (this.level > 2 && this.level <= 4)
      {
         this.colorCount = 4;
      }
      else if (this.level > 4 && this.level <= 6)
      {
         this.colorCount = 5;
      }
      else if (this.level > 6 && this.level <= 8)
      {
         this.colorCount = 6;
      }
      else if (this.level > 8 && this.level <= 10)
      {
         this.colorCount = 7;
      }
      else
      {
         this.colorCount = 8;
      }

      if (this.level % 10 == 0)
      {
         this.fallInterval--;
      }

      this.fallStep = 12 * (this.level + 5) / 50;
   }

   /**
    * Moves the piece one column, 0 left and 1 right, only when its lowest block (element 0) is not
    * in the edge column or on the bottom row, and the cell diagonally below it in the target
    * column is empty. All reservations are then cleared, and each block is shifted 13 pixels, set
    * falling again and settled in list order, lowest first, so the piece reserves cells in its new
    * column.
    */
   private void moveFalling(int direction)
   {
      switch (direction)
      {
         case 0:
         {
            Block block = (Block)this.fallingBlocks.elementAt(0);

            if (block.getColumn() > 0)
            {
               if (block.getRow() < 8)
               {
                  if (this.grid[block.getColumn() - 1][block.getRow() + 1].getState() == 0)
                  {
                     for (int i = 0; i < 6; i++)
                     {
                        for (int j = 0; j < 9; j++)
                        {
                           if (this.grid[i][j].getState() == 2)
                           {
                              this.grid[i][j].setState(0);
                           }
                        }
                     }

                     int size = this.fallingBlocks.size();

                     for (int i = 0; i < size; i++)
                     {
                        Block b = (Block)this.fallingBlocks.elementAt(i);
                        b.setX(b.getX() - 13);
                        b.setFallState(1);

                        this.settleBlock(b);
                     }
                  }
               }
            }

            break;
         }

         case 1:
         {
            Block block = (Block)this.fallingBlocks.elementAt(0);

            if (block.getColumn() < 5)
            {
               if (block.getRow() < 8)
               {
                  if (this.grid[block.getColumn() + 1][block.getRow() + 1].getState() == 0)
                  {
                     for (int i = 0; i < 6; i++)
                     {
                        for (int j = 0; j < 9; j++)
                        {
                           if (this.grid[i][j].getState() == 2)
                           {
                              this.grid[i][j].setState(0);
                           }
                        }
                     }

                     int size = this.fallingBlocks.size();

                     for (int i = 0; i < size; i++)
                     {
                        Block b = (Block)this.fallingBlocks.elementAt(i);
                        b.setX(b.getX() + 13);
                        b.setFallState(1);

                        this.settleBlock(b);
                     }
                  }
               }
            }

            break;
         }
      }
   }

   /**
    * Cycles the piece's three blocks: the top block moves down two cells and the other two move up
    * one. With the blocks at y 0, -12 and -24, they end at -12, -24 and 0. The list is rebuilt as
    * old top, old bottom, old middle, so element 0 is again the lowest; then reservations are
    * cleared and each block is settled in that order. The piece must hold three blocks, the size
    * of the array copyInto fills.
    */
   private void rotateFalling()
   {
      Block[] piece = new Block[3];

      this.fallingBlocks.copyInto(piece);

      this.fallingBlocks.removeAllElements();

      piece[2].setY(piece[2].getY() + 24);

      piece[0].setY(piece[0].getY() - 12);

      piece[1].setY(piece[1].getY() - 12);

      this.fallingBlocks.addElement(piece[2]);
      this.fallingBlocks.addElement(piece[0]);
      this.fallingBlocks.addElement(piece[1]);

      for (int i = 0; i < 6; i++)
      {
         for (int j = 0; j < 9; j++)
         {
            if (this.grid[i][j].getState() == 2)
            {
               this.grid[i][j].setState(0);
            }
         }
      }

      int size = this.fallingBlocks.size();

      for (int i = 0; i < size; i++)
      {
         Block b = (Block)this.fallingBlocks.elementAt(i);
         b.setFallState(1);

         this.settleBlock(b);
      }
   }

   /**
    * Puts every block of the piece straight at its reserved target height; fall states are not
    * changed here.
    */
   private void dropFalling()
   {
      int size = this.fallingBlocks.size();

      for (int i = 0; i < size; i++)
      {
         Block b = (Block)this.fallingBlocks.elementAt(i);
         b.setY(b.getTargetY());
      }
   }

   /**
    * Fills the bottom height rows of every column with random colors; height 0 fills none, and
    * height 2 fills rows 8 and 7.
    */
   private void fillRows(int height)
   {
      for (int i = 5; i >= 0; i--)
      {
         for (int j = 8; j >= 9 - height; j--)
         {
            this.grid[i][j].setState(1);
            this.grid[i][j].setColorCount(this.colorCount);
            this.grid[i][j].randomizeColor();
         }
      }
   }

   /**
    * Pushes every column up one row and adds a random row at the bottom. A filled top cell ends
    * the game, though the shift still takes place. Each filled cell copies itself one row up
    * without being cleared, which raises a bottom-up stack by one: filled rows 7 and 8 become rows
    * 6, 7 and 8 before row 8 is refilled. Afterwards every cell that is not filled becomes empty,
    * which drops reservations, and the moving blocks are settled again against the new heights.
    */
   private void raiseRows()
   {
      for (int i = 0; i < 6; i++)
      {
         if (this.grid[i][0].getState() == 1)
         {
            this.gameState = 1;

            break;
         }
      }

      for (int i = 0; i < 6; i++)
      {
         for (int j = 1; j < 9; j++)
         {
            if (this.grid[i][j].getState() == 1)
            {
               this.grid[i][j - 1].setState(1);
               this.grid[i][j - 1].setColor(this.grid[i][j].getColor());
            }
         }
      }

      for (int i = 0; i < 6; i++)
      {
         this.grid[i][8].setState(1);
         this.grid[i][8].setColorCount(this.colorCount);
         this.grid[i][8].randomizeColor();
      }

      for (int i = 0; i < 6; i++)
      {
         for (int j = 0; j < 9; j++)
         {
            if (this.grid[i][j].getState() != 1)
            {
               this.grid[i][j].setState(0);
            }
         }
      }

      int size = this.fallingBlocks.size();

      for (int i = 0; i < size; i++)
      {
         this.settleBlock((Block)this.fallingBlocks.elementAt(i));
      }
   }

   /**
    * Creates three fresh preview Blocks. When GameBase.random(20) returns 0, the block is special:
    * color 8 if random(3) then returns 0, otherwise color 10. Every other block gets
    * randomizeColor with the level's color count.
    */
   private void rollSpawnQueue()
   {
      for (int i = 0; i < this.nextBlocks.length; i++)
      {
         this.nextBlocks[i] = new Block();
         this.nextBlocks[i].setColorCount(this.colorCount);

         if (GameBase.random(20) == 0)
         {
            if (GameBase.random(3) == 0)
            {
               this.nextBlocks[i].setColor(8);
            }
            else
            {
               this.nextBlocks[i].setColor(10);
            }
         }
         else
         {
            this.nextBlocks[i].randomizeColor();
         }
      }
   }

   /**
    * Puts the preview into play at x 26, which is column 2, stacking index 0 at y 0, index 1 at
    * -12 and index 2 at -24, above the top of the board. Each is settled in that order, so the
    * lowest block takes the lowest free cell. The same Block objects stay in nextBlocks until
    * rollSpawnQueue replaces them.
    */
   private void spawnBlocks()
   {
      this.fallingBlocks.removeAllElements();

      for (int i = 0; i < this.nextBlocks.length; i++)
      {
         Block block = this.nextBlocks[i];
         block.setFallState(1);
         block.setX(26);
         block.setY(-12 * i);

         this.settleBlock(block);

         this.fallingBlocks.addElement(block);
      }
   }

   /**
    * Returns the live array, not a copy, so changes made through it change the board.
    */
   public final Block[][] getGrid()
   {
      return this.grid;
   }

   /**
    * Soft drop and settling replace this value for a while, so readers see the temporary speed
    * during them.
    */
   public final int getFallStep()
   {
      return this.fallStep;
   }

   public final int getFallInterval()
   {
      return this.fallInterval;
   }
}
