/*
 * Draws either the level in play or the menu each frame, and turns held keys into moves of two
 * linked bodies. During play it walks the LevelLoader and LevelHolder bodies, drawing each by tag
 * and remembering the player, partner and target. The key flags then push player and partner
 * together on each render call. With no game loaded it instead lays out menu buttons around a
 * centre body and highlights the one matching MainCanvas.selectedItem.
 */
package unnamed;

import com.dortavex.I_And_My_Shadow.GameManager;
import com.dortavex.I_And_My_Shadow.IAndMyShadowMidlet;
import com.dortavex.I_And_My_Shadow.MainCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameRenderer extends ArrayUtil {

    /**
     * Menu button images indexed by body tag; render switches slot 2 between two images.
     */
    private Image menuImages[];
    private Image selectImage;
    private Image unselectImage;
    private Image soundOnImage;
    private Image helpImage;
    /**
     * Last translation used to centre the menu; render undoes it on the Graphics but leaves these
     * values set.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Radius of the last menu body visited, taken as the square root of its squared radius.
     */
    public static int lastDistance;
    private BlackPlayerSprite blackPlayer;
    private WhitePlayerSprite whitePlayer;
    private ShadowDrawer shadow;
    private MarkerDrawer marker;
    /**
     * Held-key flags set by onKeyDown and all cleared together by onKeyUp.
     */
    private boolean movingRight;
    private boolean movingLeft;
    private boolean pulling;
    /**
     * Player and partner are found during a loaded render, and the movement code uses them, so
     * each list needs a tag 2 body.
     */
    private Particle player;
    private Particle partner;
    public Particle target;

    public GameRenderer(ArrayUtil arrayUtil) {
        super(arrayUtil);
        movingRight = false;
        movingLeft = false;
        pulling = false;
        blackPlayer = new BlackPlayerSprite();
        whitePlayer = new WhitePlayerSprite();
        shadow = new ShadowDrawer();
        marker = new MarkerDrawer();
        // A device check chooses four or five menu images, loaded as M0, M1 and so on.
        if (IAndMyShadowMidlet.isNokiaAsha501()) {
            menuImages = new Image[4];
        } else {
            menuImages = new Image[5];
        }
        // Any failure here is printed and stops the remaining loads, so later images stay null.
        try {
            for (int i = 0; i < menuImages.length; i++) {
                menuImages[i] = Image.createImage("/res/menu/M" + i + ".png");
            }
            selectImage = Image.createImage("/res/menu/select.png");
            unselectImage = Image.createImage("/res/menu/unselect.png");
            soundOnImage = Image.createImage("/res/menu/soundOn.png");
            helpImage = Image.createImage("/res/menu/M2.png");
            // On screens narrower than 240 pixels the images are resized with ImageScaler, using
            // 22 against the screen width and 12 against the screen height.
            if (ShadowGame.instance.screenWidth < 240) {
                selectImage = ImageScaler.scale(selectImage, ImageScaler.percent(ShadowGame.instance.screenWidth, 22), ImageScaler.percent(ShadowGame.instance.screenHeight, 12));
                unselectImage = ImageScaler.scale(unselectImage, ImageScaler.percent(ShadowGame.instance.screenWidth, 22), ImageScaler.percent(ShadowGame.instance.screenHeight, 12));
                for (int j = 0; j < menuImages.length; j++) {
                    menuImages[j] = ImageScaler.scale(menuImages[j], ImageScaler.percent(ShadowGame.instance.screenWidth, 22), ImageScaler.percent(ShadowGame.instance.screenHeight, 12));
                    soundOnImage = ImageScaler.scale(soundOnImage, ImageScaler.percent(ShadowGame.instance.screenWidth, 22), ImageScaler.percent(ShadowGame.instance.screenHeight, 12));
                    helpImage = ImageScaler.scale(helpImage, ImageScaler.percent(ShadowGame.instance.screenWidth, 22), ImageScaler.percent(ShadowGame.instance.screenHeight, 12));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void render(Graphics g) {
        // With sound on, slot 2 shows the soundOn image; otherwise M2 is put back.
        if (MainCanvas.instance.isSoundOn()) {
            menuImages[2] = soundOnImage;
        } else {
            menuImages[2] = helpImage;
        }

        if (GameManager.isGameLoaded()) {
            // Tags in the LevelLoader list: 0 is an outlined block, 1 a marker with the home
            // image, 2 the white figure and player, and 5 the target. Other tags are not drawn.
            for (int i = 0; i < LevelLoader.spriteCount; i++) {
                if (LevelLoader.sprites[i].getUserData().getTag() == 0) {
                    shadow.drawShadow(g, LevelLoader.sprites[i]);
                } else if (LevelLoader.sprites[i].getUserData().getTag() == 1) {
                    marker.drawMarker(g, LevelLoader.sprites[i], 1);
                } else if (LevelLoader.sprites[i].getUserData().getTag() == 2) {
                    whitePlayer.draw(g, LevelLoader.sprites[i]);
                    player = LevelLoader.sprites[i];
                } else if (LevelLoader.sprites[i].getUserData().getTag() == 5) {
                    target = LevelLoader.sprites[i];
                }
            }
            // The LevelHolder list uses the same tags, but its markers use the destination image
            // and its tag 2 body is the black figure, kept as partner.
            for (int k = 0; k < LevelHolder.spriteCount; k++) {
                if (LevelHolder.sprites[k].getUserData().getTag() == 0) {
                    shadow.drawShadow(g, LevelHolder.sprites[k]);
                } else if (LevelHolder.sprites[k].getUserData().getTag() == 1) {
                    marker.drawMarker(g, LevelHolder.sprites[k], 2);
                } else if (LevelHolder.sprites[k].getUserData().getTag() == 2) {
                    blackPlayer.draw(g, LevelHolder.sprites[k]);
                    partner = LevelHolder.sprites[k];
                }
            }
            int verticalSpeed = player.getVelocity().getY();
            // jump only while not already moving vertically; the partner jumps mirrored
            if (pulling && verticalSpeed == 0) {
                // The new velocities have a zero x part, so any earlier horizontal velocity is
                // replaced.
                int playerX = MathUtil.toFixed(0);
                int playerY = MathUtil.toFixed(-100);
                Vec2 playerVelocity = new Vec2(playerX, playerY);
                player.setVelocity(playerVelocity);
                int partnerX = MathUtil.toFixed(0);
                int partnerY = MathUtil.toFixed(100);
                Vec2 partnerVelocity = new Vec2(partnerX, partnerY);
                partner.setVelocity(partnerVelocity);
            }
            if (movingLeft) {
                // Makes three unit steps per render call, checking each step against the edge, so
                // a body stops once its x is 3 or less. Player and partner are checked separately,
                // and each moves against its own loader.
                for (byte l1 = 0; l1 < 3; l1++) {
                    int stepX = MathUtil.toFixed(-1);
                    int stepY = MathUtil.toFixed(0);
                    Vec2 velocity = new Vec2(stepX, stepY);
                    if (player.getPosition().getX() > 3) {
                        player.move(velocity, LevelLoader.loader);
                    }
                    if (partner.getPosition().getX() > 3) {
                        partner.move(velocity, LevelHolder.loader);
                    }
                }

            }
            if (movingRight) {
                for (byte l1 = 0; l1 < 3; l1++) {
                    int stepX = MathUtil.toFixed(1);
                    int stepY = MathUtil.toFixed(0);
                    Vec2 velocity = new Vec2(stepX, stepY);
                    // Rightward steps stop once x reaches 234 or more.
                    if (player.getPosition().getX() < 234) {
                        player.move(velocity, LevelLoader.loader);
                    }
                    if (partner.getPosition().getX() < 234) {
                        partner.move(velocity, LevelHolder.loader);
                    }
                }

            }
        }
        if (!GameManager.isGameLoaded()) {
            for (byte itemIndex = 0; itemIndex < LevelLoader.spriteCount; itemIndex++) {
                // menu is centred on the body of type 7
                if (LevelLoader.sprites[itemIndex].getUserData().getTag() == 7) {
                    // Puts the tag 7 body at the clip centre. A body at (300, 200) with a 240 by
                    // 320 clip gives an offset of (-180, -40), so the body is drawn at (120, 160).
                    offsetX = (-LevelLoader.sprites[itemIndex].getPosition().getX() + g.getClipWidth() / 2);
                    offsetY = (-LevelLoader.sprites[itemIndex].getPosition().getY() + g.getClipHeight() / 2);
                    g.translate(offsetX, offsetY);
                    int menuItemCount = LevelLoader.spriteCount;
                    // Every body is visited. The tag equal to selectedItem gets the select frame,
                    // other tags below the image count get the unselect frame, and the rest draw
                    // nothing.
                    for (int index = 0; index < menuItemCount; index++) {

                        if (!(GameManager.isGameLoaded())) {
                            lastDistance = (int) Math.sqrt(
                                    LevelLoader.sprites[index].getShape().getRadiusSquared());
                        } else {
                            continue;
                        }
                        if (LevelLoader.sprites[index].getUserData().getTag() == MainCanvas.selectedItem) {
                            g.setColor(0xff, 0, 0xff);
                            g.drawImage(selectImage, LevelLoader.sprites[index].getPosition().getX(),
                                    LevelLoader.sprites[index].getPosition().getY(), Graphics.HCENTER | Graphics.VCENTER);
                            // The selected label is lowered by a sixth of the select frame height,
                            // for example 6 pixels for a 36 pixel frame.
                            g.drawImage(menuImages[MainCanvas.selectedItem],
                                    LevelLoader.sprites[index].getPosition().getX(),
                                    LevelLoader.sprites[index].getPosition().getY() + (selectImage.getHeight() / 6),
                                    Graphics.HCENTER | Graphics.VCENTER);
                        } else if (LevelLoader.sprites[index].getUserData().getTag()
                                < menuImages.length) {
                            g.setColor(0);
                            g.drawImage(unselectImage,
                                    LevelLoader.sprites[index].getPosition().getX(),
                                    LevelLoader.sprites[index].getPosition().getY(),
                                    Graphics.HCENTER | Graphics.VCENTER);
                            g.drawImage(menuImages[LevelLoader.sprites[index].getUserData().
                                    getTag()], LevelLoader.sprites[index].getPosition().getX(),
                                    LevelLoader.sprites[index].getPosition().getY(), Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    // Undoing the translation keeps later drawing on this Graphics in screen
                    // coordinates.
                    g.translate(-offsetX, -offsetY);
                }
            }
        }
    }

    /**
     * -4 starts rightward movement, -3 leftward and -1 the jump. Any key, listed or not, starts
     * both figures animating.
     */
    protected final void onKeyDown(int keyCode) {
        switch (keyCode) {
            case -4:
                movingRight = true;
                break;

            case -3:
                movingLeft = true;
                break;

            case -1:
                pulling = true;
                break;
        }
        blackPlayer.startAnimation();
        whitePlayer.startAnimation();
    }

    /**
     * Any key release stops both animations and clears every flag, so letting go of one key also
     * stops a move still held on another.
     */
    protected final void onKeyUp(int keyCode) {
        blackPlayer.stopAnimation();
        whitePlayer.stopAnimation();
        movingLeft = false;
        movingRight = false;
        pulling = false;
    }
}
