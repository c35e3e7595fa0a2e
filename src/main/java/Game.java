import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It holds the state of a game and owns the full-screen canvas, its loop and its
 * keys: while a menu shows, keys go to the menu, while a game runs, to the player.
 */
public class Game extends MIDlet
{
	public int level, lives, score;
	public Player player;
	public ItemManager itemManager = new ItemManager();
	public BulletManager bulletManager = new BulletManager();
	public Group enemyGroup = new Group();
	public Group bulletGroup = new Group();
	boolean playing;
	private int enemiesToSpawn, spawnTimer;
	private GameMap map;
	private MainMenu menu;
	private HighScoreScreen ranking;
	Board screen;
	private Thread loop;

	protected void startApp()
	{
		if (screen == null)
		{
			Sprite.game = this;
			map = new GameMap(this);
			menu = new MainMenu(this);
			ranking = new HighScoreScreen(this);
			player = new Player(this);
			screen = new Board();
			Display.getDisplay(this).setCurrent(screen);
		}
		loop = new Thread(screen);
		loop.start();
	}

	protected void pauseApp()
	{
		loop = null;
	}

	protected void destroyApp(boolean unconditional)
	{
		loop = null;
	}

	public static void keyFeedback()
	{
		Display.getDisplay(Sprite.game).vibrate(30);
	}

	public HighScoreScreen getRanking()
	{
		return ranking;
	}

	/**
	 * Shows a menu screen by the name MainMenu.handleCommand knows it by.
	 */
	public void showScreen(String name)
	{
		playing = false;
		menu.handleCommand(name);
	}

	public void onCommand(String command)
	{
		if (command.equals("新游戏"))
		{
			level = 1;
			lives = 3;
			score = 0;
			player = new Player(this);
			startLevel();
		}
		else if (command.equals("继续游戏"))
		{
			playing = true;
		}
		else if (command.equals("退出游戏"))
		{
			destroyApp(true);
			notifyDestroyed();
		}
	}

	/**
	 * The player has no hearts left: one life is lost.
	 */
	public void gameOver()
	{
		if (--lives > 0) player.respawn();
		else endGame();
	}

	private void endGame()
	{
		map.releaseImages();
		showScreen("主菜单");
		if (ranking.isHighScore(score)) ranking.askName(score);
	}

	private void startLevel()
	{
		map.loadLevel();
		player.reset();
		enemyGroup.members.removeAllElements();
		bulletGroup.members.removeAllElements();
		itemManager.members.removeAllElements();
		bulletManager.members.removeAllElements();
		enemiesToSpawn = 3 + level;
		spawnTimer = 0;
		playing = true;
	}

	void update()
	{
		player.update();
		enemyGroup.update();
		bulletGroup.update();
		itemManager.update();
		bulletManager.update();
		map.animateTiles();
		map.updateCamera(player, false);
		if (!playing) return;
		// A few enemies at a time, until the level's number has come; then the level is clear.
		if (enemiesToSpawn > 0 && enemyGroup.members.size() < 3 && ++spawnTimer > 30)
		{
			spawnTimer = 0;
			enemyGroup.add(new Enemy(map.getSpawnPoint(--enemiesToSpawn)));
		}
		else if (enemiesToSpawn == 0 && enemyGroup.members.isEmpty())
		{
			if (++level > 10) endGame();
			else startLevel();
		}
	}

	void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (!playing)
		{
			menu.render(g);
			return;
		}
		map.paintBackground(g);
		map.paintMap(g);
		itemManager.render(g);
		enemyGroup.render(g);
		player.render(g);
		bulletGroup.render(g);
		bulletManager.render(g);
		map.paintForeground(g);
		map.paintHud(g);
	}

	/**
	 * Codes as the menus and the player read them: a game action, else the key code; the soft
	 * keys are 1000 (left) and 1001 (right).
	 */
	void keyPressed(int code)
	{
		if (!playing) menu.handleKey(code);
		else if (code == 1000) showScreen("游戏菜单");
		else player.handleKey(code);
	}

	class Board extends Canvas implements Runnable
	{
		Board()
		{
			setFullScreenMode(true);
		}

		public void run()
		{
			while (loop == Thread.currentThread())
			{
				if (playing) update();
				repaint();
				serviceRepaints();
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}

		protected void paint(Graphics g)
		{
			Game.this.paint(g);
		}

		private int translate(int keyCode)
		{
			if (keyCode == -6) return 1000;
			if (keyCode == -7) return 1001;
			int action = getGameAction(keyCode);
			return action != 0 ? action : keyCode;
		}

		protected void keyPressed(int keyCode)
		{
			Game.this.keyPressed(translate(keyCode));
		}

		protected void keyReleased(int keyCode)
		{
			if (playing) player.stop(translate(keyCode));
		}

		protected void pointerPressed(int x, int y)
		{
			if (MainMenu.isLeftButtonHit(x, y)) Game.this.keyPressed(1000);
			else if (MainMenu.isRightButtonHit(x, y)) Game.this.keyPressed(1001);
		}
	}
}
