/*
 * Runs the title and pause menus as a small state machine keyed by the screen field. render draws
 * whichever screen is current, and handleKey moves the selection or switches screens, passing
 * game-level commands to the Game listener through handleCommand. Because render calls loadImages
 * every frame, only the menu strip for the current screen stays loaded and the other is dropped
 * once the screen changes. Screens 4 and 7 hand drawing and keys to the TextPanel, screen 6 draws
 * the game's ranking, and screen 8 draws Player's skin preview. Starting or resuming a game
 * releases the menu images before the listener is told.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu {

    /**
     * render and handleKey both switch on this value, and loadImages only changes images for 2, 5
     * and 8.
     */
    private int screen = 2; // 2:主菜单, 4:帮助, 5:游戏菜单, 6:排行榜, 8:选择角色
    /**
     * Given to the TextPanel whenever help is opened from either menu.
     */
    private final String[] helpLines = new String[] {
            "^《簡介》", "^本遊戲是", "^根據經典", "^“坦克”改編", "^但增加了", "^更多工具.",
            "^遊戲中,,", "^共有十個", "^級別模式", "^漢化人員：", "^無名氏",
            "^《操作》", "^方向鍵/", "^按鍵 2, 4, 6, 8:", "^控制坦克", "^移動方向",
            "^確定/按鍵5:", "^坦克攻擊", "^左功能鍵:", "^返回菜單"
    };
    /**
     * Ranges over 0..3 in both menus, wraps with modulo 4, and is reset to 0 when handleCommand
     * switches menus.
     */
    private int selectedIndex; // 当前选中的菜单项
    private Image mainImage;
    private Image gameImage;
    private Image splashImage;
    private Game listener;
    private TextPanel panel;
    /**
     * resetScreen returns to this screen, and handleCommand sets it to 2 or 5 when it switches to
     * one of the menus.
     */
    private int defaultScreen = 2;
    /**
     * Cycles 0, 1, 2 once per drawSelector call, and drawSprite uses frame % 2, so the cursor
     * pattern runs 0, 1, 0 over three frames.
     */
    private int blinkFrame;
    /**
     * Static so isLeftButtonHit and isRightButtonHit can read the soft key size without an
     * instance; they need it loaded first, which the constructor does through loadImages.
     */
    private static Image buttonImage;

    public MainMenu(Game game) {
        this.listener = game;
        this.panel = new TextPanel(this);
        // screen starts at 2, so this loads the main strip, the splash and the button sheet up
        // front.
        loadImages();
    }

    public void resetScreen() {
        screen = defaultScreen;
    }

    private void loadImages() {
        // Entering screen 5 drops mainImage, entering 2 drops gameImage, and screen 8 drops both;
        // other screens leave both as they are.
        switch (screen) {
            case 2:
                gameImage = null;
                if (mainImage == null) {
                    mainImage = Util.loadImage("/images/main.png");
                }
                break;
            case 5:
                mainImage = null;
                if (gameImage == null) {
                    gameImage = Util.loadImage("/images/game.png");
                }
                break;
            case 8:
                gameImage = null;
                mainImage = null;
                break;
        }

        // The splash is used by both menus, so it is reloaded here after releaseImages cleared it.
        if (splashImage == null) {
            splashImage = Util.loadImage("/images/splash.png");
        }
        if (buttonImage == null) {
            buttonImage = Util.loadImage("/images/button.png");
        }
    }

    /**
     * buttonImage stays loaded, so the static hit tests keep working after a game starts; the next
     * render reloads the rest lazily.
     */
    private void releaseImages() {
        splashImage = null;
        mainImage = null;
        gameImage = null;
        Player.skinPreview = null;
    }

    private void drawSelector(Graphics g, int x, int y, int lineHeight, int index) {
        blinkFrame = blinkFrame >= 2 ? 0 : blinkFrame + 1;
        g.setColor(0);
        int w = 240 - x;
        // The box runs from x to the right edge. For a 100-wide strip, x is 138, w is 102, and the
        // fill is 104 by 62 starting at x 136.
        g.fillRect(x - 2, y - 2, w + 2, lineHeight * 4 + 2);
        g.setColor(0xff0000);
        g.drawRect(x - 2, y - 2, w - 1 + 2, lineHeight * 4 + 2);
        // The 16-pixel sprite sits 20 pixels left of x and 3 pixels above its row; index 2 with
        // lineHeight 15 puts it at y + 27.
        Player.drawSprite(g, (x - 16 - 3) - 1, (y + lineHeight * index) - 3, blinkFrame);
    }

    private void drawMainMenu(Graphics g) {
        // Right-aligns the strip with a 2-pixel margin and puts its top the panel image's height
        // above y 260.
        int x = 240 - mainImage.getWidth() - 2;
        int y = 260 - Util.panelImage.getHeight();
        g.drawImage(splashImage, 240 / 2, 320 / 2, 3);
        drawSelector(g, x, y, 15, selectedIndex);
        for (int i = 0; i < 4; i++) {
            // Row 3 reads source y 60 instead of 45, so the strip's fourth band is skipped and its
            // fifth band fills the last row.
            if (i == 3) {
                Util.drawRegion(g, mainImage, x, y + (i * 15), 0, (i * 15) + 15, mainImage.getWidth(), 15);
            } else {
                Util.drawRegion(g, mainImage, x, y + (i * 15), 0, i * 15, mainImage.getWidth(), 15);
            }
        }
        // Mode 0 draws only the bottom-left soft key.
        drawSoftKeys(g, 0);
    }

    private void drawGameMenu(Graphics g) {
        int x = 240 - gameImage.getWidth() - 2;
        int y = 260 - Util.panelImage.getHeight();
        g.drawImage(splashImage, 240 / 2, 320 / 2, 3);
        drawSelector(g, x, y, 15, selectedIndex);
        for (int i = 0; i < 4; i++) {
            Util.drawRegion(g, gameImage, x, y + (i * 15), 0, i * 15, gameImage.getWidth(), 15);
        }
        drawSoftKeys(g, 0);
    }

    public void render(Graphics g) {
        // Runs every frame so loading follows any screen change made by handleKey or handleCommand
        // since the last frame.
        loadImages();
        switch (screen) {
            case 2:
                drawMainMenu(g);
                return;
            case 4:
            case 7:
                drawBackground(g);
                panel.render(g);
                drawSoftKeys(g, 1);
                return;
            case 5:
                drawGameMenu(g);
                return;
            case 6:
                drawBackground(g);
                listener.getRanking().render(g);
                drawSoftKeys(g, 1);
                return;
            case 8:
                // Screen 8 draws no background box; the preview is centred on its own.
                Player.drawSkinPreview(g);
                drawSoftKeys(g, 2);
                return;
            default:
                return;
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xff0000);
        g.drawRect(0, 0, 239, 319);
    }

    /**
     * Besides the Canvas game actions, 1000 (the left soft key) also confirms, and 1001 goes back.
     */
    public void handleKey(int keyCode) {
        switch (this.screen) {
            case 2:
                switch (keyCode) {
                    case Canvas.UP:
                        // Adding 3 rather than subtracting 1 keeps the index non-negative: 0 goes
                        // to 3, and 2 goes to 1.
                        this.selectedIndex = (this.selectedIndex + 3) % 4;
                        Game.keyFeedback();
                        return;
                    case Canvas.DOWN:
                        this.selectedIndex = (this.selectedIndex + 1) % 4;
                        Game.keyFeedback();
                        return;
                    case Canvas.FIRE:
                    case 1000:
                        switch (selectedIndex) {
                            case 0:
                                // Opens the skin picker; the game itself starts from there through
                                // handleCommand.
                                this.screen = 8;
                                return;
                            case 1:
                                this.screen = 4;
                                this.panel.setLines(this.helpLines);
                                return;
                            case 2:
                                this.screen = 6;
                                return;
                            case 3:
                                handleCommand("退出游戏");
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case 4:
            case 7:
                // Every key goes to the TextPanel; this method never changes the screen away from
                // 4 or 7.
                this.panel.handleKey(keyCode);
                return;
            case 5:
                switch (keyCode) {
                    case Canvas.UP:
                        this.selectedIndex = (this.selectedIndex + 3) % 4;
                        Game.keyFeedback();
                        return;
                    case Canvas.DOWN:
                        this.selectedIndex = (this.selectedIndex + 1) % 4;
                        Game.keyFeedback();
                        return;
                    case Canvas.FIRE:
                    case 1000:
                        switch (this.selectedIndex) {
                            case 0:
                                handleCommand("继续游戏");
                                return;
                            case 1:
                                this.screen = 4;
                                this.panel.setLines(this.helpLines);
                                return;
                            case 2:
                                // Goes back to the main menu here only; the listener is not told.
                                handleCommand("主菜单");
                                return;
                            case 3:
                                handleCommand("退出游戏");
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case 6:
                // On the ranking, 1001 returns to the main menu and 1000 starts a new game.
                if (keyCode == 1001) {
                    this.screen = 2;
                    return;
                } else if (keyCode == 1000) {
                    handleCommand("新游戏");
                    return;
                } else {
                    return;
                }
            case 8:
                switch (keyCode) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                        // Clearing skinPreview makes drawSkinPreview load the newly chosen image
                        // on the next frame.
                        Player.skinIndex = (Player.skinIndex + 3) % 4;
                        Player.skinPreview = null;
                        Game.keyFeedback();
                        return;
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        Player.skinIndex = (Player.skinIndex + 1) % 4;
                        Player.skinPreview = null;
                        Game.keyFeedback();
                        return;
                    case Canvas.FIRE:
                    case 1000:
                        handleCommand("新游戏");
                        return;
                    case 1001:
                        this.screen = 2;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    public void handleCommand(String command) {
        if (command.equals("新游戏")) {
            releaseImages();
            this.listener.onCommand("新游戏");
        } else if (command.equals("继续游戏")) {
            releaseImages();
            this.listener.onCommand("继续游戏");
        } else if (command.equals("主菜单")) {
            this.selectedIndex = 0;
            this.screen = 2;
            // Stored so that resetScreen comes back to this menu.
            this.defaultScreen = this.screen;
        } else if (command.equals("游戏菜单")) {
            this.selectedIndex = 0;
            this.screen = 5;
            this.defaultScreen = this.screen;
        } else if (command.equals("退出游戏")) {
            this.listener.onCommand("退出游戏");
        } else if (command.equals("排行榜")) {
            // Unlike the two menu commands, this leaves defaultScreen and selectedIndex unchanged.
            this.screen = 6;
        }
    }

    private void drawSoftKeys(Graphics g, int mode) {
        // Retries the load until it returns an image, because the frame size below is read from
        // it.
        while (buttonImage == null) {
            buttonImage = Util.loadImage("/images/button.png");
        }
        // The sheet holds four frames side by side; frame 0 is drawn bottom-left and frame 1
        // bottom-right. A 160-wide sheet gives 40-wide frames.
        int frameWidth = buttonImage.getWidth() / 4;
        int frameHeight = buttonImage.getHeight();
        switch (mode) {
            case 0:
                Util.drawRegion(g, buttonImage, 0, 320 - frameHeight, 0, 0, frameWidth, frameHeight);
                return;
            case 1:
                Util.drawRegion(g, buttonImage, 240 - frameWidth, 320 - frameHeight, frameWidth, 0, frameWidth, frameHeight);
                return;
            case 2:
                Util.drawRegion(g, buttonImage, 0, 320 - frameHeight, 0, 0, frameWidth, frameHeight);
                Util.drawRegion(g, buttonImage, 240 - frameWidth, 320 - frameHeight, frameWidth, 0, frameWidth, frameHeight);
                return;
            default:
                return;
        }
    }

    public static boolean isLeftButtonHit(int x, int y) {
        int frameWidth = buttonImage.getWidth() / 4;
        int frameHeight = buttonImage.getHeight();
        // The hit box starts 2 pixels above the left frame and is 2 pixels wider and taller than
        // it.
        return Util.contains(x, y, 0, (320 - frameHeight) - 2, frameWidth + 2, frameHeight + 2);
    }

    public static boolean isRightButtonHit(int x, int y) {
        int frameWidth = buttonImage.getWidth() / 4;
        int frameHeight = buttonImage.getHeight();
        // Same enlarged box, starting 2 pixels left of the right-hand frame.
        return Util.contains(x, y, (240 - frameWidth) - 2, (320 - frameHeight) - 2, frameWidth + 2, frameHeight + 2);
    }
}
