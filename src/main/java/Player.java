/*
 * Controls the player sprite. Key presses set a facing and a starting speed, and each update
 * advances the animation, fires on a fixed cadence, moves with acceleration, runs the warp spin
 * and counts down the shield and twin-shot timers. Movement is checked against the shared map and
 * the owner's enemy group, and shots are added to the owner's bullet group. Static members hold
 * the sprite sheets and the chosen skin, so the menu can draw a preview and the cursor sprite
 * without an instance. While state is 2, damage is blocked; health reaching zero calls the owner's
 * gameOver.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player extends Sprite {

    /**
     * Signed speed along the facing's axis.
     */
    private int velocity;
    /**
     * handleKey sets this to 2 so the next update fires at once; it then counts 0, 1, 2, so shots
     * come every third update. update resets it to 0 whenever firing is off.
     */
    private int fireTimer;
    private boolean firing;
    /**
     * move clears this at its start, so it only halves a step if slowDown runs after that clear
     * and before the speed is applied.
     */
    private boolean slowed;
    private boolean warping;
    private boolean twinShots;
    private int warpTimer;
    private int stateTimer;
    private int twinShotsTimer;
    private static Image spriteImage;
    /**
     * Picked by timer parity and drawn centred on the sprite when it is neither shielded nor
     * warping.
     */
    private static Image[] frameImages = new Image[2];
    private static Image superImage;
    private Game owner;
    public int health;
    /**
     * Ranges over 0..3. It picks the 16-pixel row in role.png and the c1..c4 preview image.
     */
    public static int skinIndex = 0;
    public static Image skinPreview;
    /**
     * Written by warpTo through saveState and read back by restoreState when the warp ends or the
     * player respawns mid-warp.
     */
    private int savedX;
    private int savedY;
    private int savedDirection;

    public static void drawSkinPreview(Graphics g) {
        if (skinPreview == null) {
            // skinIndex 2 loads /images/c3.png; the image stays cached until a skin change clears
            // it.
            skinPreview = Util.loadImage("/images/c" + (skinIndex + 1) + ".png");
        }
        g.drawImage(skinPreview, 240 / 2, 320 / 2, 3);
    }

    public static void nextSkin() {
        skinPreview = null;
        skinIndex = (skinIndex + 1) % 4;
    }

    public static void drawSprite(Graphics g, int x, int y, int frame) {
        if (spriteImage == null) {
            spriteImage = Util.loadImage("/images/role.png");
        }
        // Source x alternates 0 and 16 with frame parity, and the source row is skinIndex * 16.
        // Transform 5 is the same one render uses for a right facing.
        Gfx.drawTransformed(g, spriteImage, x, y, 16 * (frame % 2), skinIndex * 16, 16, 16, 5);
    }

    public Player(Game game) {
        owner = game;
        width = 16;
        height = 16;
        // health is decremented by hurt, and gameOver runs when it reaches 0.
        health = 5;
    }

    public void activateTwinShots() {
        twinShots = true;
        // Lasts 240 updates, then update switches it off.
        twinShotsTimer = 240;
    }

    public void slowDown() {
        slowed = true;
    }

    /**
     * While state is 2, hurt does nothing and render draws the super overlay. After
     * stateTimer counts down, update sets it to 1.
     */
    public void activateShield() {
        state = 2;
        stateTimer = 150;
    }

    public void reset() {
        if (spriteImage == null) {
            spriteImage = Util.loadImage("/images/role.png");
        }
        if (frameImages[0] == null) {
            frameImages[0] = Util.loadImage("/images/frame1.png");
        }
        if (frameImages[1] == null) {
            frameImages[1] = Util.loadImage("/images/frame2.png");
        }
        if (superImage == null) {
            superImage = Util.loadImage("/images/super.png");
        }
        // Placement comes before the camera update below, so the camera centres on the new
        // position.
        Sprite.map.placeRandomly(this);
        direction = FACE_UP;
        active = true;
        state = 2;
        // A short 10-update shield after placement, against 50 on respawn and 150 from
        // activateShield.
        stateTimer = 10;
        if (Sprite.map != null) {
            Sprite.map.updateCamera(this, true);
        }
        stop(0);
        twinShots = false;
        warping = false;
        firing = false;
    }

    public void respawn() {
        // With direction -1, move() does nothing and render uses transform 0 until a key sets a
        // facing.
        direction = -1;
        health = 5;
        active = true;
        stop(0);
        // Dying mid-warp first returns the player to the spot where the warp began.
        if (warping) {
            restoreState();
        }
        if (Sprite.map != null) {
            Sprite.map.updateCamera(this, true);
        }
        state = 2;
        stateTimer = 50;
        twinShots = false;
        warping = false;
        firing = false;
    }

    public void hurt() {
        // gameOver is called on the hit that brings health to exactly 0.
        if (!active || state == 2) {
            return;
        }
        health--;
        if (health == 0) {
            owner.gameOver();
        }
    }

    public void update() {
        if (active) {
            tickTimer(3);
            if (firing) {
                // Example: after a press sets fireTimer to 2, shots land on updates 1, 4, 7 and so
                // on.
                if (fireTimer >= 2) {
                    fireTimer = 0;
                    fire();
                } else {
                    fireTimer++;
                }
            } else {
                fireTimer = 0;
            }
            if (velocity != 0) {
                move();
            }
            if (warping) {
                // For 60 updates the facing spins left, up, right, down. The warp then returns to
                // the saved position and costs one heart.
                if (warpTimer < 60) {
                    warpTimer++;
                    switch (direction) {
                        case FACE_LEFT:
                            direction = FACE_UP;
                            break;
                        case FACE_RIGHT:
                            direction = FACE_DOWN;
                            break;
                        case FACE_UP:
                            direction = FACE_RIGHT;
                            break;
                        case FACE_DOWN:
                            direction = FACE_LEFT;
                            break;
                    }
                } else {
                    warping = false;
                    warpTimer = 0;
                    restoreState();
                    stop(0);
                    // Set to 1 before hurt so that an active shield cannot cancel the warp's cost.
                    state = 1;
                    hurt();
                }
            }
            // A stateTimer of 150 keeps the shield for 150 decrements, then drops it on the 151st
            // update.
            if (state == 2) {
                if (stateTimer > 0) {
                    stateTimer--;
                } else {
                    state = 1;
                }
            }
            if (twinShots) {
                if (twinShotsTimer > 0) {
                    twinShotsTimer--;
                } else {
                    twinShots = false;
                }
            }
        }
    }

    private void move() {
        slowed = false;
        // The step only goes ahead when the map accepts |velocity|+1, no warp is running and
        // canMoveAll clears the enemies; otherwise velocity is kept, so the next update retries at
        // the same speed.
        if (map.tryMove(this, Math.abs(velocity) + 1) && !warping && canMoveAll(owner.enemyGroup.members, velocity)) {
            switch (direction) {
                case FACE_LEFT:
                    // Speed grows by 1 per step up to 7: a left press starts at -2, and then moves
                    // -3, -4 and on to -7.
                    if (velocity > -7) {
                        velocity--;
                    }
                    if (slowed) {
                        // Integer division truncates toward zero, so -7 moves 3 pixels and -3
                        // moves 1.
                        moveX(velocity / 2);
                        return;
                    } else {
                        moveX(velocity);
                        return;
                    }
                case FACE_RIGHT:
                    if (velocity < 7) {
                        velocity++;
                    }
                    if (slowed) {
                        moveX(velocity / 2);
                        return;
                    } else {
                        moveX(velocity);
                        return;
                    }
                case FACE_UP:
                    if (velocity > -7) {
                        velocity--;
                    }
                    if (slowed) {
                        moveY(velocity / 2);
                        return;
                    } else {
                        moveY(velocity);
                        return;
                    }
                case FACE_DOWN:
                    if (velocity < 7) {
                        velocity++;
                    }
                    if (slowed) {
                        moveY(velocity / 2);
                        return;
                    } else {
                        moveY(velocity);
                        return;
                    }
                // Reached when direction is -1 after respawn; nothing moves.
                default:
                    return;
            }
        }
    }

    private void saveState() {
        savedX = x;
        savedY = y;
        savedDirection = direction;
    }

    private void restoreState() {
        x = savedX;
        y = savedY;
        direction = savedDirection;
    }

    /**
     * Row 2, col 3 gives x 48, y 48. A second call while warping is ignored.
     */
    public void warpTo(int row, int col) {
        if (warping) {
            return;
        }
        warping = true;
        saveState();
        stop(0);
        // The row is shifted one 16-pixel tile down, and the column is not.
        x = col * 16;
        y = row * 16 + 16;
    }

    public void render(Graphics g) {
        if (active) {
            int transform = 0;
            switch (direction) {
                case FACE_LEFT:
                    transform = 6;
                    break;
                case FACE_RIGHT:
                    transform = 5;
                    break;
                case FACE_UP:
                    transform = 0;
                    break;
                case FACE_DOWN:
                    transform = 1;
                    break;
            }
            Gfx.drawTransformed(g, spriteImage, getScreenX(), getScreenY(),
                    width * (timer % 2), skinIndex * 16, width, height, transform);
            if (2 == state) {
                // superImage holds four frames side by side. A 24-wide frame gives offsetX 4,
                // which centres it on the 16-wide sprite.
                int frameWidth = superImage.getWidth() / 4;
                int offsetX = (frameWidth - width) / 2;
                int offsetY = (superImage.getHeight() - height) / 2;
                Gfx.drawTransformed(g, superImage, getScreenX() - offsetX, getScreenY() - offsetY,
                        frameWidth * timer, 0, frameWidth, superImage.getHeight(), 0);
            } else if (!warping) {
                // Anchor 3 at +8, +8 puts the frame's centre on the sprite's centre.
                g.drawImage(frameImages[timer % 2], getScreenX() + 8, getScreenY() + 8, 3);
            }
        }
    }

    public void handleKey(int keyCode) {
        if (warping) {
            return;
        }
        switch (keyCode) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // Each direction key resets speed to 2 in that direction, so a turn drops any
                // speed built up so far.
                velocity = -2;
                direction = FACE_UP;
                return;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                velocity = -2;
                direction = FACE_LEFT;
                return;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                velocity = 2;
                direction = FACE_RIGHT;
                return;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                velocity = 2;
                direction = FACE_DOWN;
                return;
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // A press while fireTimer is nonzero is ignored; firing stays on until stop clears
                // it.
                if (fireTimer == 0) {
                    firing = true;
                    fireTimer = 2;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void stop(int keyCode) {
        // Clears speed and firing together, whatever key code is passed.
        velocity = 0;
        firing = false;
    }

    private void fire() {
        if (twinShots) {
            Bullet bullet1 = createBullet();
            Bullet bullet2 = createBullet();
            switch (direction) {
                case FACE_LEFT:
                case FACE_RIGHT:
                    // Twin shots are spread 4 pixels to each side, across the direction of travel.
                    bullet1.y -= 4;
                    bullet2.y += 4;
                    break;
                case FACE_UP:
                case FACE_DOWN:
                    bullet1.x -= 4;
                    bullet2.x += 4;
                    break;
            }
            owner.bulletGroup.add(bullet1);
            owner.bulletGroup.add(bullet2);
        } else {
            Bullet bullet = createBullet();
            owner.bulletGroup.add(bullet);
        }
    }

    private Bullet createBullet() {
        Bullet bullet = new Bullet();
        bullet.state = 10;
        bullet.direction = direction;
        bullet.width = 8;
        bullet.height = 8;
        // Spawn offsets depend on facing. Facing up puts the 8 by 8 bullet at x + 4 and 8 pixels
        // above y.
        switch (direction) {
            case FACE_LEFT:
                bullet.x = x;
                bullet.y = y - 4;
                break;
            case FACE_RIGHT:
                bullet.x = x + 6;
                bullet.y = y - 4;
                break;
            case FACE_UP:
                bullet.x = x + 4;
                bullet.y = y - 8;
                break;
            case FACE_DOWN:
                bullet.x = x + 4;
                bullet.y = y - 2;
                break;
        }
        return bullet;
    }
}
