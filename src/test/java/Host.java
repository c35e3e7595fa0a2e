import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in its host with no window, as the host starts it, and stops its loop so
 * that a test steps it. Each test class runs in a JVM of its own (see pom.xml).
 */
public class Host
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static Game start() throws Exception
	{
		if (Sprite.game == null)
		{
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Game"});
			Sprite.game.pauseApp();
			Thread.sleep(200);
		}
		return Sprite.game;
	}

	static void press(int... keyCodes)
	{
		for (int i = 0; i < keyCodes.length; i++) Sprite.game.screen.keyPressed(keyCodes[i]);
	}

	static void step(int updates)
	{
		for (int i = 0; i < updates; i++) Sprite.game.update();
	}

	static Image render()
	{
		Image shot = Image.createImage(240, 320);
		Sprite.game.paint(shot.getGraphics());
		return shot;
	}

	static int pixel(Image shot, int x, int y)
	{
		int[] rgb = new int[1];
		shot.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/**
	 * What the display shows once it shows a screen of that kind (a change of screen reaches the
	 * host's event thread first), or after two seconds what it shows then.
	 */
	static Object shown(Class kind) throws Exception
	{
		Display display = Display.getDisplay(Sprite.game);
		for (int i = 0; i < 100 && !kind.isInstance(display.getCurrent()); i++) Thread.sleep(20);
		return display.getCurrent();
	}

	static Object get(Object o, String name) throws Exception
	{
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception
	{
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception
	{
		for (Class c = o.getClass(); ; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	static MainMenu menu() throws Exception
	{
		return (MainMenu) get(Sprite.game, "menu");
	}

	static int screen() throws Exception
	{
		return ((Integer) get(menu(), "screen")).intValue();
	}
}
