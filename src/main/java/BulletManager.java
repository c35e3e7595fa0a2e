/**
 * Holds the explosions; the bullets are the game's bulletGroup.
 */
public class BulletManager extends Group
{
	public void removeBullet(Bullet b)
	{
		Sprite.game.bulletGroup.members.removeElement(b);
	}

	public void addExplosion(int x, int y, int type)
	{
		add(new Explosion(x, y, type));
	}
}
