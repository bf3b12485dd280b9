/*
 * Loads level data and switches the display between the menu scene and the game scene.
 * loadLevel(l) reads entry l of two parallel path tables, one into LevelLoader and one into
 * LevelHolder, each through a DataReader and a GameRenderer. showGameCanvas then wraps the
 * LevelLoader world for the midlet's game canvas, so loadLevel must come first. Static flags
 * record whether a game is started and whether the game screen has been shown. The constructor
 * must run before showGameCanvas because it stores the midlet that method uses.
 */
package com.dortavex.I_And_My_Shadow;

import unnamed.ArrayUtil;
import unnamed.DataReader;
import unnamed.GameRenderer;
import unnamed.LevelLoader;
import unnamed.ShadowGame;
import unnamed.LevelHolder;

public final class GameManager {

  /**
   * Static, but it is assigned only by the constructor, so showGameCanvas throws
   * NullPointerException until a GameManager has been built.
   */
  private static IAndMyShadowMidlet midlet;

  public GameManager(IAndMyShadowMidlet midlet) {
    this.midlet = midlet;
  }

  private static boolean isStarted = false;
  private static boolean isLoaded = false;
  /**
   * Entry l here and entry l of shadowLevels belong to the same level. Both tables hold 15 paths,
   * so l must be 0 to 14 or loadLevel throws ArrayIndexOutOfBoundsException.
   */
  private static String levels[] = new String[] {
      "/Level/level1.phy",
      "/Level/level2.phy",
      "/Level/level3.phy",
      "/Level/level4.phy",
      "/Level/level5.phy",
      "/Level/level6.phy",
      "/Level/level7.phy",
      "/Level/level8.phy",
      "/Level/level9.phy",
      "/Level/level10.phy",
      "/Level/level11.phy",
      "/Level/level12.phy",
      "/Level/level13.phy",
      "/Level/level14.phy",
      "/Level/level15.phy"

  };

  private static String shadowLevels[] = new String[] {
      "/Level1/level1.phy",
      "/Level1/level2.phy",
      "/Level1/level3.phy",
      "/Level1/level4.phy",
      "/Level1/level5.phy",
      "/Level1/level6.phy",
      "/Level1/level7.phy",
      "/Level1/level8.phy",
      "/Level1/level9.phy",
      "/Level1/level10.phy",
      "/Level1/level11.phy",
      "/Level1/level12.phy",
      "/Level1/level13.phy",
      "/Level1/level14.phy",
      "/Level1/level15.phy"

  };
  
  /**
   * Level index 0 loads /Level/level1.phy into LevelLoader and /Level1/level1.phy into
   * LevelHolder.
   */
  public static void loadLevel(int l) {
    String path = levels[l];
    LevelLoader.loader = new ArrayUtil();
    LevelLoader.loader.setCapacity(5);
    DataReader dataReader = new DataReader(path);
    LevelLoader.loader = new GameRenderer(ArrayUtil.load(dataReader));
    LevelLoader.sprites = LevelLoader.loader.getSprites();
    LevelLoader.spriteCount = LevelLoader.loader.getSpriteCount();
    LevelLoader.loader.init();
    
    // These are the same steps as above, applied to the paired shadow file and stored in
    // LevelHolder.
    path = shadowLevels[l];
    LevelHolder.loader = new ArrayUtil();
    LevelHolder.loader.setCapacity(5);
    DataReader dataReader1 = new DataReader(path);
    LevelHolder.loader = new GameRenderer(ArrayUtil.load(dataReader1));
    LevelHolder.sprites = LevelHolder.loader.getSprites();
    LevelHolder.spriteCount = LevelHolder.loader.getSpriteCount();
    LevelHolder.loader.init();
  }

  public static void showGameCanvas() {
    // This flag is cleared when the game shows and set again by showMenu.
    MainCanvas.running = false;
    // The new renderer wraps whatever world LevelLoader holds now, which is the level from the
    // last loadLevel call.
    GameRenderer s = new GameRenderer(LevelLoader.loader);
    midlet.gameCanvas.setWorld(s);
    IAndMyShadowMidlet.display.setCurrent(midlet.gameCanvas);
    // This stays true until resetGameLoaded clears it.
    isLoaded = true;
  }

  public static void showMenu() {
	    // The menu file is picked by orientation and, in portrait, by width. A portrait screen 240
	    // wide loads menunew2, and one 176 wide loads menunew1.
	    if (ShadowGame.landscape)
        LevelLoader.loadLevel("/Level/menunew.phy"); 
	    else{
    if(ShadowGame.instance.screenWidth>=240)
    LevelLoader.loadLevel("/Level/menunew2.phy");
	    else
	    LevelLoader.loadLevel("/Level/menunew1.phy");
	    }
    GameRenderer s = new GameRenderer(LevelLoader.loader);
    IAndMyShadowMidlet.menuCanvas.setScene(s);
    IAndMyShadowMidlet.display.setCurrent(IAndMyShadowMidlet.menuCanvas);
    MainCanvas.running = true;
  }

  /**
   * This only flips the flag, after printing the value it had before.
   */
  public static void onGameStarted() {
    System.out.println("StartGame " + isStarted);
    isStarted = true;
  }

  public static void onGamePaused() {
    System.out.println("pauseGame " + isStarted);
    isStarted = false;
  }

  public static boolean isGameStarted() {
    return isStarted;
  }

  public static boolean isGameLoaded() {
    return isLoaded;
  }

  public static void resetGameLoaded() {
    isLoaded = false;
  }

}
