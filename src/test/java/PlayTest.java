/*
 * Tests of driving, tiles, shooting, items, the camera, the HUD and the in-game menu, stepped by
 * hand through Host like FightTest. newGame starts level one from the skin choice, then openMap
 * stops enemy spawning, clears every tile to 0 and places the tank. drive holds a key for a number
 * of updates and then releases it, since the tank keeps moving or firing until the release reaches
 * player.stop. Tile values are written straight into the map's array to build each case.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PlayTest
{
	private Game game;
	private Player player;
	private byte[][] tiles;

	/**
	 * A new game from the skin choice, its map cleared to open cells and no enemy coming, the
	 * tank at column 3 of row 5 facing right.
	 */
	@Before
	public void newGame() throws Exception
	{
		game = Host.start();
		game.showScreen("主菜单");
		Host.press(Host.FIRE, Host.FIRE);
		openMap();
	}

	private void openMap() throws Exception
	{
		// ++spawnTimer would need about a million updates to pass 30, so no enemy comes during a
		// test.
		Host.set(game, "spawnTimer", new Integer(-1000000));
		tiles = (byte[][]) Host.get(Sprite.map, "tiles");
		for (int i = 0; i < tiles.length; i++) tiles[i] = new byte[tiles[i].length];
		player = game.player;
		player.x = 48;
		player.y = 96;
		player.direction = Sprite.FACE_RIGHT;
	}

	private void drive(int keyCode, int updates)
	{
		Host.press(keyCode);
		Host.step(updates);
		// The release goes through Board.translate and reaches player.stop only while playing.
		game.screen.keyReleased(keyCode);
	}

	@Test
	public void confirmingTheSkinStartsLevelOneWithThatSkin() throws Exception
	{
		game.showScreen("主菜单");
		Host.press(Host.FIRE, Host.RIGHT);
		int skin = Player.skinIndex;
		// A stale score shows that confirming the skin starts a new game, which sets score 0,
		// level 1 and 3 lives.
		game.score = 7;
		Host.press(Host.FIRE);
		assertTrue(game.playing);
		assertEquals(1, game.level);
		assertEquals(3, game.lives);
		assertEquals(0, game.score);
		assertEquals(skin, Player.skinIndex);
	}

	@Test
	public void theRankingsLeftSoftKeyStartsAGame() throws Exception
	{
		game.showScreen("排行榜");
		// The left soft key on the ranking starts a new game, so level drops back to 1.
		game.level = 4;
		Host.press(Host.LEFT_SOFT);
		assertTrue(game.playing);
		assertEquals(1, game.level);
	}

	@Test
	public void aNewTankStandsOnTheOpenCellThatWasChosen() throws Exception
	{
		// Only column 2 of row 7 is open, so reset puts the tank at 2 * 16 = 32 and 7 * 16 = 128.
		for (int i = 0; i < tiles.length; i++) for (int j = 0; j < tiles[i].length; j++) tiles[i][j] = 37;
		tiles[7][2] = 0;
		player.reset();
		assertEquals(32, player.x);
		assertEquals(128, player.y);
	}

	@Test
	public void theTankTurnsAndMovesWithArrowsAndNumberKeys() throws Exception
	{
		drive(Host.RIGHT, 3);
		assertEquals(Sprite.FACE_RIGHT, player.direction);
		assertTrue(player.x > 48);
		int x = player.x;
		// Once the key is released the tank stays put.
		Host.step(3);
		assertEquals(x, player.x);
		// 56, 52 and 50 are the key codes of '8', '4' and '2', which steer down, left and up.
		drive(56, 3);
		assertEquals(Sprite.FACE_DOWN, player.direction);
		assertTrue(player.y > 96);
		drive(52, 1);
		assertEquals(Sprite.FACE_LEFT, player.direction);
		drive(50, 1);
		assertEquals(Sprite.FACE_UP, player.direction);
	}

	@Test
	public void wallsAndTheMapsEdgeStopTheTank() throws Exception
	{
		// A wall in column 6 starts at x 96, so the 16-pixel tank stops flush against it at 80;
		// driving left from 16 stops at the map's edge, 0.
		tiles[5][6] = 37;
		drive(Host.RIGHT, 20);
		assertEquals(96 - 16, player.x);
		player.x = 16;
		drive(Host.LEFT, 20);
		assertEquals(0, player.x);
	}

	@Test
	public void waterSlowsTheTank() throws Exception
	{
		drive(Host.RIGHT, 6);
		int open = player.x - 48;
		// The whole of row 5 becomes water, so the same six updates cover less ground than on open
		// cells.
		for (int j = 0; j < tiles[5].length; j++) tiles[5][j] = 39;
		player.x = 48;
		drive(Host.RIGHT, 6);
		assertTrue(player.x - 48 < open);
	}

	@Test
	public void aWarpTileSpinsTheTankAndPutsItBackForAHeart() throws Exception
	{
		// After 6 updates the tank stands on the warp at x 96; it stays there through the next 30,
		// and after 60 it is back at savedX with one heart fewer, able to drive on.
		tiles[5][6] = 41;
		Host.press(Host.RIGHT);
		Host.step(6);
		assertEquals(96, player.x);
		int x = ((Integer) Host.get(player, "savedX")).intValue();
		Host.step(30);
		assertEquals(96, player.x);
		Host.step(30);
		assertEquals(x, player.x);
		assertEquals(4, player.health);
		Host.press(Host.RIGHT);
		Host.step(1);
		assertTrue(player.x > x);
	}

	@Test
	public void theCameraFollowsTheTankOverALargeMap() throws Exception
	{
		// With no enemies left to spawn, one update loads level two, whose map is larger than the
		// screen; openMap then clears its new tiles and places the tank again.
		Host.set(game, "enemiesToSpawn", new Integer(0));
		Host.step(1);
		assertEquals(2, game.level);
		assertTrue(GameMap.mapWidth > 240 && GameMap.mapHeight > 320);
		openMap();
		player.x = 200;
		player.y = 400;
		// The camera is updated on every update; after 12 of them the test expects cameraX 88 and
		// cameraY 232, give or take 1.
		Host.step(12);
		assertEquals(200 + 8 - 120, GameMap.cameraX, 1);
		assertEquals(400 - 8 - 160, GameMap.cameraY, 1);
		Host.render();
	}

	@Test
	public void theHudShowsLivesScoreAndHearts() throws Exception
	{
		// With 3 hearts, pixels along the life bar are checked: white text at 23 and 135, a red
		// heart at 42 and a dark empty one at 47.
		player.health = 3;
		Image shot = Host.render();
		int y = ((Integer) Host.get(Sprite.map, "lifeBarY")).intValue() + 6;
		assertEquals(0xffffff, Host.pixel(shot, 23, y));
		assertEquals(0xffffff, Host.pixel(shot, 135, y));
		assertEquals(0xff3030, Host.pixel(shot, 42, y));
		assertEquals(0x202020, Host.pixel(shot, 47, y));
	}

	@Test
	public void fireShootsWhileHeldAndABrickHitBreaksWithAnExplosion() throws Exception
	{
		// A brick two cells right of the tank's front, at column 8. Holding FIRE fires more than
		// once; one shell breaks the brick and leaves an explosion. After release, 20 updates let
		// the shells leave and the explosion end.
		tiles[5][8] = 25;
		Host.press(Host.FIRE);
		Host.step(1);
		assertEquals(1, game.bulletGroup.members.size());
		Host.step(8);
		assertEquals(0, tiles[5][8]);
		assertEquals(1, game.bulletManager.members.size());
		assertTrue(game.bulletGroup.members.size() > 1);
		game.screen.keyReleased(Host.FIRE);
		Host.step(20);
		assertEquals(0, game.bulletGroup.members.size());
		assertEquals(0, game.bulletManager.members.size());
	}

	@Test
	public void anItemBrickDropsAnItemAndOtherWallsStopTheBullet() throws Exception
	{
		// An item brick drops an Item at its own cell, x 128 and y 96; a wall (37) survives a
		// shell, which is gone after 8 updates, and its explosion is over 10 updates later.
		tiles[5][8] = 44;
		drive(Host.FIRE, 8);
		assertEquals(0, tiles[5][8]);
		assertEquals(1, game.itemManager.members.size());
		Item item = (Item) game.itemManager.members.elementAt(0);
		assertEquals(128, item.x);
		assertEquals(96, item.y);
		tiles[5][8] = 37;
		drive(Host.FIRE, 8);
		assertEquals(37, tiles[5][8]);
		assertEquals(0, game.bulletGroup.members.size());
		Host.step(10);
		assertEquals(0, game.bulletManager.members.size());
	}

	@Test
	public void drivingOverAnItemAppliesItsEffect() throws Exception
	{
		game.itemManager.addItem(200, 200, 2);
		// Four items, one of each type, overlap the tank and are picked up; the one at 200,200
		// stays. That gives a life (4), 500 points, the shield (state 2) and twin shots, so one
		// press of FIRE adds two shells.
		for (int type = 0; type < 4; type++) game.itemManager.addItem(player.x + 8, player.y, type);
		Host.step(12);
		assertEquals(1, game.itemManager.members.size());
		assertEquals(4, game.lives);
		assertEquals(500, game.score);
		assertEquals(2, player.state);
		drive(Host.FIRE, 1);
		assertEquals(2, game.bulletGroup.members.size());
	}

	@Test
	public void theLeftSoftKeyOpensTheGameMenu() throws Exception
	{
		// The left soft key opens the game menu (screen 5) and stops play; FIRE on its first entry
		// resumes with the tank where it was. A tap on the left button reopens it, its second
		// entry shows help, the right soft key returns to the game menu, and its next entry leads
		// to the main menu with play stopped.
		Host.press(Host.LEFT_SOFT);
		assertFalse(game.playing);
		assertEquals(5, Host.screen());
		Host.render();
		Host.press(Host.FIRE);
		assertTrue(game.playing);
		assertEquals(48, player.x);
		game.screen.pointerPressed(5, 315);
		Host.press(Host.DOWN, Host.FIRE);
		assertEquals(4, Host.screen());
		Host.press(Host.RIGHT_SOFT);
		assertEquals(5, Host.screen());
		Host.press(Host.DOWN, Host.FIRE);
		assertEquals(2, Host.screen());
		assertFalse(game.playing);
	}
}
