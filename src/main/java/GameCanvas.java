/*
 * Runs a ball-shooting game on a 240x320 canvas, driven by one game thread that updates the byte
 * field state once per frame and then repaints. A screen's images are loaded by startLoading,
 * which parks the canvas in loading state 10 while a LoadingThread runs loadResources for
 * nextState; run switches to nextState once loaded is set. Two modes share the shooting logic: a
 * timed mode of five stages (states 12, 11, 13, 14) and a mode with hoops sliding across the field
 * (states 21, 20, 22), and both end on the score screen, 104, whose tables persist in a record
 * store. Key presses and pointer taps, mostly turned into the same key codes, change state through
 * onMenuAction and the go, enter and pause helpers. paint both draws and advances state: the
 * countdowns, the combo banner timer and the end of a timed stage are driven from it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas
    implements Runnable
{
    /**
     * Each instance wraps itself in a separate Thread and starts it in its constructor, so
     * creating one is enough to begin loading. The LoadingThread object itself is never started;
     * it serves only as that thread's Runnable and as the painter for loading state 10.
     */
    public class LoadingThread extends Thread
    {

        private Thread thread;
        public final GameCanvas owner;

        public LoadingThread()
        {
            // owner is assigned before the thread starts because run reads it on the new thread.
            owner = GameCanvas.this;
            thread = new Thread(this);
            thread.start();
        }

        /**
         * Loads the static nextState, which each go-to helper sets before startLoading creates
         * this object; loadResources sets loaded when done, and run polls that flag.
         */
        public final void run()
        {
            owner.loadResources(GameCanvas.nextState);
        }

        /**
         * Called from the canvas paint while state is 10; (120, 280) is the horizontal middle of
         * the 240-wide screen, near its bottom.
         */
        public final void paint(Graphics g)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            owner.loadingAnim.paint(g, 120, 280, (byte)0);
        }
    }

    /**
     * One hoop of the sliding mode. x counts pixels moved from the field's right edge (paint draws
     * the slot at fieldWidth - x), and active marks the slots that run moves and paint draws;
     * every slot starts at x 0 and y 28.
     */
    private static class HoopSlot
    {

        public int x;
        public int y;
        public boolean active;

        HoopSlot()
        {
            y = 28;
            active = false;
        }
    }


    public GameDisplay display;
    /**
     * Text of the two help pages; goToHelp(0) and goToHelp(1) choose the entry, and loadResources
     * wraps it to 220 pixels.
     */
    public static final String intro[] = {
        "\n\n\n\n\n\n\n- \u6e38\u620f\u7b80\u4ecb -\n\u4e07\u4f17\u77a9\u76ee\u7684\u5168\u660e\u661f\u5927\u8d5b\u518d\u6b21\u91cd\u71c3\u6218\u706b\u3002MVP\u7684\u547c\u58f0\u662f\u5426\u5df2\u7ecf\u8ba9\u4f60\u70ed\u8840\u6cb8\u817e\uff0c\u5feb\u6765\u52a0\u5165\u6211\u4eec\u7684\u5168\u660e\u661f\u9635\u8425\u5427\u3002\u5c06\u81ea\u5df1\u7684\u6295\u7bee\u7edd\u6280\u5c55\u793a\u7ed9\u6240\u6709NBA\u4e2d\u7684\u7403\u661f\u548c\u89c2\u4f17\u5427\u3002\n\n- \u64cd\u4f5c\u8bf4\u660e -\n\u89e6\u6478\u5c4f\u63a7\u5236\n\n\n\n", "\n\n- \u5ba2\u670d\u70ed\u7ebf -\n010-55500000"
    };
    /**
     * Current screen. 100 logo, 105 sound question, 101 title, 102 main menu, 23 game type, 24
     * player choice, 103 help, 104 scores, 10 loading, 18 system menu, 19 pause; the timed mode
     * uses 12 countdown, 11 play, 13 stage change and 14 game over, the sliding mode 21 countdown,
     * 20 play and 22 time up.
     */
    public static byte state;
    /**
     * State and input lock saved by pauseGame and put back by resumeGame, which then sets
     * pausedState to -1.
     */
    public byte pausedState;
    public boolean pausedInputLocked;
    /**
     * State that exitSystemMenu returns to; enterSystemMenu records it and exitSystemMenu sets it
     * back to -1.
     */
    public byte systemMenuReturnState;
    /**
     * Target of the current load, read by the loader thread and by run once loaded becomes true.
     */
    public static byte nextState;
    /**
     * 1 parks the ball at its start, 2 is a flight, 3 a miss and 4 a basket; updatePlayer starts 2
     * and the ball updates move on from there.
     */
    public static byte ballState;
    /**
     * While true, keyPressed ignores every key except the resume key of state 19; set during
     * loading, ball flights and stage changes.
     */
    public static boolean inputLocked;
    /**
     * Set by the fire keys during play and cleared by the player update that acts on it; a press
     * made during another player sequence stays pending until sequence 0 or an aim sequence reads
     * it.
     */
    public static boolean shootPressed;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private Thread gameThread;
    /**
     * Minimum milliseconds per pass of the run loop; 50 gives at most 20 frames per second, the
     * rate at which updateTimer's 20 ticks make a second.
     */
    public static int frameDelay;
    /**
     * The play field measures 176x208; with offsetX 32 and offsetY 56 on each side it fills the
     * 240x320 screen exactly (32 + 176 + 32 = 240, 56 + 208 + 56 = 320).
     */
    public static int fieldWidth;
    public static int fieldHeight;
    public static Random random;
    public LoadingThread loadingThread;
    public boolean loaded = false;
    public Image logoImage;
    public Image openSoundImage;
    public Image mainImages[];
    public Image menuBgImage;
    public Image menuItemImages[];
    public Image helpBgImage;
    public Image helpTextImage;
    public Image helpFrameImage;
    public Image scoreBgImage;
    public Image folieBgImage;
    public Image scoreKeyImage;
    public Image gameTypeButtons[];
    public Image gameTypeTextImage;
    public Image scoreTitleImage;
    public Image scoreLettersImage;
    public Image scoreTypeImages[];
    public Image scoreNumImage;
    public Image pauseImage;
    public Image selectImage;
    public Image startImage;
    public Image menuItemSelectedImages[];
    public Image menuTextImage;
    public Image menuSoundImage;
    public Image courtImage;
    public Image folieFgImage;
    public Image frameBgImage;
    public Image ballImages[];
    public Image systemBgImage;
    public Image systemFgImage;
    public Image systemTextImage;
    public Image systemSoundImage;
    public Image gameOverImage;
    public Image pointBgImage;
    public Image pointFgImages[];
    public Image pointImage;
    public Image timeTextImage;
    public Image scoreTextImage;
    public Image hitNumImage;
    public Image selectPlayerBgImage;
    public Image playerHeadImages[];
    public Image playerNumImage;
    public Image starImage;
    public Image hitTextImage;
    public Image goodImages[];
    public int stageDelay;
    /**
     * Ball size per flight frame, in sixths of the 20-pixel image: 6 draws 20 pixels, 5 draws 16,
     * 4 draws 13 (80 / 6 rounded down). ballFrame indexes it, so no flight can pass frame 14.
     */
    public int ballScales[] = {
        6, 6, 6, 6, 5, 5, 5, 5, 4, 4, 
        4, 4, 4, 4, 4
    };
    /**
     * 0 is the normal ball, worth combo * 100 per basket, and 1 the ball of every fifth shot,
     * worth combo * 200; it also indexes ballImages.
     */
    public int ballType;
    public int ballFrame;
    public int ballX;
    public int ballY;
    /**
     * Height steps above ballY; the ball is drawn at ballY - ballLift * 6.
     */
    public int ballLift;
    /**
     * Gauge positions, kept between 5 and 75 by the aim sequences; 40 is the middle.
     */
    public int aimX = 5;
    public int aimY = 5;
    /**
     * Extra step from -4 to 4, since nextInt() % 5 keeps the sign, so the gauge moves 4 to 12
     * pixels per frame.
     */
    public int aimSpeed;
    /**
     * 0 left and up, 1 straight up, 2 right and up; 3, straight down, is set only in the sliding
     * mode.
     */
    public int missDirection;
    public int ballTimer;
    /**
     * Shots taken: at most five per stage in the timed mode; the sliding mode keeps counting and
     * takes it modulo 5.
     */
    public int shotCount;
    /**
     * 3 shifts the player's aim and release sequences from 2 and 3 to 5 and 6 for ball type 1,
     * else 0.
     */
    public int shotAnimOffset;
    public int score;
    public int combo;
    /**
     * Frames since the last basket; paint shows the banner and counts up while it is below 8, so
     * the start value 100 hides the banner until the first basket.
     */
    public int comboTimer = 100;
    /**
     * Court index from 0 to 4; advanceStage moves it on and the court image bg<stage>.png follows
     * it.
     */
    public int stage;
    public int menuScrollX;
    public int helpPage;
    public int blinkCounter;
    public int countdown;
    public int gameOverTimer;
    public int bandHeight;
    /**
     * Hoops not yet past the field in the sliding mode; shown where the timed mode shows its
     * clock.
     */
    public int remainingHoops;
    public int logoStep;
    public byte minutes;
    public byte seconds;
    /**
     * Frames counted toward one second; 20 frames of 50 ms each.
     */
    public byte tickCount;
    public long elapsed;
    public long lastTime;
    public boolean aiming;
    public boolean aimHorizontal;
    public boolean aimIncreasing;
    public boolean ballFlying;
    public boolean ballFalling;
    public boolean readyToShoot;
    public static boolean soundOn;
    public String minutesText;
    public String secondsText;
    public AnimatedSprite player;
    public AnimatedSprite shotIndicator;
    public AnimatedSprite hoop;
    public AnimatedSprite loadingAnim;
    public PagedList systemMenu;
    public PagedList helpList;
    public PagedList mainMenu;
    public PagedList gameTypeMenu;
    public PagedList playerMenu;
    /**
     * Two tables indexed by gameType, five scores each from highest to lowest; highScoreNames runs
     * parallel to it.
     */
    public static int highScores[][];
    public static String highScoreNames[][];
    /**
     * The three letters being edited on the score screen, each kept between A and Z by keyPressed.
     */
    public static char entryName[];
    public int entryCursor;
    public int entryRank;
    public boolean enteringName = false;
    /**
     * 0 the timed mode, 1 the sliding mode; also selects the score table shown and written.
     */
    public static byte gameType;
    public HoopSlot hoopSlots[];
    /**
     * Figures shown on the player screen, indexed by the playerMenu selection; each row of
     * playerRatings gives the number of stars on four lines.
     */
    public int playerHeights[] = {
        197, 191, 201, 195
    };
    public int playerWeights[] = {
        101, 97, 103, 99
    };
    public int playerRatings[][] = {
        {
            5, 3, 4, 4
        }, {
            4, 4, 5, 3
        }, {
            4, 3, 4, 5
        }, {
            3, 4, 4, 5
        }
    };
    public MidiPlayer music;
    /**
     * Where the field is drawn on screen; pointerPressed tests fire taps against the same
     * rectangle.
     */
    public int offsetX = 32;
    public int offsetY = 56;
    /**
     * Row of the previous tap in a tap-driven menu; a second tap on the same row activates it and
     * resets this to -1.
     */
    public int lastTappedIndex = -1;
    /**
     * Progress of the title screen wipe in drawFlash; startLoading resets it to 0.
     */
    public int flashProgress = 0;

    static 
    {
        // Default tables, used until loadRecords reads a stored copy; the lowest default is 1000,
        // so any higher score enters at least the bottom rank.
        random = new Random();
        highScores = (new int[][] {
            new int[] {
                5000, 4000, 3000, 2000, 1000
            }, new int[] {
                5000, 4000, 3000, 2000, 1000
            }
        });
        highScoreNames = (new String[][] {
            new String[] {
                "AAA", "AAA", "AAA", "AAA", "AAA"
            }, new String[] {
                "BBB", "BBB", "BBB", "BBB", "BBB"
            }
        });
        entryName = new char[] {
            'A', 'A', 'A'
        };
    }

    /**
     * When showConfirmDialog returns true, the display gets an image and a message and is shown,
     * and no game is loaded here; otherwise the mode in gameType starts loading at once, state 12
     * for 0 or 21 for 1.
     */
    private void showPaymentPrompt()
    {
        if(display.showConfirmDialog(1, 3, 0, -1, null, true, false))
        {
            display.setImages(new String[] {
                "/Image/240_160.png"
            }, 1);
            display.setMessage("\u8d44\u8d39\u63d0\u793a\r\n\u6fc0\u6d3b\u6e38\u620f\u9700\u652f\u4ed8\u4fe1\u606f\u8d396\u5143\uff0c\u9700\u53d1\u90013\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\u3002\r\n\u4e07\u4f17\u77a9\u76ee\u7684\u5168\u660e\u661f\u5927\u8d5b\u518d\u6b21\u91cd\u71c3\u6218\u706b\u3002MVP\u7684\u547c\u58f0\u662f \u5426\u5df2\u7ecf\u8ba9\u4f60\u70ed\u8840\u6cb8\u817e\uff0c\u5feb\u6765\u52a0\u5165\u6211\u4eec\u7684\u5168\u660e\u661f\u9635\u8425\u5427\u3002\u5c06\u81ea\u5df1\u7684\u6295\u7bee\u7edd\u6280\u5c55\u793a\u7ed9\u6240\u6709NBA\u4e2d\u7403\u661f\u548c\u89c2\u4f17\u5427\u3002\u8d2d\u4e70\u6210\u529f\u540e\u6e38\u620f\u81ea\u52a8\u4fdd\u5b58\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-55500000.\r\n");
            keyReleased(0);
            display.show((Displayable)display);
            return;
        }
        if(gameType == 0)
        {
            goToGameStart();
            return;
        }
        if(gameType == 1)
            goToFolie();
    }

    /**
     * Event code 3 starts loading the timed mode, state 12, whatever gameType holds; code 4 and
     * any other code do nothing.
     */
    public final void onScreenEvent(GameDisplay gamedisplay)
    {
        switch(gamedisplay.eventCode)
        {
        case 3:
            goToGameStart();
            break;

        case 4:
            return;

        default:
            break;
        }
    }

    /**
     * Loads only what states 100 and 105 paint, since there is no loading screen yet.
     * PagedList.listener is set before any PagedList is made.
     */
    public GameCanvas()
    {
        setFullScreenMode(true);
        fieldWidth = 176;
        fieldHeight = 208;
        PagedList.listener = this;
        // 240 and 320 match the screen size assumed by every full-screen fill below.
        display = new GameDisplay(GameMidlet.instance, this, "NBA", 240, 320);
        music = new MidiPlayer("/Image/sound/bgsound.mid", "audio/midi");
        openSoundImage = loadImage("/Image/openSound.png");
        selectImage = loadImage("/Image/system/select.png");
        logoImage = loadImage("/Image/logo.png");
        loadingAnim = new AnimatedSprite("/Image/loading.png", "/Image/loading.bin");
        // State 100 lasts only one pass of run before it moves to 105; frameDelay must be set
        // before the game thread starts, since run waits on it every frame.
        state = 100;
        frameDelay = 50;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Each go-to helper sets nextState before startLoading, because the loader thread started
     * there reads it right away.
     */
    private void goToMain()
    {
        nextState = 101;
        startLoading();
    }

    private void goToMenu()
    {
        nextState = 102;
        startLoading();
    }

    /**
     * helpPage must be set before startLoading, since loadResources(103) reads it to choose the
     * intro entry.
     */
    private void goToHelp(int page)
    {
        nextState = 103;
        helpPage = page;
        startLoading();
    }

    /**
     * Changes state without the loader: only one image is needed, and the play images stay loaded
     * so paint can keep drawing the court under the band. run counts gameOverTimer to 51, about
     * 2.5 seconds at 50 ms per frame, before going to the score screen.
     */
    private void showGameOver()
    {
        gameOverImage = loadImage("/Image/gameOver.png");
        gameOverTimer = 0;
        state = 14;
    }

    /**
     * Same as showGameOver for the sliding mode; run handles state 22 in the same case as 14.
     */
    private void showTimeUp()
    {
        gameOverImage = loadImage("/Image/gameOver.png");
        gameOverTimer = 0;
        state = 22;
    }

    private void goToScore()
    {
        nextState = 104;
        startLoading();
    }

    /**
     * Called from paint once the five shots of a stage are done and stage is below 4, so it moves
     * stage to 1 through 4; input stays locked while run swaps in the next court in state 13.
     */
    private void advanceStage()
    {
        stage++;
        shotCount = 0;
        stageDelay = 0;
        shotIndicator.setSequence(shotCount);
        inputLocked = true;
        state = 13;
    }

    /**
     * One pass per frame updates the current state, repaints through refresh, then spins with
     * Thread.yield until frameDelay milliseconds have passed since the frame began. An exception
     * in any pass leaves the loop and ends this thread, after which nothing is updated or
     * repainted by it.
     */
    public final void run()
    {
        try
        {
            do
            {
                long frameStart = System.currentTimeMillis();
                switch(state)
                {
                case 10:
                    // Waits for the loader thread; only once loaded is true does finishLoading
                    // unlock input and the state change to the loaded screen.
                    if(loaded)
                    {
                        finishLoading();
                        state = nextState;
                    }
                    break;

                case 11:
                    // Timer, player and ball are updated in that order, so a flight started by
                    // updatePlayer (ballState 2) takes its first step in the same frame.
                    updateTimer();
                    updatePlayer();
                    updateBall();
                    break;

                case 13:
                    // stageDelay reaches 3 on the third frame, when the court is swapped while
                    // paint shows a black screen. courtImage is dropped and collected before the
                    // next one loads, so the old image can be reclaimed first.
                    stageDelay++;
                    if(stageDelay > 2)
                    {
                        courtImage = null;
                        System.gc();
                        inputLocked = false;
                        courtImage = loadImage((new StringBuffer("/Image/bg")).append(stage).append(".png").toString());
                        state = 11;
                    }
                    break;

                case 14:
                case 22:
                    gameOverTimer++;
                    if(gameOverTimer > 50)
                        goToScore();
                    break;

                case 20:
                    updateFoliePlayer();
                    updateFolieBall();
                    // Each active slot moves 2 pixels per frame. Once past 136 it may switch on
                    // its successor, with a 1 in 15 chance per frame, and surely at 166, so a hoop
                    // enters 69 to 83 frames after the one before it (x 138 to 166 in steps of 2).
                    for(int slot = 0; slot < hoopSlots.length; slot++)
                    {
                        if(hoopSlots[slot].active)
                        {
                            hoopSlots[slot].x += 2;
                            if(slot + 1 < hoopSlots.length && !hoopSlots[slot + 1].active && hoopSlots[slot].x > 136 && (Math.abs(random.nextInt()) % 15 == 0 || hoopSlots[slot].x >= 166))
                                hoopSlots[slot + 1].active = true;
                            // A slot retires once its image is fully past the left edge (drawn x
                            // below minus its width). Retiring the last of the 25 slots ends the
                            // round; remainingHoops counts down the retired slots.
                            if(hoopSlots[slot].x > fieldWidth + folieFgImage.getWidth())
                            {
                                remainingHoops--;
                                hoopSlots[slot].active = false;
                                if(slot == hoopSlots.length - 1)
                                    showTimeUp();
                            }
                        }
                    }
                    break;

                case 100:
                    // The logo shows for a single frame; run then moves to the sound question,
                    // 105.
                    state = 105;
                    break;

                case 103:
                    helpList.updateScroll();
                    break;

                case 104:
                    // blinkCounter times the blinking letter in drawScoreTable.
                    blinkCounter++;
                    break;

                default:
                    break;
                }
                // A state of -1 skips the repaint.
                if(state != -1)
                    refresh();
                // Spins until the frame's frameDelay has passed, yielding so other threads, such
                // as the loader, can run.
                for(; System.currentTimeMillis() - frameStart < frameDelay; Thread.yield());
            } while(true);
        }
        catch(Exception exception)
        {
            return;
        }
    }

    /**
     * Steps the shooter through its sprite sequences: 0 waits for a shot, 1 arms it, 2 or 5 run
     * the two-press aim gauge, 3 or 6 launch the ball, and 4 returns to 0. Each move after 0 waits
     * for player.cycleEnded, so a sequence plays through before the next starts.
     */
    private void updatePlayer()
    {
        switch(player.sequence)
        {
        case 0:
            if(shootPressed && readyToShoot)
            {
                // No shot starts once five have been taken in the stage, but the press is still
                // consumed.
                if(shotCount < 5)
                    player.setSequence(1);
                shootPressed = false;
                return;
            }
            break;

        case 1:
            if(player.cycleEnded)
            {
                shotCount++;
                // The fifth shot of a stage uses ball type 1 and sequences offset by 3 (5 and 6 in
                // place of 2 and 3).
                if(shotCount == 5)
                {
                    ballType = 1;
                    shotAnimOffset = 3;
                } else
                {
                    ballType = 0;
                    shotAnimOffset = 0;
                }
                shotIndicator.setSequence(shotCount);
                player.setSequence(2 + shotAnimOffset);
                aimSpeed = random.nextInt() % 5;
                aiming = true;
                readyToShoot = false;
                return;
            }
            break;

        case 2:
        case 5:
            // The gauge bounces between 5 and 75, clamping any overshoot: rising from 70 by 9
            // would give 79, so it is set to 75 and turns down.
            if(!aimHorizontal)
            {
                if(aimIncreasing)
                    aimY += 8 + aimSpeed;
                else
                    aimY -= 8 + aimSpeed;
                if(aimY <= 5)
                {
                    aimY = 5;
                    aimIncreasing = true;
                } else
                if(aimY >= 75)
                {
                    aimY = 75;
                    aimIncreasing = false;
                }
            } else
            {
                if(aimIncreasing)
                    aimX += 8 + aimSpeed;
                else
                    aimX -= 8 + aimSpeed;
                if(aimX <= 5)
                {
                    aimX = 5;
                    aimIncreasing = true;
                } else
                if(aimX >= 75)
                {
                    aimX = 75;
                    aimIncreasing = false;
                }
            }
            if(shootPressed)
            {
                // The first press freezes aimY and switches to the horizontal gauge with a new
                // random speed; the second freezes aimX and starts the release.
                if(!aimHorizontal)
                {
                    aimSpeed = random.nextInt() % 5;
                    aimHorizontal = true;
                } else
                {
                    aimHorizontal = false;
                    aiming = false;
                    player.setSequence(3 + shotAnimOffset);
                }
                shootPressed = false;
                return;
            }
            break;

        case 3:
        case 6:
            if(player.cycleEnded)
            {
                // The ball flies from here and input stays locked until the ball update resolves
                // the shot.
                aiming = false;
                ballFlying = true;
                inputLocked = true;
                ballState = 2;
                player.setSequence(4);
                return;
            }
            break;

        case 4:
            if(player.cycleEnded)
                player.setSequence(0);
            break;

        default:
            break;
        }
    }

    /**
     * ballState 1 parks the ball at (88, 90) on every frame; 2 flies it, and 3 and 4 play a miss
     * or a basket for a few frames and return to 1, unlocking input and allowing the next shot.
     */
    private void updateBall()
    {
        switch(ballState)
        {
        case 1:
            ballFrame = 0;
            ballLift = 0;
            ballX = fieldWidth / 2;
            ballY = 90;
            ballFalling = false;
            return;

        case 2:
            // With ballY 90, frames 1 to 6 raise ballLift to 6, frames 7 and 8 hold it, and frame
            // 9 lowers it to 5 and sets ballFalling; drawnY is then 60, at most 75, so a timed
            // shot is always decided on frame 9.
            ballFrame++;
            if(ballFrame > 8)
            {
                ballLift--;
                ballFalling = true;
            } else
            if(ballFrame < 7)
                ballLift++;
            int drawnY;
            if(ballFalling && ((drawnY = ballY - ballLift * 6) > 86 || drawnY <= 75))
            {
                // both aim markers near the centre count as a hit
                if(Math.abs(aimX - 40) <= 20 && Math.abs(aimY - 40) <= 20)
                {
                    // A basket needs aimX and aimY each within 20 of 40, that is both between 20
                    // and 60.
                    hoop.setSequence(1);
                    ballTimer = 0;
                    ballState = 4;
                    return;
                }
                // Math.abs keeps the remainder of a negative nextInt between 0 and 2.
                missDirection = Math.abs(random.nextInt() % 3);
                ballTimer = 0;
                ballState = 3;
                return;
            }
            break;

        case 3:
            switch(missDirection)
            {
            case 0:
                ballX -= 10;
                ballY -= 5;
                break;

            case 1:
                ballY -= 10;
                break;

            case 2:
                ballX += 10;
                ballY -= 5;
                break;

            default:
                break;
            }
            // ballTimer++ > 5 first holds when the old value is 6, so the miss lasts 7 frames
            // before the combo is cleared.
            if(ballTimer++ > 5)
            {
                ballFlying = false;
                combo = 0;
                readyToShoot = true;
                inputLocked = false;
                ballState = 1;
            }
            break;

        case 4:
            ballY += 10;
            if(hoop.cycleEnded)
                hoop.setSequence(0);
            // The basket lasts 5 frames (old values 0 to 4), the ball dropping 10 pixels per
            // frame. combo rises before scoring, so three baskets in a row with ball type 0 add
            // 100, 200 and 300, and a type 1 ball at combo 5 adds 1000.
            if(ballTimer++ > 3)
            {
                combo++;
                if(ballType == 0)
                    score += combo * 100;
                else
                    score += combo * 200;
                ballFlying = false;
                readyToShoot = true;
                // Restarting comboTimer at 0 makes paint show the banner again.
                comboTimer = 0;
                inputLocked = false;
                ballState = 1;
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Same sequence handling as updatePlayer, without the five-shot limit: shotCount keeps rising,
     * every fifth shot (5, 10, ...) uses ball type 1, and the indicator shows shotCount % 5.
     */
    private void updateFoliePlayer()
    {
        switch(player.sequence)
        {
        case 0:
            if(shootPressed && readyToShoot)
            {
                player.setSequence(1);
                shootPressed = false;
                return;
            }
            break;

        case 1:
            if(player.cycleEnded)
            {
                shotCount++;
                if(shotCount % 5 == 0)
                {
                    ballType = 1;
                    shotAnimOffset = 3;
                } else
                {
                    ballType = 0;
                    shotAnimOffset = 0;
                }
                shotIndicator.setSequence(shotCount % 5);
                player.setSequence(2 + shotAnimOffset);
                aimSpeed = random.nextInt() % 5;
                aiming = true;
                readyToShoot = false;
                return;
            }
            break;

        case 2:
        case 5:
            if(!aimHorizontal)
            {
                if(aimIncreasing)
                    aimY += 8 + aimSpeed;
                else
                    aimY -= 8 + aimSpeed;
                if(aimY <= 5)
                {
                    aimY = 5;
                    aimIncreasing = true;
                } else
                if(aimY >= 75)
                {
                    aimY = 75;
                    aimIncreasing = false;
                }
            } else
            {
                if(aimIncreasing)
                    aimX += 8 + aimSpeed;
                else
                    aimX -= 8 + aimSpeed;
                if(aimX <= 5)
                {
                    aimX = 5;
                    aimIncreasing = true;
                } else
                if(aimX >= 75)
                {
                    aimX = 75;
                    aimIncreasing = false;
                }
            }
            if(shootPressed)
            {
                if(!aimHorizontal)
                {
                    aimSpeed = random.nextInt() % 5;
                    aimHorizontal = true;
                } else
                {
                    aimHorizontal = false;
                    aiming = false;
                    player.setSequence(3 + shotAnimOffset);
                }
                shootPressed = false;
                return;
            }
            break;

        case 3:
        case 6:
            if(player.cycleEnded)
            {
                aiming = false;
                ballFlying = true;
                inputLocked = true;
                ballState = 2;
                player.setSequence(4);
                return;
            }
            break;

        case 4:
            if(player.cycleEnded)
                player.setSequence(0);
            break;

        default:
            break;
        }
    }

    /**
     * Like updateBall, but the shot is judged against the moving hoops; a flight that meets none
     * in range runs until ballFrame reaches 14 and then clears the combo with no miss animation.
     */
    private void updateFolieBall()
    {
        switch(ballState)
        {
        case 1:
            ballFrame = 0;
            ballLift = 0;
            ballX = fieldWidth / 2;
            ballY = 90;
            ballFalling = false;
            return;

        case 2:
            // Ends a shot that met no hoop once ballFrame reaches the last ballScales index, 14.
            if(ballFrame >= ballScales.length - 1)
            {
                ballFlying = false;
                combo = 0;
                readyToShoot = true;
                inputLocked = false;
                ballState = 1;
                return;
            }
            // From frame 9 drawnY runs 60, 66, 72, 78, 84 and 90 for frames 9 to 14, so the hoops
            // are checked on frames 9, 10, 11 and 14 (78 and 84 lie between 75 and 86); with no
            // result, the check above ends the flight on the next call.
            ballFrame++;
            if(ballFrame > 8)
            {
                ballLift--;
                ballFalling = true;
            } else
            if(ballFrame < 7)
                ballLift++;
            int drawnY;
            if(ballFalling && ((drawnY = ballY - ballLift * 6) > 86 || drawnY <= 75))
            {
                // compare the ball with every moving hoop near the centre
                for(int slot = 0; slot < hoopSlots.length; slot++)
                {
                    int hoopX;
                    // hoopX is the hoop's x in field coordinates. paint draws this slot's
                    // folieFgImage at fieldWidth - x and the hoop 28 pixels right of it. Only hoops
                    // with hoopX within 40 of the centre (48..128) are compared. Example: x 115
                    // gives hoopX = 176-115+28 = 89.
                    if(hoopSlots[slot].active && Math.abs((hoopX = fieldWidth - hoopSlots[slot].x + 28) - fieldWidth / 2) <= 40)
                    {
                        // hoopX within 4 of ballX + 3 (91 while ballX is 88) scores; 5 to 11 away
                        // sends the ball up and away from the hoop, further drops it. Each
                        // in-range slot overwrites ballState, so with two hoops in range the later
                        // slot decides. Example: hoopX 100 is 9 right of 91, so the ball goes
                        // left.
                        if(Math.abs(hoopX - (ballX + 3)) <= 4)
                        {
                            hoop.setSequence(1);
                            ballTimer = 0;
                            ballState = 4;
                        } else
                        if(Math.abs(hoopX - (ballX + 3)) > 4 && Math.abs(hoopX - (ballX + 3)) <= 11)
                        {
                            if(hoopX > ballX + 3)
                            {
                                missDirection = 0;
                                ballTimer = 0;
                                ballState = 3;
                            } else
                            if(hoopX < ballX + 3)
                            {
                                missDirection = 2;
                                ballTimer = 0;
                                ballState = 3;
                            }
                        } else
                        {
                            missDirection = 3;
                            ballTimer = 0;
                            ballState = 3;
                        }
                    }
                }

                // When no active slot was in range, ballState stays 2 and the flight goes on.
                return;
            }
            break;

        case 3:
            switch(missDirection)
            {
            case 0:
                ballX -= 10;
                ballY -= 5;
                break;

            case 1:
                ballY -= 10;
                break;

            case 2:
                ballX += 10;
                ballY -= 5;
                break;

            case 3:
                ballY += 10;
                break;

            default:
                break;
            }
            if(ballTimer++ > 5)
            {
                ballFlying = false;
                combo = 0;
                readyToShoot = true;
                inputLocked = false;
                ballState = 1;
            }
            break;

        case 4:
            ballY += 10;
            if(hoop.cycleEnded)
                hoop.setSequence(0);
            if(ballTimer++ > 3)
            {
                combo++;
                if(ballType == 0)
                    score += combo * 100;
                else
                    score += combo * 200;
                ballFlying = false;
                readyToShoot = true;
                comboTimer = 0;
                inputLocked = false;
                ballState = 1;
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Takes a second off the clock every 20 frames in which at least a millisecond passed, about
     * one second at the 50 ms frame pacing. Reaching 0:00 calls showGameOver from within run; from
     * the start value 2:30 a game lasts 150 seconds, about 3000 frames.
     */
    private void updateTimer()
    {
        if(minutes >= 0 && seconds >= 0)
        {
            elapsed = System.currentTimeMillis() - lastTime;
            if(elapsed >= 1L)
            {
                tickCount++;
                if(tickCount >= 20)
                {
                    tickCount = 0;
                    seconds--;
                    if(seconds < 0)
                    {
                        seconds = 59;
                        minutes--;
                    }
                }
            }
            // lastTime catches up with the current time whether or not a tick was counted.
            lastTime += elapsed;
        }
        if(seconds <= 0 && minutes <= 0)
            showGameOver();
    }

    /**
     * Pads both parts to two digits for drawNumber, e.g. 2 and 5 give "02" and "05"; the
     * parameters shadow the fields of the same names.
     */
    private void updateTimeText(byte minutes, byte seconds)
    {
        if(minutes < 10)
            minutesText = (new StringBuffer("0")).append(String.valueOf(minutes)).toString();
        else
            minutesText = String.valueOf(minutes);
        if(seconds < 10)
        {
            secondsText = (new StringBuffer("0")).append(String.valueOf(seconds)).toString();
            return;
        }
        secondsText = String.valueOf(seconds);
    }

    /**
     * Pads values below 10 with one zero, so a hoop count of 7 shows as "07" and 25 stays "25".
     */
    private static String formatTwoDigits(int value)
    {
        String text = String.valueOf(value);
        if(value < 10)
            text = (new StringBuffer("0")).append(text).toString();
        return text;
    }

    /**
     * Scores grow in steps of 100, so values under 1000 have three digits and the two zeros make
     * five: 300 gives "00300", 2500 gives "02500"; 10000 and above are left as they are.
     */
    private static String formatScore(int value)
    {
        String text = String.valueOf(value);
        if(value == 0)
            text = "00000";
        else
        if(value < 1000)
            text = (new StringBuffer("00")).append(text).toString();
        else
        if(value < 10000)
            text = (new StringBuffer("0")).append(text).toString();
        return text;
    }

    /**
     * Splits text into lines under maxWidth pixels of font width, breaking at '\n', which is
     * dropped. The appended '\n' flushes the last line, so empty input yields one empty line, and
     * consecutive newlines yield empty lines.
     */
    private static String[] wrapText(String text, int maxWidth)
    {
        int lineStart = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        String source = (new StringBuffer(String.valueOf(text))).append('\n').toString();
        for(int i = 0; i < source.length(); i++)
        {
            // The width includes the current character, so the character that reaches maxWidth
            // starts the next line: lineStart moves onto it, and only a '\n' is skipped.
            if((lineWidth += font.charWidth(source.charAt(i))) >= maxWidth || source.charAt(i) == '\n')
            {
                lines.addElement(source.substring(lineStart, i));
                lineStart = i;
                if(source.charAt(i) == '\n')
                    lineStart++;
                lineWidth = 0;
            }
        }

        String result[] = new String[lines.size()];
        for(int i = 0; i < lines.size(); i++)
            result[i] = (String)lines.elementAt(i);

        return result;
    }

    /**
     * State 12 loads the timed mode's images and values, then paint counts down before play;
     * goToFolie does the same with state 21 for the sliding mode.
     */
    private void goToGameStart()
    {
        nextState = 12;
        startLoading();
    }

    private void goToFolie()
    {
        nextState = 21;
        startLoading();
    }

    private void goToPlayerSelect()
    {
        nextState = 24;
        startLoading();
    }

    /**
     * Writes one record: the ten scores as ints (table 0 then table 1, five ranks each), then the
     * ten names as UTF, the order loadRecords reads. Record 1 is replaced when the store holds any
     * record, otherwise added, and a new MIDP record store gives its first record ID 1. Any
     * exception is swallowed and the tables then live only in memory.
     */
    private static void saveRecords()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            RecordStore store = RecordStore.openRecordStore("CBASC", true);
            for(int type = 0; type < highScores.length; type++)
            {
                for(int rank = 0; rank < highScores[0].length; rank++)
                    out.writeInt(highScores[type][rank]);

            }

            for(int type = 0; type < highScoreNames.length; type++)
            {
                for(int rank = 0; rank < highScoreNames[0].length; rank++)
                    out.writeUTF(highScoreNames[type][rank]);

            }

            if(store.getNumRecords() > 0)
                store.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
            else
                store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
            store.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Reads record 1 in the order saveRecords wrote it, replacing the tables entry by entry. With
     * no record yet getRecord throws, the exception is swallowed and the tables keep their current
     * values; a read failing part way leaves the earlier entries already replaced.
     */
    private static void loadRecords()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("CBASC", true);
            byte data[] = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            for(int type = 0; type < highScores.length; type++)
            {
                for(int rank = 0; rank < highScores[0].length; rank++)
                    highScores[type][rank] = in.readInt();

            }

            for(int type = 0; type < highScoreNames.length; type++)
            {
                for(int rank = 0; rank < highScoreNames[0].length; rank++)
                    highScoreNames[type][rank] = in.readUTF();

            }

        }
        catch(Exception exception) { }
    }

    /**
     * Drops screen images and sprites before each load so their memory can be reclaimed.
     * selectImage, loadingAnim and the pause and system menu images are not touched here;
     * keyPressed clears the help images when help closes, and loadResources(101) clears
     * openSoundImage.
     */
    private void releaseImages()
    {
        logoImage = null;
        mainImages = null;
        mainMenu = null;
        menuBgImage = null;
        menuItemImages = null;
        menuItemSelectedImages = null;
        menuTextImage = null;
        menuSoundImage = null;
        scoreBgImage = null;
        scoreTitleImage = null;
        scoreLettersImage = null;
        scoreNumImage = null;
        scoreKeyImage = null;
        courtImage = null;
        frameBgImage = null;
        ballImages = null;
        player = null;
        pointBgImage = null;
        pointFgImages = null;
        pointImage = null;
        timeTextImage = null;
        scoreTextImage = null;
        hitNumImage = null;
        hitTextImage = null;
        goodImages = null;
        folieBgImage = null;
        startImage = null;
        gameOverImage = null;
        folieFgImage = null;
        gameTypeButtons = null;
        gameTypeTextImage = null;
        selectPlayerBgImage = null;
        playerHeadImages = null;
        playerNumImage = null;
        starImage = null;
        scoreTypeImages = null;
        System.gc();
    }

    /**
     * Accepts the left corner key as well as the two fire codes.
     */
    public static boolean isSelectKey(int keyCode)
    {
        return keyCode == -6 || keyCode == KEY_NUM5 || keyCode == -5;
    }

    /**
     * Key codes as used throughout. -6 and -7 are the bottom-left and bottom-right corner actions,
     * matching pointerPressed. -5 and KEY_NUM5 fire. -1, -2, -3 and -4 pair the direction codes
     * with KEY_NUM2, KEY_NUM8, KEY_NUM4 and KEY_NUM6.
     */
    public final void keyPressed(int keyCode)
    {
        // The resume key is checked before inputLocked so a paused game can always be resumed;
        // resumeGame then restores the lock saved by pauseGame.
        if(state == 19 && keyCode == -7)
        {
            resumeGame();
            return;
        }
        if(inputLocked)
            return;
        switch(state)
        {
        // During play -7 pauses, -6 opens the system menu and the fire keys queue a shot for the
        // player update; other keys are ignored.
        case 11:
        case 20:
            switch(keyCode)
            {
            case -7:
                pauseGame();
                break;

            case -6:
                enterSystemMenu();
                return;

            case -5:
            case KEY_NUM5:
                shootPressed = true;
                return;

            default:
                break;
            }
            return;

        case 18:
            // The list sees every key first, -7 included, which then closes the menu.
            systemMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                exitSystemMenu();
                return;
            }
            break;

        case 23:
            gameTypeMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                // Returns to the main menu without loading, since the state 102 load also prepared
                // the game type images and list.
                state = 102;
                return;
            }
            break;

        case 24:
            playerMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                goToMenu();
                return;
            }
            break;

        case 101:
            goToMenu();
            return;

        case 102:
            mainMenu.handleKey(keyCode);
            return;

        case 103:
            if(keyCode == -7)
            {
                helpBgImage = null;
                helpTextImage = null;
                helpFrameImage = null;
                goToMenu();
                return;
            }
            break;

        case 104:
            // While a name is being entered, keys edit entryName; otherwise the left and right
            // keys choose which mode's table is shown and -7 leaves.
            if(enteringName)
            {
                switch(keyCode)
                {
                case -7:
                    enteringName = false;
                    goToMenu();
                    return;

                case -6:
                case -5:
                case KEY_NUM5:
                    StringBuffer name = new StringBuffer();
                    for(int i = 0; i < entryName.length; i++)
                        name.append(entryName[i]);

                    // The score already sits at entryRank from loadResources; the name joins it
                    // here and both tables are saved.
                    highScoreNames[gameType][entryRank] = new String(name);
                    highScores[gameType][entryRank] = score;
                    saveRecords();
                    enteringName = false;
                    goToMenu();
                    return;

                case -4:
                case KEY_NUM6:
                    if(entryCursor < entryName.length - 1)
                    {
                        entryCursor++;
                        return;
                    }
                    return;

                case -3:
                case KEY_NUM4:
                    if(entryCursor > 0)
                    {
                        entryCursor--;
                        return;
                    }
                    return;

                case -2:
                case KEY_NUM8:
                    // -2 and KEY_NUM8 step the letter forward, Z wrapping to A; -1 and KEY_NUM2
                    // step it back, A wrapping to Z.
                    if(entryName[entryCursor] == 'Z')
                    {
                        entryName[entryCursor] = 'A';
                        return;
                    }
                    entryName[entryCursor]++;
                    break;

                case -1:
                case KEY_NUM2:
                    if(entryName[entryCursor] == 'A')
                    {
                        entryName[entryCursor] = 'Z';
                        return;
                    }
                    entryName[entryCursor]--;
                    return;

                default:
                    break;
                }
                return;
            }
            if(keyCode != KEY_NUM4 && keyCode != -3)
            {
                if(keyCode != KEY_NUM6 && keyCode != -4)
                {
                    if(keyCode == -7)
                        goToMenu();
                    break;
                }
                gameType = 1;
                return;
            }
            gameType = 0;
            return;

        case 105:
            // -6 turns sound on and starts the music, -7 leaves it off; either way the title
            // screen loads next.
            if(keyCode == -6)
            {
                soundOn = true;
                music.play(true);
                goToMain();
                return;
            }
            if(keyCode == -7)
            {
                soundOn = false;
                goToMain();
                return;
            }
            break;

        default:
            break;
        }
    }

    public final void keyReleased(int keyCode)
    {
    }

    /**
     * Turns a tap into the key code keyPressed would get for the same action, testing screen
     * rectangles that depend on the state; menu rows are handled here with the double-tap rule. A
     * tap that hits nothing sends no key.
     */
    public final void pointerPressed(int x, int y)
    {
        int key = 0;
        switch(state)
        {
        case 11:
        case 20:
            // The whole field counts as the fire key.
            if(hitTest(x, y, 1, 1, offsetX, offsetY, fieldWidth, fieldHeight))
                key = KEY_NUM5;
            else
            if(hitTest(x, y, 1, 1, 220, 300, 20, 20))
                key = -7;
            else
            if(hitTest(x, y, 1, 1, 0, 300, 20, 20))
                key = -6;
            break;

        case 18:
            if(hitTest(x, y, 1, 1, 66, 80, 108, 91))
            {
                // Rows are 23 pixels apart from y 80, so a tap at y 130 selects row 2 ((130 - 80)
                // / 23 = 2).
                systemMenu.selectedIndex = (y - 80) / 23;
                // a second tap on the same row activates it
                if(lastTappedIndex == systemMenu.selectedIndex)
                {
                    onMenuAction(systemMenu, systemMenu.getSelectedIndex());
                    lastTappedIndex = -1;
                } else
                {
                    lastTappedIndex = systemMenu.selectedIndex;
                }
            } else
            if(hitTest(x, y, 1, 1, 220, 300, 20, 20))
                key = -7;
            else
            if(hitTest(x, y, 1, 1, 0, 300, 20, 20))
                key = -6;
            break;

        case 19:
            if(hitTest(x, y, 1, 1, 220, 300, 20, 20))
                key = -7;
            break;

        case 23:
            if(hitTest(x, y, 1, 1, 0, 120, 240, 59))
            {
                // Buttons are 30 pixels apart from y 120, so y 160 selects row 1.
                gameTypeMenu.selectedIndex = (y - 120) / 30;
                if(lastTappedIndex == gameTypeMenu.selectedIndex)
                {
                    onMenuAction(gameTypeMenu, gameTypeMenu.getSelectedIndex());
                    lastTappedIndex = -1;
                } else
                {
                    lastTappedIndex = gameTypeMenu.selectedIndex;
                }
            } else
            if(hitTest(x, y, 1, 1, 220, 300, 20, 20))
                key = -7;
            break;

        case 24:
            // The left and right strips act as -3 and -4 and the middle as -5, all passed to
            // playerMenu.handleKey by keyPressed.
            if(hitTest(x, y, 1, 1, 0, 0, 49, 290))
                key = -3;
            else
            if(hitTest(x, y, 1, 1, 191, 0, 49, 290))
                key = -4;
            else
            if(hitTest(x, y, 1, 1, 50, 0, 140, 290))
                key = -5;
            else
            if(hitTest(x, y, 1, 1, 220, 300, 20, 20))
                key = -7;
            break;

        case 101:
            // Any tap on the title screen acts as -7, and keyPressed opens the main menu for any
            // key in state 101.
            if(hitTest(x, y, 1, 1, 0, 0, 240, 320))
                key = -7;
            break;

        case 102:
            if(hitTest(x, y, 1, 1, 0, 95, 180, 131))
            {
                // Items are 22 pixels apart from y 95: y 140 gives (140 - 95) / 22 = 2, the sound
                // item.
                mainMenu.selectedIndex = (y - 95) / 22;
                if(lastTappedIndex == mainMenu.selectedIndex)
                {
                    onMenuAction(mainMenu, mainMenu.getSelectedIndex());
                    lastTappedIndex = -1;
                } else
                {
                    lastTappedIndex = mainMenu.selectedIndex;
                }
            }
            break;

        case 103:
            if(hitTest(x, y, 1, 1, 220, 300, 20, 20))
                key = -7;
            break;

        case 104:
            // The bottom bar holds six buttons from left to right, sending -6, -1, -2, -3, -4 and
            // -7, the same codes name entry uses.
            if(hitTest(x, y, 1, 1, 0, 280, 42, 40))
                key = -6;
            else
            if(hitTest(x, y, 1, 1, 43, 280, 39, 40))
                key = -1;
            else
            if(hitTest(x, y, 1, 1, 82, 280, 38, 40))
                key = -2;
            else
            if(hitTest(x, y, 1, 1, 120, 280, 38, 40))
                key = -3;
            else
            if(hitTest(x, y, 1, 1, 158, 280, 40, 40))
                key = -4;
            else
            if(hitTest(x, y, 1, 1, 198, 280, 42, 40))
                key = -7;
            break;

        case 105:
            if(hitTest(x, y, 1, 1, 220, 300, 20, 20))
                key = -7;
            else
            if(hitTest(x, y, 1, 1, 0, 300, 20, 20))
                key = -6;
            break;

        default:
            break;
        }
        if(key != 0)
            keyPressed(key);
    }

    public final void pointerReleased(int x, int y)
    {
        keyReleased(0);
    }

    /**
     * Overlap test between the tap's 1x1 box and the rectangle, edges counted as touching: x 219
     * still hits a rectangle starting at 220, since x + width is 220. Example: (230, 310) lies in
     * (220, 300, 20, 20).
     */
    private static boolean hitTest(int x, int y, int width, int height, int rectX, int rectY, int rectWidth, int rectHeight)
    {
        if(rectY + rectHeight < y | rectY > y + height | rectX + rectWidth < x | rectX > x + width)
            return false;
        else
            return true;
    }

    /**
     * Acts on an item of one of the four lists, matching source by identity; pointerPressed calls
     * it on a second tap. Main menu items: 0 shows the game type list without loading, 1 scores, 2
     * toggles sound and music, 3 and 4 open help pages 0 and 1, 5 exits.
     */
    public final void onMenuAction(Object source, int index)
    {
        if(source == mainMenu)
        {
            switch(index)
            {
            case 0:
                state = 23;
                return;

            case 1:
                goToScore();
                return;

            case 2:
                soundOn = !soundOn;
                if(soundOn)
                {
                    music.play(true);
                    return;
                }
                music.stop();
                return;

            case 3:
            case 4:
                goToHelp(index - 3);
                return;

            case 5:
                exitGame();
                break;

            default:
                break;
            }
            return;
        }
        if(source == gameTypeMenu)
        {
            // The list index becomes gameType directly: 0 the timed mode, 1 the sliding mode.
            gameType = (byte)index;
            goToPlayerSelect();
            return;
        }
        if(source == playerMenu)
        {
            // Either mode starts through the payment prompt; the chosen player index is not read
            // here.
            switch(gameType)
            {
            case 0:
            case 1:
                showPaymentPrompt();
                break;

            default:
                break;
            }
            return;
        }
        if(source == systemMenu)
            switch(index)
            {
            case 0:
                exitSystemMenu();
                return;

            case 1:
                soundOn = !soundOn;
                return;

            case 2:
                music.play(true);
                goToMenu();
                return;

            case 3:
                exitGame();
                break;

            default:
                break;
            }
    }

    /**
     * serviceRepaints makes the pending paint finish before run goes on, so updating and drawing
     * alternate once per frame.
     */
    private void refresh()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * A second pause while already in state 19 is skipped, since it would overwrite pausedState
     * with 19 and resuming would return to the pause screen.
     */
    public final void hideNotify()
    {
        if(state != 19)
            pauseGame();
    }

    public final void showNotify()
    {
    }

    /**
     * Draws the current state and also advances some of it: the countdowns of states 12 and 21,
     * the banner's comboTimer and the end of a timed stage are driven from here, since run has no
     * case for 12 or 21.
     */
    public final void paint(Graphics g)
    {
        g.setFont(font);
        switch(GameCanvas.state)
        {
        case 10:
            loadingThread.paint(g);
            return;

        case 11:
        case 12:
        case 14:
            // Timed mode: the frame image first, then the field translated to (32, 56) and
            // cleared.
            g.drawImage(frameBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.translate(offsetX, offsetY);
            g.setColor(0);
            g.fillRect(0, 0, fieldWidth, fieldHeight);
            g.drawImage(courtImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, scoreTextImage, formatScore(score), 127, 7, 9, 0);
            updateTimeText(minutes, seconds);
            drawNumber(g, timeTextImage, new StringBuffer(String.valueOf(minutesText)).append(":").append(secondsText).toString(), 65, 7, 9, 0);
            hoop.paint(g, fieldWidth / 2, 70, (byte)0);
            if(aiming)
            {
                // The gauge sits at the field's right edge; the vertical marker runs along x
                // markerX + 38 from y 73 to 143 (70 + aimY - 2 for aimY 5 to 75), the horizontal
                // one along y 108.
                int markerX = fieldWidth - pointBgImage.getWidth();
                g.drawImage(pointBgImage, markerX, 70, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pointFgImages[0], markerX + 38, 73, Graphics.TOP | Graphics.LEFT);
                if(!aimHorizontal)
                {
                    g.drawImage(pointImage, markerX + 38, 70 + aimY - 2, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    g.drawImage(pointFgImages[1], markerX + 3, 108, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(pointImage, markerX + aimX - 2, 108, Graphics.TOP | Graphics.LEFT);
                }
            }
            if(ballFlying)
                drawScaled(g, ballImages[ballType], 0, 0, 20, 20, 20 * ballScales[ballFrame] / 6, 20 * ballScales[ballFrame] / 6, ballX, ballY - ballLift * 6);
            if(GameCanvas.state == 11)
            {
                // Combo counts above 1 are drawn first, then a banner sliding in from the right:
                // bannerX is 0, 20 and then 40 from comboTimer 2 on. combo below 2 uses image 0, 2
                // to 4 image 1, 5 to 24 image 2, and 25 and up the centred image 3.
                if(comboTimer < 8)
                {
                    if(combo > 1)
                    {
                        drawNumber(g, hitNumImage, (new StringBuffer()).append(combo).toString(), 15, 100, 21, 0);
                        // The text follows the digits with a 4-pixel gap: 15 + 21 = 36 gives 40
                        // after one digit, 15 + 42 = 57 gives 61 after two.
                        if(combo < 10)
                            g.drawImage(hitTextImage, 40, 100, Graphics.TOP | Graphics.LEFT);
                        else
                            g.drawImage(hitTextImage, 61, 100, Graphics.TOP | Graphics.LEFT);
                    }
                    int bannerX;
                    if((bannerX = comboTimer * 20) > 40)
                        bannerX = 40;
                    if(combo < 2)
                        g.drawImage(goodImages[0], fieldWidth - bannerX, 80, Graphics.TOP | Graphics.LEFT);
                    else
                    if(combo < 5)
                        g.drawImage(goodImages[1], fieldWidth - bannerX, 80, Graphics.TOP | Graphics.LEFT);
                    else
                    if(combo < 25)
                        g.drawImage(goodImages[2], fieldWidth - bannerX, 80, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(goodImages[3], (fieldWidth - goodImages[3].getWidth()) / 2, 80, Graphics.TOP | Graphics.LEFT);
                    comboTimer++;
                    // After five shots the stage ends once the banner has run (comboTimer 7 or
                    // more) with the player idle and no ball flying; stage 4 is the last, so the
                    // fifth stage ends the game.
                    if(comboTimer >= 7 && shotCount >= 5 && player.sequence == 0 && !ballFlying)
                        if(stage < 4)
                            advanceStage();
                        else
                            showGameOver();
                } else
                if(shotCount >= 5 && player.sequence == 0 && !ballFlying)
                    if(stage < 4)
                        advanceStage();
                    else
                        showGameOver();
            }
            // Player and shot indicator stand on the bottom edge of the field.
            player.paint(g, fieldWidth / 2 - 3, fieldHeight, (byte)0);
            shotIndicator.paint(g, 40, fieldHeight, (byte)0);
            if(GameCanvas.state == 12)
            {
                // countdown starts at 30 and drops once per paint; cells 2, 1 and 0 of the start
                // image show for 10 paints each, and play begins when the old value is -1. Integer
                // division keeps -1 / 10 and -2 / 10 at cell 0.
                if(countdown-- < 0)
                    GameCanvas.state = 11;
                drawRegion(g, startImage, (fieldWidth - 27) / 2, (fieldHeight - startImage.getHeight()) / 2, (countdown / 10) * 27, 0, 27, 38);
            }
            if(GameCanvas.state == 14)
            {
                // The band grows 3 pixels per timer step on each side of the middle, with a second
                // fill from step 2 and a third from step 5. From step 7 bandHeight is no longer
                // recomputed, so the band keeps the height of the last earlier frame, 18 after
                // step 6, and the game over image is drawn over it.
                if(gameOverTimer < 2)
                {
                    bandHeight = gameOverTimer * 3;
                    g.setColor(0x003471);
                    g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                    return;
                }
                if(gameOverTimer < 5)
                {
                    bandHeight = gameOverTimer * 3;
                    g.setColor(0x003471);
                    g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                    g.setColor(0x0891ea);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 1, fieldWidth, bandHeight * 2 - 2);
                    return;
                }
                if(gameOverTimer < 7)
                {
                    bandHeight = gameOverTimer * 3;
                    g.setColor(0x003471);
                    g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                    g.setColor(0x0891ea);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 1, fieldWidth, bandHeight * 2 - 2);
                    g.setColor(0x00bff3);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 12, fieldWidth, bandHeight * 2 - 24);
                    return;
                }
                g.setColor(0x003471);
                g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                g.setColor(0x0891ea);
                g.fillRect(0, (fieldHeight / 2 - bandHeight) + 1, fieldWidth, bandHeight * 2 - 2);
                g.setColor(0x00bff3);
                g.fillRect(0, (fieldHeight / 2 - bandHeight) + 12, fieldWidth, bandHeight * 2 - 24);
                g.drawImage(gameOverImage, (fieldWidth - gameOverImage.getWidth()) / 2, (fieldHeight - gameOverImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                return;
            }
            break;

        case 13:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            break;

        case 18:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            int menuX = (240 - systemBgImage.getWidth()) / 2;
            // Rows are 23 pixels apart from y 80, the spacing pointerPressed uses for state 18.
            for(int row = 0; row < systemMenu.itemCount; row++)
            {
                if(row == systemMenu.getSelectedIndex())
                    g.drawImage(systemFgImage, menuX, 80 + row * 23, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(systemBgImage, menuX, 80 + row * 23, Graphics.TOP | Graphics.LEFT);
                drawRegion(g, systemTextImage, menuX + 30, 80 + row * 23 + 5, 0, row * 13, 61, 13);
            }

            // y 108 is the text row of item 1 (80 + 23 + 5), the sound item, and the cell shows
            // soundOn.
            drawRegion(g, systemSoundImage, menuX + 65, 108, (soundOn ? 0 : 1) * 13, 0, 13, 13);
            // selectImage holds 16-pixel key labels at x 0, 16 and 32; here the left corner uses
            // cell 0 and the right corner cell 16.
            drawRegion(g, selectImage, 0, 320 - selectImage.getHeight(), 0, 0, 16, 13);
            drawRegion(g, selectImage, 224, 320 - selectImage.getHeight(), 16, 0, 16, 13);
            return;

        case 19:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(pauseImage, (240 - pauseImage.getWidth()) / 2, 80, Graphics.TOP | Graphics.LEFT);
            drawRegion(g, selectImage, 224, 320 - selectImage.getHeight(), 16, 0, 16, 13);
            return;

        case 20:
        case 21:
        case 22:
            g.translate(offsetX, offsetY);
            g.setColor(0);
            g.fillRect(0, 0, fieldWidth, fieldHeight);
            g.drawImage(folieBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, scoreTextImage, formatScore(score), 127, 7, 9, 0);
            // Where the timed mode shows its clock, the sliding mode shows the hoops left, with 3
            // pixels between digits.
            drawNumber(g, timeTextImage, formatTwoDigits(remainingHoops), 85, 7, 9, 3);
            for(int slot = 0; slot < hoopSlots.length; slot++)
                if(hoopSlots[slot].active)
                {
                    // Slot x counts pixels moved, so a hoop enters at the field's right edge and
                    // moves left; the hoop sprite is drawn 28 right and 41 below its slot image.
                    int hoopX = fieldWidth - hoopSlots[slot].x;
                    g.drawImage(folieFgImage, hoopX, hoopSlots[slot].y, Graphics.TOP | Graphics.LEFT);
                    hoop.paint(g, hoopX + 28, hoopSlots[slot].y + 41, (byte)0);
                }

            if(aiming)
            {
                int markerX = fieldWidth - pointBgImage.getWidth();
                g.drawImage(pointBgImage, markerX, 70, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pointFgImages[0], markerX + 38, 73, Graphics.TOP | Graphics.LEFT);
                if(!aimHorizontal)
                {
                    g.drawImage(pointImage, markerX + 38, 70 + aimY - 2, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    g.drawImage(pointFgImages[1], markerX + 3, 108, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(pointImage, markerX + aimX - 2, 108, Graphics.TOP | Graphics.LEFT);
                }
            }
            if(ballFlying)
                drawScaled(g, ballImages[ballType], 0, 0, 20, 20, 20 * ballScales[ballFrame] / 6, 20 * ballScales[ballFrame] / 6, ballX, ballY - ballLift * 6);
            player.paint(g, fieldWidth / 2 - 3, fieldHeight, (byte)0);
            shotIndicator.paint(g, 40, fieldHeight, (byte)0);
            if(comboTimer < 8)
            {
                if(combo > 1)
                {
                    drawNumber(g, hitNumImage, (new StringBuffer()).append(combo).toString(), 15, 100, 21, 0);
                    if(combo < 10)
                        g.drawImage(hitTextImage, 40, 100, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(hitTextImage, 61, 100, Graphics.TOP | Graphics.LEFT);
                }
                int bannerX;
                if((bannerX = comboTimer * 20) > 40)
                    bannerX = 40;
                if(combo < 2)
                    g.drawImage(goodImages[0], fieldWidth - bannerX, 80, Graphics.TOP | Graphics.LEFT);
                else
                if(combo < 5)
                    g.drawImage(goodImages[1], fieldWidth - bannerX, 80, Graphics.TOP | Graphics.LEFT);
                else
                if(combo < 25)
                    g.drawImage(goodImages[2], fieldWidth - bannerX, 80, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawImage(goodImages[3], (fieldWidth - goodImages[3].getWidth()) / 2, 80, Graphics.TOP | Graphics.LEFT);
                comboTimer++;
            }
            if(GameCanvas.state == 21)
            {
                if(countdown-- < 0)
                {
                    // The first hoop starts moving only when the countdown ends; run switches on
                    // each later one from its predecessor.
                    hoopSlots[0].active = true;
                    GameCanvas.state = 20;
                }
                drawRegion(g, startImage, (fieldWidth - 27) / 2, (fieldHeight - startImage.getHeight()) / 2, (countdown / 10) * 27, 0, 27, 38);
            }
            if(GameCanvas.state == 22)
                if(gameOverTimer < 2)
                {
                    bandHeight = gameOverTimer * 3;
                    g.setColor(0x003471);
                    g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                } else
                if(gameOverTimer < 5)
                {
                    bandHeight = gameOverTimer * 3;
                    g.setColor(0x003471);
                    g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                    g.setColor(0x0891ea);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 1, fieldWidth, bandHeight * 2 - 2);
                } else
                if(gameOverTimer < 7)
                {
                    bandHeight = gameOverTimer * 3;
                    g.setColor(0x003471);
                    g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                    g.setColor(0x0891ea);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 1, fieldWidth, bandHeight * 2 - 2);
                    g.setColor(0x00bff3);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 12, fieldWidth, bandHeight * 2 - 24);
                } else
                {
                    g.setColor(0x003471);
                    g.fillRect(0, fieldHeight / 2 - bandHeight, fieldWidth, bandHeight * 2);
                    g.setColor(0x0891ea);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 1, fieldWidth, bandHeight * 2 - 2);
                    g.setColor(0x00bff3);
                    g.fillRect(0, (fieldHeight / 2 - bandHeight) + 12, fieldWidth, bandHeight * 2 - 24);
                    g.drawImage(gameOverImage, (fieldWidth - gameOverImage.getWidth()) / 2, (fieldHeight - gameOverImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                }
            // The frame image is drawn after the field here, so where it is opaque it covers
            // drawings that spill past the field; the clip is widened back to the screen first,
            // since drawScaled leaves it at the field.
            g.translate(-offsetX, -offsetY);
            g.setClip(0, 0, 240, 320);
            g.drawImage(frameBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;

        case 23:
        case 102:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            // The background scrolls left 8 pixels per frame as two copies side by side; after
            // moving a full width it wraps to 0, so the second copy keeps the screen covered.
            menuScrollX -= 8;
            if(menuScrollX < -menuBgImage.getWidth())
                menuScrollX = 0;
            // Subtraction binds tighter than the shift, so this is (320 - height) / 2, centring
            // the strip vertically.
            int menuY = 320 - menuBgImage.getHeight() >> 1;
            for(int copy = 0; copy <= 1; copy++)
                g.drawImage(menuBgImage, menuScrollX + copy * menuBgImage.getWidth(), menuY, Graphics.TOP | Graphics.LEFT);

            if(GameCanvas.state == 102)
            {
                for(int row = 0; row < mainMenu.itemCount; row++)
                {
                    if(row == mainMenu.getSelectedIndex())
                        g.drawImage(menuItemSelectedImages[row], 5, menuY + 5 + row * 22, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(menuItemImages[row], 5, menuY + 5 + row * 22, Graphics.TOP | Graphics.LEFT);
                    drawRegion(g, menuTextImage, 40, menuY + 10 + row * 22, 0, row * 11, 48, 11);
                }

                // menuY + 54 is the text row of item 2 (menuY + 10 + 2 * 22), the sound item.
                drawRegion(g, menuSoundImage, 76, menuY + 54, (soundOn ? 0 : 1) * 11, 0, 11, 11);
            }
            if(GameCanvas.state == 23)
            {
                for(int row = 0; row < gameTypeMenu.itemCount; row++)
                {
                    if(row == gameTypeMenu.getSelectedIndex())
                        g.drawImage(gameTypeButtons[0], (240 - gameTypeButtons[0].getWidth()) / 2, 120 + row * 30, Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawImage(gameTypeButtons[1], (240 - gameTypeButtons[1].getWidth()) / 2, 120 + row * 30, Graphics.TOP | Graphics.LEFT);
                    drawRegion(g, gameTypeTextImage, (240 - gameTypeTextImage.getWidth()) / 2, 125 + row * 30, 0, row * 11, 47, 11);
                }

                drawRegion(g, selectImage, 224, 320 - selectImage.getHeight(), 16, 0, 16, 13);
                return;
            }
            break;

        case 24:
            int selected = playerMenu.getSelectedIndex();
            g.drawImage(selectPlayerBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.translate(offsetX, offsetY);
            g.drawImage(playerHeadImages[selected], 31, 50, Graphics.TOP | Graphics.LEFT);
            // Height and weight use 7-pixel digit cells with 1 pixel between them; each rating
            // line gets that many stars, 12 pixels apart, at y 120 + 18 per line.
            drawNumber(g, playerNumImage, (new StringBuffer()).append(playerHeights[selected]).toString(), 113, 65, 7, 1);
            drawNumber(g, playerNumImage, (new StringBuffer()).append(playerWeights[selected]).toString(), 113, 96, 7, 1);
            for(int rating = 0; rating < playerRatings[selected].length; rating++)
            {
                for(int star = 0; star < playerRatings[selected][rating]; star++)
                    g.drawImage(starImage, 85 + star * 12, 120 + rating * 18, Graphics.TOP | Graphics.LEFT);

            }

            g.translate(-offsetX, -offsetY);
            drawRegion(g, selectImage, 224, 320 - selectImage.getHeight(), 16, 0, 16, 13);
            return;

        case 100:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            if(logoImage == null)
                return;
            // As in the menu, the shift applies to 240 minus the width, centring the logo.
            int logoX = 240 - logoImage.getWidth() >> 1;
            if(logoStep == 0)
            {
                drawRegion(g, logoImage, logoX, 90, 0, 0, 150, 140);
                return;
            }
            if(logoStep == 1)
            {
                drawRegion(g, logoImage, logoX, 127, 0, 140, 150, 65);
                return;
            }
            break;

        case 101:
            g.setColor(0xffffff);
            g.fillRect(0, 0, fieldWidth, fieldHeight);
            g.drawImage(mainImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(mainImages[0], (240 - mainImages[0].getWidth()) / 2, 260, Graphics.TOP | Graphics.LEFT);
            // drawFlash paints over the title images, so they show only where its fills leave
            // gaps.
            drawFlash(g);
            return;

        case 103:
            g.drawImage(helpBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(helpFrameImage, 5, 5, Graphics.TOP | Graphics.LEFT);
            helpList.paint(g);
            drawRegion(g, helpTextImage, 35, 9, 0, helpPage * 13, 25, 13);
            drawRegion(g, selectImage, 224, 320 - selectImage.getHeight(), 16, 0, 16, 13);
            return;

        case 104:
            g.drawImage(scoreBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(scoreTitleImage, (240 - scoreTitleImage.getWidth()) / 2, 10, Graphics.TOP | Graphics.LEFT);
            g.drawImage(scoreTypeImages[gameType], (240 - scoreTypeImages[gameType].getWidth()) / 2, 50, Graphics.TOP | Graphics.LEFT);
            drawScoreTable(g, entryRank, entryCursor, 0);
            g.drawImage(scoreKeyImage, 0, 320 - scoreKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;

        case 105:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(openSoundImage, (240 - openSoundImage.getWidth()) / 2, 50, Graphics.TOP | Graphics.LEFT);
            int keysY = 320 - selectImage.getHeight() - 2;
            drawRegion(g, selectImage, 0, keysY, 0, 0, 16, 13);
            drawRegion(g, selectImage, 224, keysY, 32, 0, 16, 13);
            return;

        default:
            break;
        }
    }

    /**
     * Lays out five rows 40 pixels apart (200 / 5) from y 80; names start at x 30 (60 - 10 * 3)
     * with letters 14 pixels apart, each a 15x12 cell at (letter - 'A') * 15 of the strip, and
     * scores start at x 153. The letter under the cursor shows for 3 of every 6 frames
     * (blinkCounter % 6 above 2).
     */
    private void drawScoreTable(Graphics graphics, int rank, int cursor, int color)
    {
        graphics.setFont(font);
        graphics.setColor(color);
        int startX = 60 - 10 * entryName.length;
        int rowHeight = 200 / highScoreNames[0].length;
        for(byte row = 0; row < highScoreNames[gameType].length; row++)
        {
            if(row == rank)
            {
                // the entry being edited blinks at the cursor position
                for(byte col = 0; col < highScoreNames[gameType][row].length(); col++)
                    if(col != cursor || blinkCounter % 6 > 2)
                        drawRegion(graphics, scoreLettersImage, startX + col * 7 * 2, 80 + rowHeight * row, (entryName[col] - 'A') * 15, 0, 15, 12);

            } else
            {
                for(byte col = 0; col < highScoreNames[gameType][row].length(); col++)
                    drawRegion(graphics, scoreLettersImage, startX + col * 7 * 2, 80 + rowHeight * row, (highScoreNames[gameType][row].charAt(col) - 'A') * 15, 0, 15, 12);

            }
            drawNumber(graphics, scoreNumImage, (new StringBuffer()).append(highScores[gameType][row]).toString(), 153, 80 + rowHeight * row, 9, 0);
        }

    }

    /**
     * Stops and drops the music before calling GameMidlet.exit.
     */
    private void exitGame()
    {
        if(music != null)
        {
            music.stop();
            music = null;
        }
        GameMidlet.exit();
    }

    /**
     * loaded is cleared before the loader thread starts so run cannot see the previous load's
     * true, and state is set to 10 only after loadingThread exists, because paint in state 10
     * calls loadingThread.paint. Input stays locked until finishLoading.
     */
    private void startLoading()
    {
        flashProgress = 0;
        inputLocked = true;
        loaded = false;
        loadingThread = new LoadingThread();
        state = 10;
    }

    /**
     * Called by run once loaded is seen, just before it switches to nextState.
     */
    private void finishLoading()
    {
        loadingThread = null;
        inputLocked = false;
    }

    // Draws each character as a cell of a digit strip image; '/', ':' and '+' map to cell 10, '*' and '-' to cell 11
    private static void drawNumber(Graphics g, Image image, String text, int startX, int y, int cellWidth, int spacing)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for(int i = 0; i < text.length(); i++)
        {
            // The character's code picks its cell, e.g. '7' is 55, cell 7.
            int code = text.charAt(i);
            // Cells are cellWidth wide plus spacing; the time "02:30" at x 65, width 9, places
            // characters at 65, 74, 83, 92 and 101.
            int x = i * (cellWidth + spacing) + startX;
            if(code != '/' && code != ':' && code != '+')
            {
                if(code == '*' || code == '-')
                    code = ';';
            } else
            {
                code = ':';
            }
            int cell = code - '0';
            // The clip exposes one cell and the whole strip is shifted left by cell * cellWidth,
            // so only that character shows; the caller's clip is restored after the loop.
            g.setClip(x, y, cellWidth, image.getHeight());
            g.drawImage(image, x - cell * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Loads the menu images on the spot, without the loader, and records the play state for
     * exitSystemMenu; the music stops while the menu is open.
     */
    private void enterSystemMenu()
    {
        music.stop();
        systemBgImage = loadImage("/Image/system/systemBg.png");
        systemFgImage = loadImage("/Image/system/systemFg.png");
        systemTextImage = loadImage("/Image/system/systemText.png");
        systemSoundImage = loadImage("/Image/system/systemSound.png");
        systemMenu = new PagedList(new Image[4], 0, 0, 4, 1);
        systemMenu.reset();
        systemMenuReturnState = state;
        state = 18;
    }

    /**
     * Restarts the music, frees the menu images and returns to the state recorded by
     * enterSystemMenu.
     */
    private void exitSystemMenu()
    {
        music.play(true);
        systemMenu = null;
        systemBgImage = null;
        systemFgImage = null;
        systemTextImage = null;
        systemSoundImage = null;
        System.gc();
        state = systemMenuReturnState;
        systemMenuReturnState = -1;
    }

    /**
     * Saves the state and its input lock, then shows state 19; only the resume key acts there.
     */
    private void pauseGame()
    {
        if(music != null)
            music.stop();
        // Kept for resume, so a ball still in flight finds input locked again.
        pausedInputLocked = inputLocked;
        inputLocked = false;
        pauseImage = loadImage("/Image/system/pause.png");
        pausedState = state;
        state = 19;
    }

    /**
     * Puts back the state and lock saved by pauseGame. A pause taken from the system menu (18)
     * does not restart the music, since the menu stopped it and exitSystemMenu restarts it.
     */
    private void resumeGame()
    {
        if(pausedState != 18)
            music.play(true);
        pauseImage = null;
        System.gc();
        inputLocked = pausedInputLocked;
        state = pausedState;
        pausedState = -1;
    }

    /**
     * Runs on the loader thread: frees the previous screen's images, loads those of the requested
     * state and resets its values, then sets loaded for run to pick up. The timed mode starts at
     * 2:30 on court bg0, stage 0; the sliding mode zeroes the clock and builds 25 hoop slots. Any
     * other state loads nothing here but still sets loaded.
     */
    public final void loadResources(int screen)
    {
        releaseImages();
        switch(screen)
        {
        case 12:
            courtImage = loadImage("/Image/bg0.png");
            frameBgImage = loadImage("/Image/bgBg.png");
            ballImages = new Image[2];
            ballImages[0] = loadImage("/Image/ball.png");
            ballImages[1] = loadImage("/Image/ball2.png");
            player = new AnimatedSprite("/Image/person.png", "/Image/person.bin");
            player.setSequence(0);
            shotIndicator = new AnimatedSprite("/Image/car.png", "/Image/car.bin");
            shotIndicator.setSequence(0);
            hoop = new AnimatedSprite("/Image/frame.png", "/Image/frame.bin");
            hoop.setSequence(0);
            pointBgImage = loadImage("/Image/pointBg.png");
            pointFgImages = new Image[2];
            pointFgImages[0] = loadImage("/Image/pointFg1.png");
            pointFgImages[1] = loadImage("/Image/pointFg2.png");
            pointImage = loadImage("/Image/point.png");
            timeTextImage = loadImage("/Image/timeText.png");
            scoreTextImage = loadImage("/Image/scoreText.png");
            startImage = loadImage("/Image/start.png");
            hitNumImage = loadImage("/Image/hitNum.png");
            hitTextImage = loadImage("/Image/hitText.png");
            goodImages = new Image[4];
            for(int i = 0; i < 4; i++)
                goodImages[i] = loadImage((new StringBuffer("/Image/good")).append(i).append(".png").toString());

            ballX = fieldWidth / 2;
            ballY = 90;
            ballType = 0;
            shotCount = 0;
            minutes = 2;
            seconds = 30;
            combo = 0;
            readyToShoot = true;
            stage = 0;
            // paint shows 30 countdown paints before play begins.
            countdown = 30;
            break;

        case 21:
            folieBgImage = loadImage("/Image/folie/bg.png");
            folieFgImage = loadImage("/Image/folie/fg.png");
            frameBgImage = loadImage("/Image/bgBg.png");
            ballImages = new Image[2];
            ballImages[0] = loadImage("/Image/ball.png");
            ballImages[1] = loadImage("/Image/ball2.png");
            player = new AnimatedSprite("/Image/person.png", "/Image/person.bin");
            player.setSequence(0);
            shotIndicator = new AnimatedSprite("/Image/car.png", "/Image/car.bin");
            shotIndicator.setSequence(0);
            hoop = new AnimatedSprite("/Image/frame.png", "/Image/frame.bin");
            hoop.setSequence(0);
            pointBgImage = loadImage("/Image/pointBg.png");
            pointFgImages = new Image[2];
            pointFgImages[0] = loadImage("/Image/pointFg1.png");
            pointFgImages[1] = loadImage("/Image/pointFg2.png");
            pointImage = loadImage("/Image/point.png");
            timeTextImage = loadImage("/Image/timeText.png");
            scoreTextImage = loadImage("/Image/scoreText.png");
            startImage = loadImage("/Image/start.png");
            hitNumImage = loadImage("/Image/hitNum.png");
            hitTextImage = loadImage("/Image/hitText.png");
            goodImages = new Image[4];
            for(int i = 0; i < 4; i++)
                goodImages[i] = loadImage((new StringBuffer("/Image/good")).append(i).append(".png").toString());

            // 25 hoop slots; remainingHoops starts at the same count.
            hoopSlots = new HoopSlot[25];
            for(int i = 0; i < hoopSlots.length; i++)
                hoopSlots[i] = new HoopSlot();

            ballX = fieldWidth / 2;
            ballY = 90;
            ballType = 0;
            shotCount = 0;
            combo = 0;
            readyToShoot = true;
            minutes = 0;
            seconds = 0;
            countdown = 30;
            remainingHoops = 25;
            break;

        case 24:
            selectPlayerBgImage = loadImage("/Image/selectPlayer/bg.png");
            playerNumImage = loadImage("/Image/selectPlayer/num.png");
            starImage = loadImage("/Image/selectPlayer/star.png");
            playerHeadImages = new Image[4];
            for(int i = 0; i < 4; i++)
                playerHeadImages[i] = loadImage((new StringBuffer("/Image/selectPlayer/head")).append(i).append(".png").toString());

            playerMenu = new PagedList(new Image[4], 4, 4, 1, 4);
            playerMenu.reset();
            // Clearing aiming keeps paint from drawing a gauge left over from an earlier game.
            aiming = false;
            break;

        case 101:
            // openSoundImage serves only state 105, which precedes the title, so it is released
            // here.
            openSoundImage = null;
            mainImages = new Image[2];
            for(int i = 1; i < mainImages.length + 1; i++)
                mainImages[i - 1] = loadImage((new StringBuffer("/Image/main/0")).append(i).append(".png").toString());

            break;

        case 102:
            if(music == null)
                music = new MidiPlayer("/Image/sound/bgsound.mid", "audio/midi");
            menuBgImage = loadImage("/Image/menu/bg.png");
            menuItemImages = new Image[6];
            menuItemSelectedImages = new Image[6];
            for(int i = 1; i < 7; i++)
            {
                menuItemImages[i - 1] = loadImage((new StringBuffer("/Image/menu/")).append(i).append(".png").toString());
                menuItemSelectedImages[i - 1] = loadImage((new StringBuffer("/Image/menu/2")).append(i).append(".png").toString());
            }

            menuTextImage = loadImage("/Image/menu/text.png");
            menuSoundImage = loadImage("/Image/menu/soundText.png");
            menuScrollX = 0;
            // The game type list and its images are prepared with the main menu, so onMenuAction
            // can switch to state 23 without loading.
            gameTypeButtons = new Image[2];
            gameTypeButtons[0] = loadImage("/Image/system/systemFg.png");
            gameTypeButtons[1] = loadImage("/Image/system/systemBg.png");
            gameTypeTextImage = loadImage("/Image/gameTypeText.png");
            // score is cleared on every return to the menu, so each new game starts at 0.
            score = 0;
            mainMenu = new PagedList(new Image[6], 4, 4, 6, 1);
            mainMenu.reset();
            mainMenu.show();
            gameTypeMenu = new PagedList(new Image[2], 4, 4, 2, 1);
            gameTypeMenu.reset();
            break;

        case 103:
            helpBgImage = loadImage("/Image/main/016.png");
            helpTextImage = loadImage("/Image/menu/helpText.png");
            helpFrameImage = loadImage("/Image/menu/helpBg.png");
            String lines[] = wrapText(intro[helpPage], 220);
            helpList = new PagedList(lines, 30, 25, 18, 1, 240);
            helpList.autoCenter = false;
            helpList.topRow = 0;
            helpList.navigable = false;
            // Scrolling is enabled only when the text has more lines than the 18 passed to the
            // list.
            if(lines.length > 18)
                helpList.scrollEnabled = true;
            break;

        case 104:
            scoreBgImage = loadImage("/Image/main/016.png");
            scoreTitleImage = loadImage("/Image/score/scoreTitle.png");
            scoreLettersImage = loadImage("/Image/score/scoreText.png");
            scoreNumImage = loadImage("/Image/score/scoreNum.png");
            scoreTypeImages = new Image[2];
            scoreTypeImages[0] = loadImage("/Image/score/scoreType0.png");
            scoreTypeImages[1] = loadImage("/Image/score/scoreType1.png");
            scoreKeyImage = loadImage("/Image/score/key.png");
            // -1 means no entry, so drawScoreTable blinks no row.
            entryRank = -1;
            loadRecords();
            // The first rank whose score is beaten takes the entry, so a tie does not enter above:
            // with the defaults a score of 3000 lands at rank 3, below the existing 3000.
            for(int rank = 0; rank < highScores[gameType].length; rank++)
            {
                if(score > highScores[gameType][rank])
                {
                    enteringName = true;
                    entryRank = rank;
                    break;
                }
            }

            if(enteringName)
            {
                // Stores the table as it stands before the shift, so that an entry dropped with -7
                // is undone by the next loadRecords even when no record existed yet.
                saveRecords();
                entryCursor = 0;
                // shift lower entries down to make room for the new score
                for(int row = highScores[gameType].length - 1; row > entryRank; row--)
                {
                    // Example: table 5000, 4000, 3000, 2000, 1000 and score 3500 give entryRank 2;
                    // the swaps carry 1000 up to rank 2 and push 3000 and 2000 down, and the line
                    // below replaces it: 5000, 4000, 3500, 3000, 2000. Until confirmed, rank 2
                    // keeps the dropped entry's name.
                    int swappedScore = highScores[gameType][row];
                    highScores[gameType][row] = highScores[gameType][row - 1];
                    highScores[gameType][row - 1] = swappedScore;
                    String swappedName = highScoreNames[gameType][row];
                    highScoreNames[gameType][row] = highScoreNames[gameType][row - 1];
                    highScoreNames[gameType][row - 1] = swappedName;
                }

                // Only the score is placed here. The name at this rank is written when the entry
                // is confirmed in keyPressed, and the new entry reaches the record store only then.
                highScores[gameType][entryRank] = score;
            }
            break;

        default:
            break;
        }
        loaded = true;
    }

    // Draws a region of the image scaled to dstWidth x dstHeight around (centerX, centerY), one pixel at a time
    private static void drawScaled(Graphics g, Image image, int srcX, int srcY, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int centerX, 
            int centerY)
    {
        int stepX;
        // Steps are 16.16 fixed point: a 20-pixel source drawn at 13 pixels gives stepX (20 << 16)
        // / 13 = 100824, about 1.54 source pixels per screen pixel, and starting at half a step
        // samples pixel centres.
        int fx = (stepX = (srcWidth << 16) / dstWidth) / 2;
        int stepY = (srcHeight << 16) / dstHeight;
        int left = centerX - dstWidth / 2;
        int top = centerY - dstHeight / 2;
        for(int dx = 0; dx < dstWidth; dx++)
        {
            int fy = stepY / 2;
            for(int dy = 0; dy < dstHeight; dy++)
            {
                // Each screen pixel is a 1x1 clip with the whole image shifted so source pixel (fx
                // >> 16, fy >> 16) lands on it; a 13x13 ball takes 169 drawImage calls.
                g.setClip(left + dx, top + dy, 1, 1);
                g.drawImage(image, left + dx - (fx >> 16) - srcX, top + dy - (fy >> 16) - srcY, Graphics.TOP | Graphics.LEFT);
                fy += stepY;
            }

            fx += stepX;
        }

        // The clip ends as the field rectangle, which in the translated field paints covers the
        // field itself; the caller's clip is not restored.
        g.setClip(0, 0, fieldWidth, fieldHeight);
    }

    /**
     * Returns null when the image cannot be created, after printing the path; callers store the
     * result as it is.
     */
    private static Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer("fileName ")).append(path).toString());
        }
        return image;
    }

    /**
     * Copies the width x height area at (srcX, srcY) of the image to (x, y) by clipping and
     * offsetting the whole image. It then resets the clip to the full 240x320 screen, discarding the
     * caller's clip.
     */
    private static void drawRegion(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, 
            int height)
    {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Animates the title screen at 10 units per paint, up to 600. Below 320 a 40-pixel horizontal
     * window moves down with black above and below it; from 320 to 560 a 40-pixel vertical window
     * moves right; from 580 on nothing is drawn and the title shows in full.
     */
    private void drawFlash(Graphics g)
    {
        g.setColor(0);
        if(flashProgress < 600)
            flashProgress += 10;
        if(flashProgress < 320)
        {
            g.fillRect(0, 0, 240, flashProgress);
            g.fillRect(0, flashProgress + 40, 240, 320 - flashProgress);
            return;
        }
        if(flashProgress <= 560)
        {
            g.fillRect(0, 0, flashProgress - 320, 320);
            g.fillRect((flashProgress + 40) - 320, 0, 200, 320);
            return;
        }
        // Steps of 10 reach only 570 between 560 and 580, and 570 % 5 is 0, so that single frame
        // is white.
        if(flashProgress < 580)
            if(flashProgress % 5 < 2)
            {
                g.setColor(0xffffff);
                g.fillRect(0, 0, 240, 320);
                return;
            } else
            if(flashProgress % 5 < 4)
            {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
            }
    }
}
