import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Util
{
	private static Random random = new Random();
	public static Image panelImage = loadImage("/images/panel.png");

	/**
	 * Both ends are included.
	 */
	public static int randomInt(int min, int max)
	{
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Gives null when the image cannot be loaded.
	 */
	public static Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * A map file is text: a row of tiles a line, the tile numbers separated by commas. Gives
	 * map[row][col], or null when the file cannot be read.
	 */
	public static byte[][] loadMap(String path)
	{
		try
		{
			InputStream in = Util.class.getResourceAsStream(path);
			Vector rows = new Vector();
			ByteArrayOutputStream row = new ByteArrayOutputStream();
			int value = -1, c;
			do
			{
				c = in.read();
				if (c >= '0' && c <= '9')
				{
					value = (value < 0 ? 0 : value * 10) + c - '0';
					continue;
				}
				if (value >= 0) row.write(value);
				value = -1;
				if ((c == '\n' || c < 0) && row.size() > 0)
				{
					rows.addElement(row.toByteArray());
					row.reset();
				}
			} while (c >= 0);
			in.close();
			byte[][] map = new byte[rows.size()][];
			rows.copyInto(map);
			return map;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h)
	{
		Gfx.drawTransformed(g, img, x, y, sx, sy, w, h, 0);
	}

	public static boolean contains(int px, int py, int x, int y, int w, int h)
	{
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}
