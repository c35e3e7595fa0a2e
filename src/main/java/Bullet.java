import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A shell. Its state is its speed: it moves that many pixels an update until a tile stops it
 * or it leaves the view. A player's shell destroys the enemy it hits, an enemy's takes a heart
 * from the player.
 */
public class Bullet extends Sprite
{
	public boolean fromEnemy;
	private static Image image;

	public Bullet()
	{
		active = true;
		while (image == null) image = Util.loadImage("/images/bullet.png");
	}

	public void update()
	{
		if (map.tryMove(this, state)) moveByDirection(state);
		if (isOffScreen()) active = false;
		if (!active) return;
		if (fromEnemy)
		{
			if (overlaps(game.player))
			{
				active = false;
				game.player.hurt();
			}
			return;
		}
		Vector enemies = game.enemyGroup.members;
		for (int i = 0; i < enemies.size(); i++)
		{
			Sprite e = (Sprite) enemies.elementAt(i);
			if (overlaps(e))
			{
				active = false;
				e.active = false;
				game.bulletManager.addExplosion(e.x, e.y, 0);
				game.score += 100;
				return;
			}
		}
	}

	public void render(Graphics g)
	{
		g.drawImage(image, getScreenX(), getScreenY(), Graphics.TOP | Graphics.LEFT);
	}
}
