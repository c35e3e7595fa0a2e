import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A short animation: explosion.png holds four frames a row, one row a type.
 */
public class Explosion extends Sprite
{
	public static final int width = 16, height = 16;
	private static Image image;
	private int type;

	public Explosion(int x, int y, int type)
	{
		this.x = x;
		this.y = y;
		this.type = type;
		super.width = width;
		super.height = height;
		active = true;
		while (image == null) image = Util.loadImage("/images/explosion.png");
	}

	/**
	 * Two updates a frame; after the fourth frame it is gone.
	 */
	public void update()
	{
		tickTimer(7);
		if (timer == 0) active = false;
	}

	public void render(Graphics g)
	{
		Util.drawRegion(g, image, getScreenX(), getScreenY(), width * (timer / 2), height * type, width, height);
	}
}
