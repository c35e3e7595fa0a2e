/*
 * Tests of the menus driven by key codes and taps on the canvas, each starting on the main menu
 * (screen 2) through MainMenu.handleCommand. They read the menu's private fields by reflection and
 * check pixel colours in a 240x320 image painted by Game.paint. The other screen numbers checked
 * are 4 (help), 6 (ranking) and 8 (skin choice).
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	private Game game;

	@Before
	public void start() throws Exception
	{
		game = Host.start();
		Host.menu().handleCommand("主菜单");
	}

	private int selected() throws Exception
	{
		return ((Integer) Host.get(Host.menu(), "selectedIndex")).intValue();
	}

	@Test
	public void opensOnTheMainMenuWithSplashCursorAndSoftButton() throws Exception
	{
		assertFalse(game.playing);
		assertEquals(2, Host.screen());
		Image shot = Host.render();
		assertEquals(0x102040, Host.pixel(shot, 10, 10));
		assertEquals(0xd08020, Host.pixel(shot, 200, 190));
		assertEquals(0x40c040, Host.pixel(shot, 145, 185));
		assertEquals(0x909090, Host.pixel(shot, 5, 315));
	}

	@Test
	public void upAndDownMoveTheCursorAndWrap() throws Exception
	{
		// Up from the first of four entries wraps to index 3, down wraps back to 0, and two more
		// downs reach 2.
		Host.press(Host.UP);
		assertEquals(3, selected());
		Host.press(Host.DOWN);
		assertEquals(0, selected());
		Host.press(Host.DOWN, Host.DOWN);
		assertEquals(2, selected());
	}

	@Test
	public void firstEntryChoosesTheSkin() throws Exception
	{
		Host.press(Host.FIRE);
		assertEquals(8, Host.screen());
		// skinIndex is static, so it is reset to 0 first; left wraps it to 3, then two rights give
		// 1, each with its own colour at the screen's centre.
		Player.skinIndex = 0;
		Host.press(Host.LEFT);
		assertEquals(3, Player.skinIndex);
		assertEquals(0xe04040, Host.pixel(Host.render(), 120, 160));
		Host.press(Host.RIGHT, Host.RIGHT);
		assertEquals(1, Player.skinIndex);
		assertEquals(0x4060e0, Host.pixel(Host.render(), 120, 160));
		Host.press(Host.RIGHT_SOFT);
		assertEquals(2, Host.screen());
	}

	@Test
	public void secondEntryShowsTheHelpTextAndScrolls() throws Exception
	{
		Host.press(Host.DOWN, Host.FIRE);
		assertEquals(4, Host.screen());
		TextPanel panel = (TextPanel) Host.get(Host.menu(), "panel");
		// Down, down, up leaves the text scrolled by one line.
		Host.press(Host.DOWN, Host.DOWN, Host.UP);
		assertEquals(1, Host.get(panel, "top"));
		Host.render();
		Host.press(Host.RIGHT_SOFT);
		assertEquals(2, Host.screen());
	}

	@Test
	public void helpLinesWithACaretAreCentred() throws Exception
	{
		TextPanel panel = new TextPanel(Host.menu());
		for (int centred = 0; centred < 2; centred++)
		{
			panel.setLines(new String[] {centred == 1 ? "^WWWW" : "WWWW"});
			Image shot = Image.createImage(240, 320);
			Graphics g = shot.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			panel.render(g);
			// Columns are scanned from right to left, so left ends as the smallest x holding a
			// white pixel in the first text rows: near 10 for a plain line, nearer the centre for
			// a centred one.
			int left = 240;
			for (int x = 239; x >= 0; x--)
				for (int y = 10; y < 30; y++)
					if (Host.pixel(shot, x, y) == 0xffffff) left = x;
			assertTrue("left edge " + left, centred == 1 ? left > 90 && left < 120 : left >= 10 && left < 14);
		}
	}

	@Test
	public void thirdEntryShowsSevenZeroRanksOnAFirstRun() throws Exception
	{
		Host.press(Host.DOWN, Host.DOWN, Host.FIRE);
		assertEquals(6, Host.screen());
		int[] scores = (int[]) Host.get(game.getRanking(), "scores");
		// The store is in memory and this class has its own JVM, so no score exists yet and all
		// seven ranks are 0.
		assertArrayEquals(new int[7], scores);
		Image shot = Host.render();
		assertEquals(0xff0000, Host.pixel(shot, 0, 100));
		Host.press(Host.RIGHT_SOFT);
		assertEquals(2, Host.screen());
	}

	@Test
	public void tapsOnTheSoftButtonsActAsTheSoftKeys() throws Exception
	{
		// A tap on the left button acts as the left soft key and opens the skin choice; a tap in
		// the middle does nothing; one on the right goes back.
		game.screen.pointerPressed(5, 315);
		assertEquals(8, Host.screen());
		game.screen.pointerPressed(120, 315);
		assertEquals(8, Host.screen());
		game.screen.pointerPressed(235, 315);
		assertEquals(2, Host.screen());
	}
}
