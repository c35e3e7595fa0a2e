/*
 * Holds a level as two grids of 16-pixel tiles, a background grid and a grid of solid, animated
 * and overlay tiles, and draws and tests them against a camera on a 240 by 320 screen. loadLevel
 * fills both grids and the spawn list from level files, and painting, moving and spawning all read
 * what it built. paintMap draws the background in place of empty and overlay cells, and
 * paintForeground later draws only those overlay tiles. tryMove checks a sprite's next step
 * through checkColumn or checkRow, which also let bullets break tiles and let the player slow down
 * or warp. The static camera and map size are read by Sprite to turn world positions into screen
 * positions.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMap 
{
	/**
	 * Each entry is {x, y} of a spawning tile, with y at the tile's bottom edge, because sprites
	 * keep y at their feet.
	 */
	private Vector spawnPoints;
	
	/**
	 * Top-left corner of the view in world pixels; updateCamera writes it, and the paint methods
	 * and Sprite read it.
	 */
	public static int cameraX = 0, cameraY = 0;

	private Image tileImage;
	private Image lifeBarImage;
	private Image lifeImage;
	/**
	 * Static because the static drawNumber draws with it.
	 */
	private static Image numberImage;
	private Game game;
	private byte[][] backgroundTiles;
	/**
	 * Both grids are indexed [row][col]; a value n names the (n-1)th 16x16 cell of map.png,
	 * counted row by row. In tiles, 0 or less means empty.
	 */
	private byte[][] tiles;
	/**
	 * Pixel size of the tiles grid, set by loadLevel.
	 */
	public static int mapWidth, mapHeight;
	
	private static int lifeBarY = 0;
	
	public GameMap(Game midlet)
	{
		game = midlet;
		// Hands this map to every sprite for its screen and camera helpers; a newer GameMap
		// replaces it.
		Sprite.map = this;
	}
	
	/**
	 * 随机把一个人放置到地图上
	 */
	public void placeRandomly(Player p)
	{
		// The loop only ends on a tile of 0, so the map needs at least one.
		int row = Util.randomInt(0, tiles.length - 1);
		int col = Util.randomInt(0, tiles[0].length - 1);
		while (tileAt(row, col) != 0)
		{
			row = Util.randomInt(0, tiles.length - 1);
			col = Util.randomInt(0, tiles[0].length - 1);
		}
		// y is one tile below the row's top, putting the player's feet on the tile's bottom edge.
		p.x = col * 16;
		p.y = row * 16 + 16;
	}
	
	/**
	 * 更换所有地砖的动画
	 */
	public void animateTiles()
	{
		int cx = cameraX, cy = cameraY;
		// Covers one extra tile past the screen for partly visible tiles: with cameraX 20, columns
		// 1 to 17 are visited.
		int tlx = cx / 16, tbx = tlx + 240 / 16 + 1;
		int tly = cy / 16, tby = tly + 320 / 16 + 1;
		for (int i = tly; i <= tby; i++)
		{
			if (i < 0 || i >= tiles.length)
				continue;
			for (int j = tlx; j <= tbx; j++)
			{
				if (j < 0 || j >= tiles[0].length)
					continue;
				// Three cycles, 23→24→33→34→23, 41→42→43→41 and 44→45→46→44; only tiles in view
				// advance, so off-screen tiles keep their frame.
				switch (tiles[i][j])
				{
					case 23:
						tiles[i][j] = 24;
						break;
					case 24:
						tiles[i][j] = 33;
						break;
					case 33:
						tiles[i][j] = 34;
						break;
					case 34:
						tiles[i][j] = 23;
						break;
					case 41:
						tiles[i][j] = 42;
						break;
					case 42:
						tiles[i][j] = 43;
						break;
					case 43:
						tiles[i][j] = 41;
						break;
					case 44:
						tiles[i][j] = 45;
						break;
					case 45:
						tiles[i][j] = 46;
						break;
					case 46:
						tiles[i][j] = 44;
						break;
				}
			}
		}
	}
	
	/**
	 * 释放地图相关图片资源
	 */
	public void releaseImages()
	{
		tileImage = null;
		// numberImage is static, so this clears it for every GameMap; loadImages fetches all four
		// again on the next paintMap.
		numberImage = null;
		lifeImage = null;
		lifeBarImage = null;
	}
	
	/**
	 * Each image is retried until Util.loadImage returns non-null; images already held are
	 * skipped, so calling this every frame costs only four checks.
	 */
	private void loadImages()
	{
		while (tileImage == null) tileImage = Util.loadImage("/images/map.png");
		while (numberImage == null) numberImage = Util.loadImage("/images/number.png");
		while (lifeBarImage == null) lifeBarImage = Util.loadImage("/images/lifeBar.png");
		while (lifeImage == null) lifeImage = Util.loadImage("/images/life.png");
	}
	
	/**
	 * 载入当前关卡
	 */
	public void loadLevel()
	{
		loadImages();
		backgroundTiles = tiles = null;
		// Levels repeat in groups of five: level 7 reads "/level21" and "/level22", level 10 reads
		// "/level51" and "/level52".
		int l = game.level % 5;
		if (l == 0) l = 5;
		String file = "/level" + l + "1";
		backgroundTiles = Util.loadMap(file);
		l = game.level % 5;
		if (l == 0) l = 5;
		file = "/level" + l + "2";
		tiles = Util.loadMap(file);
		// Width comes from row 0, so the grid is taken as non-empty and rectangular.
		mapWidth = tiles[0].length * 16;
		mapHeight = tiles.length * 16;
		
		// Must follow the tile load, since the spawn scan reads the new tiles.
		spawnPoints = buildSpawnPoints();
	}

	private Vector buildSpawnPoints()
	{
		Vector v = new Vector();
		for (int i = 0; i < backgroundTiles.length; i++)
		{
			for (int j = 0; j < backgroundTiles[0].length; j++)
			{
				byte tile = tileAt(i, j);
				// Any frame of the 23-24-33-34 cycle counts. The loops run over backgroundTiles'
				// size but read tiles through tileAt, which gives 0 for cells outside tiles.
				if (tile == 23 || tile == 24 || tile == 33 || tile == 34)
				{
					v.addElement(new int[]{j * 16, i * 16 + 16});
				}
			}
		}
		return v;
	}
	
	public int[] getSpawnPoint(int id)
	{
		// An id outside 0..size-1 picks a random spawn point instead.
		if (id > spawnPoints.size() - 1 || id < 0)
		{
			id = Util.randomInt(0, spawnPoints.size() - 1);
			return (int[]) spawnPoints.elementAt(id);
		}
		else 
		{
			return (int[]) spawnPoints.elementAt(id);
		}
	}
	
	/**
	 * 移动摄象机
	 */
	public void updateCamera(Sprite center, boolean reset)
	{
		int x = 0;
		int y = 0;
		// The camera follows only on an axis where the map is larger than the screen; otherwise
		// that axis stays 0. x is clamped to 0..mapWidth-240: a 16-wide sprite at x 300 gives
		// 300+8-120 = 188.
		if (240 < mapWidth)
		{
			x = center.x + center.width / 2 - 120;
			if (x < 0) x = 0;
			else if (x > tiles[0].length * 16 - 240) x = tiles[0].length * 16 - 240;
		}
		if (320 < mapHeight)
		{
			y = center.y - center.height / 2 - 160;
			if (y < 0) y = 0;
			else if (y > tiles.length * 16 - 320) y = tiles.length * 16 - 320;
		}
		// reset jumps straight to the target; otherwise the camera moves halfway each call, e.g.
		// from 0 toward 100: 50, 75, 87.
		if (reset)
		{
			cameraX = x;
			cameraY = y;
		}
		else
		{
			cameraX = (cameraX + x) / 2;
			cameraY = (cameraY + y) / 2;
		}
	}
	
	public int toScreenX(int value)
	{
		return value - cameraX;
	}
	
	public int toScreenY(int value)
	{
		return value - cameraY;
	}
	
	/**
	 * 绘制ui信息
	 */
	public void paintHud(Graphics g)
	{
		// On tall maps the bar sits at the top when the player's top is below screen y 160,
		// otherwise at y 304; on shorter maps it keeps its last static value.
		if (320 < mapHeight)
		{
			if (game.player.getScreenY() > 160) lifeBarY = 0;
			else lifeBarY = 304;
		}
		g.drawImage(lifeBarImage, 0, lifeBarY, 0);
		// Lives as one digit at x 22, score as six zero-padded digits at x 134.
		drawNumber(g, game.lives, 1, 6 + 16, lifeBarY + 4);
		drawNumber(g, game.score, 6, 134, lifeBarY + 4);
		if (game.player.health > 0)
		{
			for (int i = 0; i < game.player.health; i++)
			{
				// One life icon per health point, 5 pixels apart from x 31.
				g.drawImage(lifeImage, 31 + 5 * i, lifeBarY + 4 + 1, 0);
			}
		}
	}
	
	/**
	 * 绘制地图
	 */
	public void paintMap(Graphics g)
	{
		loadImages();
		
		int cx = cameraX, cy = cameraY;
		int tlx = cx / 16, tbx = tlx + 240 / 16 + 1;
		int tly = cy / 16, tby = tly + 320 / 16 + 1;
		
		// Tiles per row of the sheet, used to turn a tile value into sheet coordinates.
		int cols = tileImage.getWidth() / 16;
		for (int i = tly; i <= tby; i++)
		{
			if (i < 0 || i >= tiles.length)
				continue;
			int y = i * 16 - cy;
			for (int j = tlx; j <= tbx; j++)
			{
				if (j < 0 || j >= tiles[0].length)
					continue;
				int x = j * 16 - cx;
				
				byte tile = tiles[i][j];
				// Empty and overlay cells show the background tile here; overlay tiles are drawn
				// later by paintForeground.
				if (tile <= 0) 
				{
					tile = backgroundTiles[i][j];
				}
				else if (isForegroundTile(tile))
				{
					tile = backgroundTiles[i][j];
				}

				if (x <= -16 || x >= 240 || 
					y <= -16 || y >= 320)
					continue;
				// With 10 sheet columns, tile 23 is cut from (22%10*16, 22/10*16) = (32, 32).
				int ox = (tile - 1) % cols * 16;
				int oy = (tile - 1) / cols * 16;
				Util.drawRegion(g, tileImage, x, y, ox, oy, 16, 16);
			}
		}
	}
	
	/**
	 * 为人物设置移动属性
	 */
	public boolean tryMove(Sprite s, int amount)
	{
		// x is the left edge and y the bottom edge; bounds are inset by 2 pixels so edges that
		// merely touch a neighbouring row or column don't count. true lets the caller move; false
		// means blocked, with s already snapped against the obstacle.
		int ty = (s.y - s.height + 2) / 16, 
			by = (s.y - 2) / 16;
		int lx = (s.x + 2) / 16,
			rx = (s.x + s.width - 2) / 16;
		
		switch (s.direction)
		{
			case Sprite.FACE_LEFT:
				if (s.x - amount <= 0) 
				{
					// Sprites other than Player and Enemy get true at the map edge and may leave
					// it; Player and Enemy are clamped to the edge.
					if (!(s instanceof Player) && !(s instanceof Enemy)) 
						return true;
					else
					{
						s.x = 0;
						return false;
					}
				}
				else
				{
					int tx = (s.x - amount) / 16;
					if (!checkColumn(s, tx, ty, by))
					{
						// Snaps the left edge to the blocking column's right side: x 35, amount 4
						// gives column 1 and x 32.
						s.x = tx * 16 + 16;
						return false;
					}
				}
				break;
			case Sprite.FACE_RIGHT:
				if (s.x + s.width + amount >= tiles[0].length * 16)
				{
					if (!(s instanceof Player) && !(s instanceof Enemy)) 
						return true;
					else
					{
						s.x = tiles[0].length * 16 - s.width;
						return false;
					}
				}
				else
				{
					int tx = (s.x + s.width + amount) / 16;
					if (!checkColumn(s, tx, ty, by))
					{
						// x 10, width 16, amount 8 reaches pixel 34, column 2, so x becomes 32-16
						// = 16.
						s.x = tx * 16 - s.width;
						return false;
					}
				}
				break;
			case Sprite.FACE_UP:
				if (s.y - s.height - amount <= 0)
				{
					if (!(s instanceof Player) && !(s instanceof Enemy)) 
						return true;
					else
					{
						s.y = s.height;
						return false;
					}
				}
				else
				{
					int ty2 = (s.y - s.height - amount) / 16;
					if (!checkRow(s, ty2, lx, rx))
					{
						// Puts the sprite's top just below the blocking row.
						s.y = ty2 * 16 + s.height + 16;
						return false;
					}
				}
				break;
			case Sprite.FACE_DOWN:
				if (s.y + amount >= tiles.length * 16)
				{
					if (!(s instanceof Player) && !(s instanceof Enemy)) 
						return true;
					else
					{
						s.y = tiles.length * 16;
						return false;
					}
				}
				else
				{
					int ty2 = (s.y + amount) / 16;
					if (!checkRow(s, ty2, lx, rx))
					{
						// Puts the feet on the top edge of the blocking row.
						s.y = ty2 * 16;
						return false;
					}
				}
				break;
		}
		return true;
	}

	private byte tileAt(int row, int col)
	{
		// Any index outside the grid reads as 0, an empty, passable tile.
		try { return tiles[row][col]; }
		catch (Exception e) { return 0; }
	}
	
	private void interactWithTile(int row, int col, Bullet with)
	{
		byte tile = tileAt(row, col);
		switch (tile)
		{
			// Breakable tiles: they are cleared, stop the bullet, and tiles 44-46 also drop an
			// item of random type 0-3 at the tile.
			case 25:
			case 26:
			case 35:
			case 36:
			case 44:
			case 45:
			case 46:
				clearTile(row, col);
				with.active = false;
				if (tile >= 44 && tile <= 46)
				{
					int itemType = Util.randomInt(0, 3);
					game.itemManager.addItem(col * 16, row * 16 + 16, itemType);
				}
				break;
			default:
				// Any other blocking tile stops the bullet and removes it from the bullet manager.
				if (isBlockingTile(row, col)) 
				{
					with.active = false;
					game.bulletManager.removeBullet(with);
				}
		}
	}

	private boolean isBlockingTile(int row, int col)
	{
		// Listed values are passable, including overlay, slowing (39) and warp (41-43) tiles;
		// every other value, breakable tiles included, blocks.
		switch (tileAt(row, col))
		{
			case 0:
			case 21:
			case 22:
			case 23:
			case 24:
			case 28:
			case 31:
			case 32:
			case 33:
			case 34:
			case 38:
			case 39:
			case 41:
			case 42:
			case 43:
				return false;
			default:
				return true;
		}
	}
	
	private void clearTile(int row, int col)
	{
		tiles[row][col] = 0;
		// Centres the explosion horizontally on the tile, measured from the tile's bottom edge.
		int x = 16 * col + (16 - Explosion.width) / 2, y = 16 * row + 16 - (16 - Explosion.height) / 2;
		game.bulletManager.addExplosion(x, y, 1);
	}

	/**
	 * Scans rows startrow..endrow of one column. The first blocking cell returns false, and only
	 * that cell reacts to a bullet. A 39 slows the player and the scan goes on; a warp tile warps
	 * the player and returns true without checking the remaining rows.
	 */
	private boolean checkColumn(Sprite from, int col, int startrow, int endrow)
	{
		for (int i = startrow; i <= endrow; i++)
		{
			if (isBlockingTile(i, col)) 
			{
				if (from instanceof Bullet) interactWithTile(i, col, (Bullet) from);
				return false;
			}
			switch (tileAt(i, col))
			{
				case 39:
					if (from instanceof Player) 
					{
						((Player) from).slowDown();
					}
					break;
				case 41:
				case 42:
				case 43:
					if (from instanceof Player) 
					{
						((Player) from).warpTo(i, col);
						return true;
					}
					break;
			}
		}
		return true;
	}

	/**
	 * Same scan as checkColumn, across columns of one row.
	 */
	private boolean checkRow(Sprite from, int row, int startcol, int endcol)
	{
		for (int j = startcol; j <= endcol; j++)
		{
			if (isBlockingTile(row, j)) 
			{
				if (from instanceof Bullet) interactWithTile(row, j, (Bullet) from);
				return false;
			}
			switch (tileAt(row, j))
			{
				case 39:
					if (from instanceof Player) 
					{
						((Player) from).slowDown();
					}
					break;
				case 41:
				case 42:
				case 43:
					if (from instanceof Player) 
					{
						((Player) from).warpTo(row, j);
						return true;
					}
					break;
			}
		}
		return true;
	}

	private static void drawDigit(Graphics g, int x, int y, int d)
	{
		// Digit d is the 5x7 cell at x d*5 of the digit strip.
		Util.drawRegion(g, numberImage, x, y, d * 5, 0, 5, 7);
	}
	
	public static void drawNumber(Graphics g, int number, int size, int x, int y)
	{
		// Fixed width of size digits, zero-padded, and anything above that is dropped: 123 with
		// size 6 fills [3,2,1,0,0,0] and draws 000123, and 1234567 draws 234567.
		int[] chars = new int[size];
		int t = number;
		int i = 0;
		int j = chars.length - 1;
		while (j >= 0) chars[j--] = 0;
		while (t != 0 && i < chars.length)
		{
			chars[i++] = t % 10;
			t /= 10;
		}
		for (j = chars.length - 1; j >= 0; j--)
		{
			// chars[0] is the ones digit, so the loop runs from the top index to draw the highest
			// digit first, at 6-pixel steps.
			drawDigit(g, x + 6 * (chars.length - 1 - j), y, chars[j]);
		}
	}
	
	private boolean isForegroundTile(byte t)
	{
		// These tiles are passable and are drawn over sprites by paintForeground.
		return t == 21 || t == 22 || t == 31 || t == 32 || t == 28;
	}
	
	public void paintForeground(Graphics g)
	{
		int cx = cameraX, cy = cameraY;
		int tlx = cx / 16, tbx = tlx + 240 / 16 + 1;
		int tly = cy / 16, tby = tly + 320 / 16 + 1;
		int cols = tileImage.getWidth() / 16;
		for (int i = tly; i <= tby; i++)
		{
			int y = i * 16 - cy;
			if (i < 0 || i >= tiles.length)
				continue;
			for (int j = tlx; j <= tbx; j++)
			{
				if (j < 0 || j >= tiles[0].length)
					continue;
				int x = j * 16 - cx;
				byte tile = tiles[i][j];
				// Only overlay tiles are drawn here, on top of whatever was painted after
				// paintMap.
				if (tile > 0 && isForegroundTile(tile))
				{
					int ox = (tile - 1) % cols * 16;
					int oy = (tile - 1) / cols * 16;
					Util.drawRegion(g, tileImage, x, y, ox, oy, 16, 16);
				}
			}
		}
	}
	
	private void drawHeart(Graphics g, int x, int y)
	{
		loadImages();
		// Cuts the 16x16 cell at (96, 32) of the tile sheet.
		Gfx.drawTransformed(g, tileImage, x, y, 16 * 6, 16 * 2, 16, 16, 0);
	}
	
	/**
	 * 绘制地图以外区域
	 */
	public void paintBackground(Graphics g)
	{
		if (mapHeight < 320)
		{
			// Fills the bands outside a map smaller than the screen. mapHeight 256 gives dh 32 and
			// 3 rows per band: above at y 16, 0, -16 and below at 288, 304, 320; 15 columns span
			// 240 pixels.
			int dh = (320 - mapHeight) / 2;
			int w = 15;
			int h = dh / 16 + 1;
			for (int i = 0; i < h; i++)
			{
				for (int j = 0; j < w; j++)
				{
					drawHeart(g, j * 16, dh - 16 - i * 16);
					drawHeart(g, j * 16, 320 - dh + i * 16);
				}
			}
		}
		if (mapWidth < 240)
		{
			// The same for narrow maps, with 20 rows spanning 320 pixels.
			int dw = (240 - mapWidth) / 2;
			int h = 20;
			int w = dw / 16 + 1;
			for (int i = 0; i < h; i++)
			{
				for (int j = 0; j < w; j++)
				{
					drawHeart(g, dw - 16 - j * 16,  i * 16);
					drawHeart(g, 240 - dw + j * 16,  i * 16);
				}
			}
		}
	}
}
