/*
 * Runs the playing screen as a full-screen canvas. A thread started by showNotify ticks at about a
 * 50 ms pace; each tick updates the two static level loaders, checks for the winning contact,
 * spawns fish and counts the timer down, then asks for a repaint. paint draws according to the
 * byte state: 0 is the playing scene and HUD, 1 the GameLoader overlay, 2 a timed banner, 3 game
 * over and 4 win. When the overlay's frames end, onGameEvent uses levelComplete and nextState to
 * advance the level or to switch to state 3 or 4. Taps go the same way as keys, because they are
 * turned into key codes for keyPressed or for the world.
 */
package unnamed;

import com.dortavex.I_And_My_Shadow.GameManager;
import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;
import com.dortavex.I_And_My_Shadow.LevelSelector;
import com.dortavex.I_And_My_Shadow.MainCanvas;
import com.dortavex.I_And_My_Shadow.SplashCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

import obsatra.GameLoader;
import obsatra.LoaderListener;

public final class ShadowGame
        extends Canvas
        implements Runnable, CommandListener, LoaderListener {

    private boolean levelComplete;
    private boolean paused;
    private boolean showStartHint = true;

    private Image oppLifeDownImage, levelImage, backImage, pausedImage, mainMenuImage, gameOverImage, tryAgainImage, winImage, resumeImage, leftImage, rightImage, upImage, bgImage;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private GameRenderer world;
    /**
     * Screen mode read by paint, run, keyPressed and pointerPressed: 0 playing, 1 overlay frames,
     * 2 timed banner, 3 game over, 4 win.
     */
    private byte state = 0;
    /**
     * Static, so the current level outlives any one instance; level 15 is the last one and leads
     * to the win screen rather than a banner.
     */
    private static byte level = 1;
    public static ShadowGame instance;
    private GameLoader overlay;
    /**
     * Countdown shown as "Time". run lowers it once every 60 ticks of play and moves towards game
     * over once it is zero or below.
     */
    private int timeLeft;
    public int screenWidth;
    public int screenHeight;
    private Thread gameThread;
    private int stateTimer;
    /**
     * Target length of one loop tick in milliseconds; run sleeps for whatever part of it the
     * tick's work did not use.
     */
    private int frameDelay = 50;
    /**
     * Holds the results of checkLevelEnd's two contact scans. setWorld creates it, and run only
     * calls checkLevelEnd after setWorld has supplied a world.
     */
    private ButtonState flags;
    public static boolean running;
    private Command backCommand;
    /**
     * Six fixed fish slots: run fills the first empty one, and paint empties any slot whose fish
     * has left the screen.
     */
    private FishSprite[] enemies = new FishSprite[6];

    private int labelCount = 10;
    private Label[] labels = new Label[labelCount];

    public static boolean landscape;

    private SoundPlayer sound;

    /**
     * Horizontal positions of three copies of the background image, drawn side by side.
     */
    private int bgScroll = 0;
    private int bgOffsetA = 0;
    private int bgOffsetB = 0;

    /**
     * Counts play ticks between fish spawns; it is reset every 20 ticks and whenever the timer
     * drops.
     */
    private int frameCounter;
    /**
     * Never reset, so every 60th play tick lowers timeLeft.
     */
    private int secondCounter;
    /**
     * Screen to show once the overlay frames end: 0 none, 1 game over (state 3), 2 win (state 4).
     * onGameEvent clears it after use.
     */
    private int nextState;

    /**
     * Publishes itself in instance, records the screen size and orientation, then loads and scales
     * every image and the chime.
     */
    public ShadowGame() {
        instance = this;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // A screen wider than tall counts as landscape, which picks the set of scaling sizes used
        // below.
        if (screenWidth > screenHeight) {
            landscape = true;
        }
        // On this handset a BACK command takes the place of the drawn back button, and both paint
        // and pointerPressed skip that button there.
        if (IAndMyShadowMidlet.isNokiaAsha501()) {
            backCommand = new Command("BACK", Command.BACK, 1);
            addCommand(backCommand);
            setCommandListener(this);
        }
        overlay = GameLoader.create(
                IAndMyShadowMidlet.midlet,
                screenWidth,
                screenHeight,
                this, this, IAndMyShadowMidlet.isRFWP);
        // One try covers all loading, so the first failure is printed and every image and the
        // sound after it stay unloaded.
        try {

            oppLifeDownImage = Image.createImage("/res/game/OpplifeDown.png");
            levelImage = Image.createImage("/res/game/LEVEL.png");
            backImage = Image.createImage("/res/game/back.png");
            pausedImage = Image.createImage("/res/game/paused.png");
            mainMenuImage = Image.createImage("/res/game/Mainmenu.png");
            gameOverImage = Image.createImage("/res/game/gameover.png");
            winImage = Image.createImage("/res/game/win.png");
            resumeImage = Image.createImage("/res/game/resume.png");
            leftImage = Image.createImage("/res/game/left.png");
            rightImage = Image.createImage("/res/game/right.png");
            upImage = Image.createImage("/res/game/up.png");
            bgImage = Image.createImage("/res/game/bg.png");
            tryAgainImage = Image.createImage("/res/game/try.png");


            // The background is stretched to exactly the screen size, so copies placed one image
            // width apart tile a continuous strip.
            bgImage = ImageScaler.scale(bgImage, screenWidth, screenHeight);


            sound = new SoundPlayer(IAndMyShadowMidlet.midlet);
            sound.loadSound("/sound/chime_up.wav");
            // Banners get the short screen side and 20% of the long side in both branches, with
            // the pair swapped. A 320x240 landscape screen gives (240, 64), and a 240x320 portrait
            // screen gives the same (240, 64).
            if (landscape) {


                oppLifeDownImage = ImageScaler.scale(oppLifeDownImage, screenHeight, ImageScaler.percent(screenWidth, 20));
                levelImage = ImageScaler.scale(levelImage, screenHeight, ImageScaler.percent(screenWidth, 20));
                gameOverImage = ImageScaler.scale(gameOverImage, screenHeight, ImageScaler.percent(screenWidth, 20));
                winImage = ImageScaler.scale(winImage, screenHeight, ImageScaler.percent(screenWidth, 20));
                resumeImage = ImageScaler.scale(resumeImage, screenHeight, ImageScaler.percent(screenWidth, 20));

                /**
                 * * 15 * 12
                 */
                backImage = ImageScaler.scale(backImage, ImageScaler.percent(screenWidth, 15), ImageScaler.percent(screenHeight, 12));
                // Pause, back, main-menu and try-again images share one size within each branch.
                // This lets pointerPressed test the pause image's box for the try-again button as
                // well.
                pausedImage = ImageScaler.scale(pausedImage, ImageScaler.percent(screenWidth, 15), ImageScaler.percent(screenHeight, 12));
                mainMenuImage = ImageScaler.scale(mainMenuImage, ImageScaler.percent(screenWidth, 15), ImageScaler.percent(screenHeight, 12));


                // Arrow buttons are 8% by 13% of the screen here, against 13% by 8% in portrait.
                leftImage = ImageScaler.scale(leftImage, ImageScaler.percent(screenWidth, 8), ImageScaler.percent(screenHeight, 13));
                rightImage = ImageScaler.scale(rightImage, ImageScaler.percent(screenWidth, 8), ImageScaler.percent(screenHeight, 13));
                upImage = ImageScaler.scale(upImage, ImageScaler.percent(screenWidth, 8), ImageScaler.percent(screenHeight, 13));
                tryAgainImage = ImageScaler.scale(tryAgainImage, ImageScaler.percent(screenWidth, 15), ImageScaler.percent(screenHeight, 12));


            } else {
                oppLifeDownImage = ImageScaler.scale(oppLifeDownImage, screenWidth, ImageScaler.percent(screenHeight, 20));
                levelImage = ImageScaler.scale(levelImage, screenWidth, ImageScaler.percent(screenHeight, 20));
                gameOverImage = ImageScaler.scale(gameOverImage, screenWidth, ImageScaler.percent(screenHeight, 20));
                resumeImage = ImageScaler.scale(resumeImage, screenWidth, ImageScaler.percent(screenHeight, 20));
                winImage = ImageScaler.scale(winImage, screenWidth, ImageScaler.percent(screenHeight, 20));
                /**
                 * * 25 * 8
                 */
                backImage = ImageScaler.scale(backImage, ImageScaler.percent(screenWidth, 25), ImageScaler.percent(screenHeight, 8));
                pausedImage = ImageScaler.scale(pausedImage, ImageScaler.percent(screenWidth, 25), ImageScaler.percent(screenHeight, 8));
                mainMenuImage = ImageScaler.scale(mainMenuImage, ImageScaler.percent(screenWidth, 25), ImageScaler.percent(screenHeight, 8));


                tryAgainImage = ImageScaler.scale(tryAgainImage, ImageScaler.percent(screenWidth, 25), ImageScaler.percent(screenHeight, 8));
                /**
                 * * 13 * 8
                 */
                leftImage = ImageScaler.scale(leftImage, ImageScaler.percent(screenWidth, 13), ImageScaler.percent(screenHeight, 8));
                rightImage = ImageScaler.scale(rightImage, ImageScaler.percent(screenWidth, 13), ImageScaler.percent(screenHeight, 8));
                upImage = ImageScaler.scale(upImage, ImageScaler.percent(screenWidth, 13), ImageScaler.percent(screenHeight, 8));

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws one frame for the current state. In state 2 each call also advances stateTimer, so the
     * banner's length is counted in paints, not in time.
     */
    protected final void paint(Graphics gc) {
        gc.setFont(font);
        // currentCanvas 2 marks this canvas as the one painted, which routes onGameEvent and BACK here
        // instead of to the menu canvas.
        IAndMyShadowMidlet.currentCanvas = 2;

        if (state != 5 && !levelComplete) {

            // If the right copy has slid below zero or the left copy above it, the strip is
            // rebuilt; a 240-wide image gives positions 0, 240 and -240.
            if (bgOffsetA < 0 || bgOffsetB > 0) {
                bgScroll = 0;
                bgOffsetA = bgImage.getWidth();
                bgOffsetB = -bgImage.getWidth();
            }
            gc.drawImage(bgImage, bgScroll, 0, Graphics.TOP | Graphics.LEFT);
            gc.drawImage(bgImage, bgOffsetA, 0, Graphics.TOP | Graphics.LEFT);
            gc.drawImage(bgImage, bgOffsetB, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (state == 0) {
            try {
                // Fish are drawn in screen coordinates before the camera shift. A fish is dropped
                // once it is more than its own width past either screen edge.
                for (byte i = 0; i < 6; i++) {
                    if (enemies[i] != null) {

                        enemies[i].draw(gc);
                        if ((enemies[i].getX() < (-enemies[i].getWidth()))
                                || enemies[i].getX() > (screenWidth + enemies[i].getWidth())) {
                            enemies[i] = null;
                        }
                    }
                }
                // The camera offset stays at 0,0 while the world has no target.
                int tx = 0;
                int ty = 0;
                if (world.target != null) {
                    tx = -world.target.getPosition().getX() + gc.getClipWidth() / 2;
                    ty = -world.target.getPosition().getY() + gc.getClipHeight() / 2;
                }
                // Shifts the origin so the target sits at the clip centre: clip width 240 and
                // target x 500 give tx = -380. The translate further down undoes it.
                gc.translate(tx, ty);

                world.render(gc);
                // Labels rise 2 pixels per paint and are freed when y equals -(screenHeight / 4),
                // which is -80 on a 320-high screen.
                for (int i = 0; i < labelCount; i++) {
                    if (labels[i] != null) {
                        Label label = labels[i];

                        final int BACKGROUND = 0x330000;
                        final int BORDER = 0x000000;
                        final int TEXT = 0x000000;

                        gc.setFont(null);
                        gc.setColor(BACKGROUND);
                        gc.fillRect(0, label.y, 55, 15);
                        gc.setColor(BORDER);
                        gc.drawRect(-1, label.y - 1, 57, 17);
                        gc.setColor(TEXT);
                        gc.drawString(null, 0, label.y, 0);

                        label.y -= 2;
                        if (labels[i].y == (0 - screenHeight / 4)) {
                            labels[i] = null;
                        }
                    }
                }
                // Undoes the camera shift before the HUD, so the text and buttons below are placed
                // in screen coordinates.
                gc.translate(-tx, -ty);
            } catch (Exception e) {
            }

            // Shown until the first -5 press clears it in keyPressed.
            if (showStartHint) {
                gc.setColor(0x000000);
                gc.drawString("Press Ok to Start", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }

            gc.setColor(0x000000);
            // Level and time sit on the overlay's HUD line at the left and right edges; during
            // play the overlay is drawn but kept inactive.
            gc.drawString("Level " + level, 0, overlay.getHudY(), Graphics.TOP | Graphics.LEFT);
            gc.drawString("Time " + timeLeft, screenWidth, overlay.getHudY(), Graphics.RIGHT | Graphics.TOP);
            overlay.draw(gc, 0, 0);
            overlay.setActive(false);



            /// Paint Buttons Controls
            if (SplashCanvas.touched) {
                // Arrows only appear after touch input has been seen. pointerPressed tests boxes
                // twice each image's size around these spots.
                gc.drawImage(leftImage, 0, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                gc.drawImage(rightImage, screenWidth, screenHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                gc.drawImage(upImage, screenWidth / 2, (screenHeight - overlay.getBarHeight()), Graphics.BOTTOM | Graphics.HCENTER);
            }

            if (IAndMyShadowMidlet.isNokiaAsha501() == false) {
                gc.drawImage(backImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
            // Pause button in the bottom-left corner; a tap there becomes key -6.
            gc.drawImage(pausedImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        } else if (state == 1) {
            // The overlay is active only in this state. A false from drawFrame means its frames
            // have ended, which fires onGameEvent to choose the next screen.
            gc.drawImage(bgImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            overlay.setActive(true);
            if (!overlay.drawFrame(gc)) {
                onGameEvent(GameLoader.EVENT_FINISHED);
            }
        } else if (state == 2) {
            // State 2 shows its banner for ten paints and then hands over to the overlay in state
            // 1. stateTimer is reset each time state 2 is entered.
            if (stateTimer < 10) {
                if (levelComplete) {
                    gc.drawImage(levelImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
                if (paused) {
                    gc.drawImage(resumeImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }
            } else if (stateTimer == 10) {
                state = 1;


            }
            stateTimer++;

        } else if (state == 3) {
            // On game over the try-again image takes the pause button's corner, so a tap there
            // sends -6, and keyPressed turns that into resetLevel in this state.
            overlay.setActive(false);
            overlay.draw(gc, 0, 0);
            gc.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            if (IAndMyShadowMidlet.isNokiaAsha501() == false) {
                gc.drawImage(mainMenuImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
            gc.drawImage(tryAgainImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            gc.setColor(0x000000);
        } else if (state == 4) {
            // The win screen offers only the main-menu corner and no retry.
            overlay.draw(gc, 0, 0);
            overlay.setActive(false);
            gc.drawImage(winImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            if (IAndMyShadowMidlet.isNokiaAsha501() == false) {
                gc.drawImage(mainMenuImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * Must be called before the loop can work, since run exits at once while world is null; it
     * also gives checkLevelEnd fresh flags.
     */
    public final void setWorld(GameRenderer world) {
        this.world = world;
        flags = new ButtonState();
    }

    /**
     * Starts a new loop thread each time the canvas is shown; the thread keeps looping only while
     * running is true and world is set.
     */
    protected final void showNotify() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    protected final void hideNotify() {
        // run() also checks gameThread, so clearing it here stops the loop. Each showNotify starts
        // another thread.
        gameThread = null;
    }

    /**
     * Ends the level when a tag-1 sprite touches a tag-2 sprite in both LevelLoader's and
     * LevelHolder's sets, and the second scan runs only if the first found contact. levelComplete
     * stops it from firing again until resetLevel clears it.
     */
    private void checkLevelEnd() {
        if (!levelComplete) {
            int j;
            flags.pressed = false;
            for (int i = 0; i < LevelLoader.spriteCount; ++i) {
                // Every ordered pair is tried, including i == j, but only a pair with tag 1 first
                // and tag 2 second is tested for contact.
                for (j = 0; j < LevelLoader.spriteCount; ++j) {
                    if (LevelLoader.sprites[i].getUserData().getTag() == 1
                            && LevelLoader.sprites[j].getUserData().getTag() == 2) {
                        if (ContactFinder.find(LevelLoader.sprites[i],
                                LevelLoader.sprites[j]) != null) {
                            flags.pressed = true;
                            break;
                        }
                    }
                }
            }


            if (flags.pressed) {
                flags.released = false;
                for (int i = 0; i < LevelHolder.spriteCount; ++i) {
                    for (j = 0; j < LevelHolder.spriteCount; ++j) {
                        if (LevelHolder.sprites[i].getUserData().getTag() == 1
                                && LevelHolder.sprites[j].getUserData().getTag() == 2) {
                            if (ContactFinder.find(LevelHolder.sprites[i],
                                    LevelHolder.sprites[j]) != null) {
                                flags.released = true;
                                break;
                            }
                        }
                    }
                }


                if (flags.released) {

                    // Volume is set to 100 on every completion, even with sound off, where the host
                    // made a player with that control. Playback also needs enabled == 1 and the
                    // menu's sound switch.
                    if (sound.player != null && (sound.volume = (VolumeControl) sound.player.getControl("VolumeControl")) != null) {
                        sound.volume.setLevel(100);
                    }
                    if (sound.enabled == 1 && MainCanvas.instance.isSoundOn()) {
                        try {
                            sound.player.stop();
                            sound.player.setLoopCount(1);
                            sound.player.start();
                        } catch (Exception e) {
                            System.out.println("play ex ==> " + e);
                        }
                    }
                    // The last level skips the banner: state 1 runs the overlay, and nextState 2
                    // makes onGameEvent show the win screen.
                    if (level == 15) {
                        state = 1;
                        nextState = 2;
                    } else {
                        // Other levels show the level banner for ten paints and then the overlay;
                        // when that ends, onGameEvent raises level and calls resetLevel.
                        levelComplete = true;
                        stateTimer = 0;
                        state = 2;


                    }
                }
            }
        }
    }

    /**
     * Loops while running is true, world is set and this thread is still the current one. Game
     * updates happen only in state 0 after GameManager reports a start, but repaint runs in every
     * state so banners and the overlay keep drawing.
     */
    public final void run() {
        try {
            while (world != null && running && gameThread == Thread.currentThread()) {
                long now = System.currentTimeMillis();

                if (GameManager.isGameStarted()) {
                    if (world != null && state == 0) {
                        frameCounter++;
                        secondCounter++;
                        // Both level loaders step once per tick, before checkLevelEnd reads their
                        // sprites.
                        LevelLoader.loader.update();
                        LevelHolder.loader.update();
                        checkLevelEnd();
                        // Running out of time hands control to the overlay with nextState 1, so
                        // game over follows once the overlay ends.
                        if (timeLeft <= 0) {
                            state = 1;
                            nextState = 1;
                        }

                        // Every 20th tick one fish fills the first free slot, or none if all six
                        // are taken. Its y starts at screenHeight / 8 plus a value below
                        // screenHeight minus two eighths; a 320-high screen gives 40 plus 0 to
                        // 239.
                        if (frameCounter % 20 == 0) {
                            byte i = 0;
                            while (i < 6) {
                                if (enemies[i] == null) {
                                    enemies[i] = new FishSprite(i, screenHeight / 8 + Math.abs(new Random().nextInt()) % ((screenHeight - screenHeight / 8) - screenHeight / 8));
                                    break;
                                }
                                i++;
                            }
                            frameCounter = 0;
                        }
                        // Fires on every 60th tick of play, about three seconds at the 50 ms pace.
                        if (secondCounter % 60 == 0) {
                            timeLeft--;
                            frameCounter = 0;
                        }
                    }
                    repaint();
                }

                // Sleeps for the rest of the 50 ms budget. A tick that overran sleeps 0 rather
                // than a negative time, which Thread.sleep would reject.
                long diff = Math.max(frameDelay - (System.currentTimeMillis() - now), 0);
                Thread.sleep(diff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the current level: it sets the time, saves progress, reloads the level and pauses
     * the game until -5 dismisses the start hint. GameManager.loadLevel receives level - 1, so
     * level 3 passes 2.
     */
    private void resetLevel() {
        stateTimer = 0;
        setTimeForLevel();
        LevelSelector.saveProgress(level);

        GameManager.loadLevel(level - 1);

        GameManager.onGamePaused();

        showStartHint = true;
        levelComplete = false;
        state = 0;



    }

    /**
     * -5 starts, resumes or is passed to the world, -7 leaves for the menu, and -6 pauses in play
     * or retries on game over. Other keys go to the world during play. Every key except -7 ends by
     * reaching the overlay and a repaint.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -5) {
            if (GameManager.isGameLoaded()) {
                // This test runs before the hint is cleared, so the press that starts the game
                // does not reach the world.
                if (state == 0 && !showStartHint) {
                    world.onKeyDown(keyCode);
                }
                if (showStartHint) {
                    showStartHint = false;

                    GameManager.onGameStarted();
                }

            } else {
                // Without a loaded game, -5 asks GameManager to show the game canvas instead.
                GameManager.showGameCanvas();
            }
            // A -5 while paused returns straight to play, from either the resume banner or the
            // overlay.
            if (paused) {
                paused = false;
                state = 0;

                GameManager.onGameStarted();

            }

        } else {
            if (!showStartHint) {
                if (state == 0) {
                    world.onKeyDown(keyCode);
                }
            }
            // Leaving for the menu clears running so the loop ends, and resets the fields so the
            // next visit starts at the hint. The return skips the overlay call and the repaint.
            if (keyCode == -7) {
                running = false;
                GameManager.onGamePaused();
                GameManager.resetGameLoaded();
                GameManager.showMenu();
                state = 0;
                stateTimer = 0;
                showStartHint = true;
                levelComplete = false;
                MainCanvas.menuOpen = false;
                return;
            }
            // -1 and -2 each set one of the overlay's two key flags; any key other than -1, -2 and
            // -6 clears both.
            if (keyCode == -1) {
                overlay.setKeys(true, false);
            } else if (keyCode == -2) {
                overlay.setKeys(false, true);
            } else if (keyCode == -6) {
                // Pausing goes through state 2 with paused set, so the resume banner shows for ten
                // paints before the overlay takes over.
                if (state == 0) {
                    GameManager.onGamePaused();


                    paused = true;
                    stateTimer = 0;
                    state = 2;
                    repaint();
                } else if (state == 3) {
                    resetLevel();
                }
            } else {
                overlay.setKeys(false, false);
            }
        }
        overlay.handleKey(keyCode);
        repaint();
    }

    /**
     * Every release, from a key or a touch, reaches the world; touch releases pass key code 0.
     */
    protected final void keyReleased(int keyCode) {
        world.onKeyUp(keyCode);
    }

    /**
     * Turns taps into key codes. While the start hint or pause is up, any on-screen tap acts as
     * -5, and because that clears the hint, the same tap can also hit an arrow box below.
     */
    public final void pointerPressed(int x, int y) {


        if ((showStartHint || paused) && (x < screenWidth && y < screenHeight)) {
            keyPressed(-5);
        }

        if (state == 0) {
            if (!showStartHint) {
                // The up box spans twice the image width on either side of centre and sits just
                // above the overlay bar; a 240-wide screen with a 30-wide image accepts x between
                // 60 and 180.
                if (x > (screenWidth / 2) - (2 * upImage.getWidth()) && x < (screenWidth / 2) + (2 * upImage.getWidth())
                        && y > (screenHeight - overlay.getBarHeight()) - (2 * upImage.getHeight()) && y < (screenHeight - overlay.getBarHeight())) {
                    world.onKeyDown(-1);
                }

                // The left box reaches twice the image width in from its edge and twice the image
                // height either side of mid-height, and sends -3; the right box below mirrors it
                // and sends -4.
                if (x > 0 && x < (2 * leftImage.getWidth()) && y > (screenHeight / 2) - (2 * leftImage.getHeight()) && y < (screenHeight / 2) + (2 * leftImage.getHeight())) {
                    world.onKeyDown(-3);
                }

                if (x > (screenWidth - (2 * rightImage.getWidth())) && x < (screenWidth) && y > (screenHeight / 2) - (2 * rightImage.getHeight()) && y < (screenHeight / 2) + (2 * rightImage.getHeight())) {
                    world.onKeyDown(-4);
                }



            }

        }
        // The bottom corners respond in play, game over and win: bottom-left sends -6, and
        // bottom-right sends -7 only where the back button is drawn.
        if (state == 3 || state == 0 || state == 4) {
            if (x > 0 && x < pausedImage.getWidth() && y > screenHeight - pausedImage.getHeight()) {
                keyPressed(-6);
                return;
            } else if (x > screenWidth - mainMenuImage.getWidth() && x < screenWidth && y > screenHeight - mainMenuImage.getHeight()) {

                if (IAndMyShadowMidlet.isNokiaAsha501() == false) {
                    keyPressed(-7);
                    return;
                }




            }
        }


        // Any tap not used up by a corner also goes to the overlay.
        overlay.pressAt(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        keyReleased(0);
    }

    /**
     * paint calls this when overlay frames end. While the menu canvas is current (1), the result
     * goes to that canvas's screen selection instead. Otherwise a finished level raises level and
     * restarts play, or nextState picks game over or win and is then cleared.
     */
    public final void onGameEvent(int result) {
        if (IAndMyShadowMidlet.currentCanvas == 1) {
            MainCanvas.instance.selectScreen(result);
        } else {
            if (levelComplete) {
                level++;
                resetLevel();
            }
            if (nextState == 1) {
                state = 3;
                nextState = 0;
            } else if (nextState == 2) {
                state = 4;
                nextState = 0;
            }
            repaint();
        }
    }

    public final void refresh() {
        repaint();
    }

    /**
     * Starting time for each level in run's 60-tick units: level 3 gets 15, levels 4 and 5 get 20,
     * and the rest get 10. A level outside 1 to 15 keeps the previous timeLeft.
     */
    private void setTimeForLevel() {
        if (level == 1) {
            timeLeft = 10;
        } else if (level == 2) {
            timeLeft = 10;
        } else if (level == 3) {
            timeLeft = 15;
        } else if (level == 4) {
            timeLeft = 20;
        } else if (level == 5) {
            timeLeft = 20;
        } else if (level == 6) {
            timeLeft = 10;
        } else if (level == 7) {
            timeLeft = 10;
        } else if (level == 8) {
            timeLeft = 10;
        } else if (level == 9) {
            timeLeft = 10;
        } else if (level == 10) {
            timeLeft = 10;
        } else if (level == 11) {
            timeLeft = 10;
        } else if (level == 12) {
            timeLeft = 10;
        } else if (level == 13) {
            timeLeft = 10;
        } else if (level == 14) {
            timeLeft = 10;
        } else if (level == 15) {
            timeLeft = 10;
        }
    }

    /**
     * Sets the shared level and its time only; nothing is loaded here.
     */
    public final void setLevel(int level) {
        ShadowGame.level = (byte) level;
        setTimeForLevel();
    }

    /**
     * BACK acts like -7 only on Asha 501, and only while this canvas is the one being painted.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand && IAndMyShadowMidlet.isNokiaAsha501() == true) {
            if (IAndMyShadowMidlet.currentCanvas == 2) {
                keyPressed(-7);
            }
        }
    }
}
