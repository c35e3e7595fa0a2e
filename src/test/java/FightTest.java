/*
 * Tests of combat, enemy spawning, lives, level changes and the high-score ranking, run through
 * Host in a headless host whose loop is stopped, so each test advances the game only by Host.step,
 * which calls Game.update directly. newGame returns to the main menu, starts a fresh game with two
 * FIRE presses, clears every tile and places the unshielded tank. The helpers place an enemy, or
 * an enemy shell that one update brings onto the tank, and a test then reads private state through
 * Host.get. Sprite.game is static and Host.start launches the host once, so all tests share one
 * Game and one ranking store.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class FightTest
{
	private Game game;
	private Player player;

	/**
	 * A new game on an open map, the tank at column 3 of row 5, out of its first shield.
	 */
	@Before
	public void newGame() throws Exception
	{
		game = Host.start();
		game.showScreen("主菜单");
		// The first FIRE opens the skin choice (screen 8 in MenuTest), the second confirms it and
		// starts level one.
		Host.press(Host.FIRE, Host.FIRE);
		byte[][] tiles = (byte[][]) Host.get(Sprite.map, "tiles");
		// Each row is swapped for a new array of the same length, so every cell becomes 0, the
		// open cell the tests drive and shoot over, while the map keeps the same outer array.
		for (int i = 0; i < tiles.length; i++) tiles[i] = new byte[tiles[i].length];
		player = game.player;
		player.x = 48;
		player.y = 96;
		player.direction = Sprite.FACE_RIGHT;
		// State 2 is what activateShield and a respawn leave, as the tests below check; state 1
		// lets a shell take a heart.
		player.state = 1;
	}

	private Enemy enemy(int x, int y, int direction)
	{
		// The constructor reads only the two entries of the spawn array and faces the tank down,
		// so the direction is set afterwards.
		Enemy e = new Enemy(new int[] {x, y});
		e.direction = direction;
		game.enemyGroup.add(e);
		return e;
	}

	/**
	 * Builds a shell like the one Enemy.update fires (state 6, 8x8, from an enemy) and starts it
	 * 12 pixels right of the tank and 4 above. After one update moving it 6 pixels left, it spans
	 * x+6 to x+14 and y-4 to y+4, which reaches into the tank's 16-pixel square.
	 */
	private void enemyShellHitsThePlayer()
	{
		Bullet b = new Bullet();
		b.fromEnemy = true;
		b.state = 6;
		b.direction = Sprite.FACE_LEFT;
		b.width = 8;
		b.height = 8;
		b.x = player.x + 12;
		b.y = player.y - 4;
		game.bulletGroup.add(b);
		Host.step(1);
	}

	/**
	 * With one life and one heart left and no shield, the hit makes gameOver drop lives to 0 and
	 * call endGame, which shows the main menu and asks for a name only if the score ranks.
	 */
	private void endTheGame(int score)
	{
		game.score = score;
		game.lives = 1;
		player.health = 1;
		player.state = 1;
		enemyShellHitsThePlayer();
	}

	@Test
	public void enemiesComeAtTheSpawnTilesMoveTurnAndShoot() throws Exception
	{
		// startLevel sets spawnTimer to 0 and the spawn test is ++spawnTimer > 30, so the 31st
		// update is the first that adds an enemy.
		Host.step(31);
		assertEquals(1, game.enemyGroup.members.size());
		Enemy e = (Enemy) game.enemyGroup.members.elementAt(0);
		int[] spawn = null;
		Vector points = (Vector) Host.get(Sprite.map, "spawnPoints");
		for (int i = 0; i < points.size(); i++)
			if (((int[]) points.elementAt(i))[0] == e.x) spawn = (int[]) points.elementAt(i);
		assertEquals(spawn[1], e.y);
		// At x 0 facing left the map's edge blocks the enemy, so it turns; the huge negative timer
		// keeps any second enemy from spawning.
		e.x = 0;
		e.direction = Sprite.FACE_LEFT;
		Host.set(game, "spawnTimer", new Integer(-1000000));
		Host.step(20);
		assertTrue(e.x > 0 || e.y != spawn[1]);
		game.bulletGroup.members.removeAllElements();
		// The enemy fires only once its reload has counted down to 0, so it is put 80 pixels below
		// the tank facing up before each update, for up to ten tries.
		for (int i = 0; i < 10 && game.bulletGroup.members.isEmpty(); i++)
		{
			e.x = player.x;
			e.y = player.y + 80;
			e.direction = Sprite.FACE_UP;
			Host.step(1);
		}
		assertTrue(((Bullet) game.bulletGroup.members.elementAt(0)).fromEnemy);
		Host.render();
	}

	@Test
	public void aPlayerShellDestroysAnEnemyAndTheScoreRises() throws Exception
	{
		// The enemy sits 48 pixels right of the tank on its row, in the path of a shell fired to
		// the right.
		Enemy e = enemy(96, 96, Sprite.FACE_RIGHT);
		Host.press(Host.FIRE);
		Host.step(8);
		assertFalse(e.active);
		// The shell marks the enemy inactive during bulletGroup.update; a later enemyGroup.update
		// drops it from the group.
		assertTrue(game.enemyGroup.members.isEmpty());
		assertEquals(100, game.score);
		// The one member is the explosion that the hit adds through addExplosion.
		assertEquals(1, game.bulletManager.members.size());
	}

	@Test
	public void enemyShellsTakeHeartsButNotThroughTheShield() throws Exception
	{
		enemyShellHitsThePlayer();
		// A fresh tank has 5 hearts, so one hit leaves 4.
		assertEquals(4, player.health);
		// The shell marks itself inactive on the hit, and Group.update drops it in that same
		// update.
		assertTrue(game.bulletGroup.members.isEmpty());
		player.activateShield();
		enemyShellHitsThePlayer();
		assertEquals(4, player.health);
	}

	@Test
	public void withNoHeartsLeftALifeIsLostAndTheTankComesBackShielded() throws Exception
	{
		// One heart left: the hit ends this life, lives go from 3 to 2, and respawn restores 5
		// hearts with the shield (state 2) while play goes on.
		player.health = 1;
		enemyShellHitsThePlayer();
		assertEquals(2, game.lives);
		assertEquals(5, player.health);
		assertEquals(2, player.state);
		assertTrue(game.playing);
		// Now the last life is lost: endGame calls showScreen, which sets playing to false, and
		// screen 2 is the main menu.
		endTheGame(0);
		assertFalse(game.playing);
		assertEquals(2, Host.screen());
	}

	@Test
	public void destroyingAllOfALevelsEnemiesLoadsTheNextLevel() throws Exception
	{
		int spawned = 0;
		// Each update marks every enemy present inactive and counts it; the next update's
		// Group.update drops it before the loop looks again, so each enemy is counted once. Hearts
		// are reset so a stray shell cannot end the game. Level one spawns 3 + 1 enemies.
		while (game.level == 1)
		{
			Host.step(1);
			for (int i = 0; i < game.enemyGroup.members.size(); i++, spawned++)
				((Sprite) game.enemyGroup.members.elementAt(i)).active = false;
			player.health = 5;
		}
		assertEquals(4, spawned);
		assertEquals(30 * 16, GameMap.mapWidth);
		// Forcing enemiesToSpawn to 0 with the group empty makes the next update call startLevel
		// for the next level; after level 10, ++level gives 11 and endGame stops play.
		for (int level = 2; level <= 10; level++)
		{
			assertTrue(GameMap.mapWidth >= 240 && GameMap.mapHeight >= 320);
			Host.set(game, "enemiesToSpawn", new Integer(0));
			game.enemyGroup.members.removeAllElements();
			Host.step(1);
			if (level == 5) assertEquals(15 * 16, GameMap.mapWidth);
		}
		assertFalse(game.playing);
	}

	@Test
	public void aHighScoreAsksForANameAndTheRankingKeepsIt() throws Exception
	{
		HighScoreScreen ranking = game.getRanking();
		endTheGame(300);
		// Host.shown waits because the name box reaches the display through the host's event
		// thread.
		TextBox box = (TextBox) Host.shown(TextBox.class);
		Command ok = new Command("OK", Command.OK, 1);
		// A name of blanks is refused with an ERROR alert; a ten-letter name is then kept as its
		// first eight letters.
		box.setString("  ");
		ranking.commandAction(ok, box);
		Alert error = (Alert) Host.shown(Alert.class);
		assertEquals(AlertType.ERROR, error.getType());
		box.setString("ABCDEFGHIJ");
		ranking.commandAction(ok, box);
		Display display = Display.getDisplay(game);
		// The error alert stays current for a while, so the test waits for the next screen, the
		// INFO alert, over the ranking (screen 6).
		for (int i = 0; i < 100 && display.getCurrent() == error; i++) Thread.sleep(20);
		assertEquals(AlertType.INFO, ((Alert) display.getCurrent()).getType());
		assertEquals(6, Host.screen());
		assertEquals("ABCDEFGH", ((String[]) Host.get(ranking, "names"))[0]);
		// A new HighScoreScreen reads the store again, showing that the name and score were saved,
		// not only held in memory.
		HighScoreScreen reloaded = new HighScoreScreen(game);
		assertEquals("ABCDEFGH", ((String[]) Host.get(reloaded, "names"))[0]);
		assertEquals(300, ((int[]) Host.get(reloaded, "scores"))[0]);
	}

	@Test
	public void cancellingTheNameGoesToTheMainMenuAndSavesNothing() throws Exception
	{
		HighScoreScreen ranking = game.getRanking();
		int[] before = (int[]) ((int[]) Host.get(ranking, "scores")).clone();
		// One point above the seventh score is enough to rank, so the name box appears.
		endTheGame(before[6] + 1);
		TextBox box = (TextBox) Host.shown(TextBox.class);
		box.setString("NOBODY");
		ranking.commandAction(new Command("Cancel", Command.CANCEL, 1), box);
		assertEquals(2, Host.screen());
		assertArrayEquals(before, (int[]) Host.get(new HighScoreScreen(game), "scores"));
	}

	@Test
	public void theRankingKeepsSevenScoresInOrderAndATieDoesNotEnter() throws Exception
	{
		// Seven scores cycling 1000, 1010, 1020 fill the table as 1020, 1020, 1010, 1010, 1000,
		// 1000, 1000. The new 1010 goes after the equal ones, at index 4, and the last 1000 drops
		// out. 1000 then only ties the lowest rank, which is not enough; 1001 is.
		HighScoreScreen ranking = new HighScoreScreen(game);
		for (int i = 0; i < 7; i++) ranking.addScore("P" + i, 1000 + 10 * (i % 3));
		ranking.addScore("NEW", 1010);
		assertArrayEquals(new int[] {1020, 1020, 1010, 1010, 1010, 1000, 1000}, (int[]) Host.get(ranking, "scores"));
		assertEquals("NEW", ((String[]) Host.get(ranking, "names"))[4]);
		assertFalse(ranking.isHighScore(1000));
		assertTrue(ranking.isHighScore(1001));
	}
}
