import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An enemy tank. It drives on, turns when it is blocked or at random, and fires when it faces
 * the player. enemy.png is drawn like the player's tank: two frames, facing up.
 */
public class Enemy extends Sprite
{
	private static final int[] TRANSFORMS = {0, 6, 5, 0, 1};
	private static Image image;
	private int reload;

	public Enemy(int[] spawnPoint)
	{
		x = spawnPoint[0];
		y = spawnPoint[1];
		width = 16;
		height = 16;
		direction = FACE_DOWN;
		active = true;
		while (image == null) image = Util.loadImage("/images/enemy.png");
	}

	public void update()
	{
		tickTimer(3);
		if (map.tryMove(this, 2) && canMoveAll(game.enemyGroup.members, 2) && canMoveTo(game.player, 2)
				&& Util.randomInt(0, 40) > 0)
		{
			moveByDirection(2);
		}
		else
		{
			direction = Util.randomInt(FACE_LEFT, FACE_DOWN);
		}
		if (reload > 0)
		{
			reload--;
		}
		else if (isFacing(game.player))
		{
			reload = 20;
			Bullet b = new Bullet();
			b.fromEnemy = true;
			b.state = 6;
			b.direction = direction;
			b.width = 8;
			b.height = 8;
			b.x = x + 4;
			b.y = y - 4;
			game.bulletGroup.add(b);
		}
	}

	public void render(Graphics g)
	{
		Gfx.drawTransformed(g, image, getScreenX(), getScreenY(), 16 * (timer % 2), 0, 16, 16, TRANSFORMS[direction]);
	}
}
