import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item dropped by an item brick, picked up when the player drives over it. item.png holds
 * one 16x16 frame a type: 0 twin shots, 1 shield, 2 a life, 3 bonus score.
 */
public class Item extends Sprite
{
	private static Image image;
	private int type;

	public Item(int x, int y, int type)
	{
		this.x = x;
		this.y = y;
		this.type = type;
		width = 16;
		height = 16;
		active = true;
		while (image == null) image = Util.loadImage("/images/item.png");
	}

	public void update()
	{
		Player p = game.player;
		if (!overlaps(p)) return;
		active = false;
		switch (type)
		{
			case 0:
				p.activateTwinShots();
				break;
			case 1:
				p.activateShield();
				break;
			case 2:
				game.lives++;
				break;
			case 3:
				game.score += 500;
				break;
		}
	}

	public void render(Graphics g)
	{
		Util.drawRegion(g, image, getScreenX(), getScreenY(), 16 * type, 0, 16, 16);
	}
}
