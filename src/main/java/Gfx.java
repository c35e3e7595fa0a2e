import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Gfx
{
	/**
	 * Draws the region (sx, sy, w, h) of img with its top-left at (x, y), turned by a MIDP
	 * Sprite transform: 0 none, 1 mirror and rot180, 5 rot90, 6 rot270.
	 */
	public static void drawTransformed(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h, int transform)
	{
		g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
