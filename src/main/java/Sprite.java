/*
 * Base for game objects: a box whose x is its left edge and y its bottom edge, with width and
 * height extending right and up, plus a facing direction, a frame counter and a state. Subclasses
 * override update and render. The static map provides world-to-screen conversion, so GameMap must
 * be constructed first. overlaps, canMoveTo and canMoveAll test boxes against other sprites, and a
 * null, inactive or identical sprite never blocks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Sprite 
{
	public static final int FACE_LEFT = 1;
	public static final int FACE_RIGHT = 2;
	public static final int FACE_UP = 3;
	public static final int FACE_DOWN = 4;
	/**
	 * One of the FACE_ constants; any other value makes moveByDirection do nothing and canMoveTo
	 * return true.
	 */
	public int direction;
	public int x, y;
	public int width, height;
	public boolean active;
    public int timer;
    public int state;
    
    public static Game game;
    public static GameMap map;

	/**
	 * Counts 0..limit and then wraps: with limit 3 the timer goes 1, 2, 3, 0.
	 */
	public void tickTimer(int limit)
	{
		if (timer >= limit)
		{
			resetTimer();
		}
		else 
		{
			timer++;
		}
	}
	
	public int getScreenX()
	{
		return map.toScreenX(x);
	}
	
	public int getScreenY()
	{
		// Screen y of the top edge, since y holds the bottom.
		return map.toScreenY(y - height);
	}
	
	public boolean isOffScreen()
	{
		// Off screen when the box lies wholly left of, right of, above or below the view, or
		// begins past the map's right or bottom edge.
		return map.toScreenX(x + width) < 0 || 
			map.toScreenX(x) > 240 ||
			x > GameMap.mapWidth ||
			map.toScreenY(y) < 0 || 
			map.toScreenY(y - height) > 320 ||
			y > GameMap.mapHeight;
	}
	
	public void update()
	{
	}
	
	public void render(Graphics g)
	{
	}
	
	public void resetTimer()
	{
		timer = 0;
	}
	
	public void moveX(int amount)
	{
		x += amount;
	}
	
	public void moveY(int amount)
	{
		y += amount;
	}
	
	/**
	 * 是否和另一精灵重合
	 */
	public boolean overlaps(Sprite s)
	{
		if (s == this || 
			s == null || 
			!s.active) return false;
		// Strict comparisons, so boxes that only share an edge don't overlap.
		if (x + width > s.x &&
			x < s.x + s.width &&
			y > s.y - s.height &&
			y - height < s.y)
			return true;
		else return false;
	}
	
	/**
	 * 按当前方向移动
	 */
	public void moveByDirection(int amount)
	{
		switch (direction)
		{
			case FACE_LEFT:
				moveX(-amount);
				break;
			case FACE_RIGHT:
				moveX(amount);
				break;
			case FACE_UP:
				moveY(-amount);
				break;
			case FACE_DOWN:
				moveY(amount);
				break;
		}
	}
	
	/**
	 * 是否和另一精灵在当前朝向上十分接近
	 */
	public boolean isFacing(Sprite s)
	{
		// Rows come from each box's vertical centre, columns from its right edge, so "same column"
		// means both right edges fall in the same 16-pixel column.
		int otherRow = (s.y - s.height / 2) / 16, otherCol = (s.x + s.width) / 16;
		int myRow = (y - height / 2) / 16, myCol = (x + width) / 16;
		
		if (otherCol == myCol)
		{
			if (direction == FACE_UP &&	y > s.y)
				return true;
			else if (direction == FACE_DOWN && y < s.y)
				return true;
		}
		if (otherRow == myRow)
		{
			if (direction == FACE_LEFT && x > s.x)
				return true;
			else if (direction == FACE_RIGHT && x < s.x)
				return true;
		}
		return false;
	}
	
	/**
	 * 如果直接延着当前方向移动distance个像素，是否会碰到对方。
	 */
	public boolean canMoveTo(Sprite s, int distance)
	{
		// The other sprite's near edge must lie within distance ahead of this sprite's leading
		// edge and less than DELTA behind it: facing left at x 100 with distance 4, a right edge
		// between 97 and 109 blocks when the vertical spans overlap.
		final int DELTA = 10;
		if (s == this || 
			s == null || 
			!s.active) return true;
		switch (direction)
		{
			case FACE_LEFT:
				if (x - distance < s.x + s.width &&
					x + DELTA> s.x + s.width && 
					y > s.y - s.height && 
					y - height < s.y)
					return false;
				break;
			case FACE_RIGHT:
				if (x + width + distance > s.x && 
					x + width - DELTA < s.x && 
					y > s.y - s.height && 
					y - height < s.y)
					return false;
				break;
			case FACE_UP:
				if (x + width > s.x &&
					x < s.x + s.width &&
					y - height - distance < s.y &&
					y - height + DELTA > s.y)
					return false;
				break;
			case FACE_DOWN:
				if (x + width > s.x &&
					x < s.x + s.width &&
					y + distance > s.y - s.height &&
					y - DELTA < s.y - s.height)
					return false;
				break;
		}
		return true;
	}

	/**
	 * 如果直接延着当前方向移动distance个像素，是否会碰到列表中的一切精灵。
	 */
	public boolean canMoveAll(Vector list, int distance)
	{
		// Stops at the first sprite that blocks.
		for (int i = 0; i < list.size(); i++)
		{
			Sprite s = (Sprite) list.elementAt(i);
			if (canMoveTo(s, distance) == false)
					return false;
		}
		return true;
	}
	
	public boolean isOnScreen()
	{
		// Visible when any part of the box falls inside the 240 by 320 view; the camera is read
		// directly rather than through the map.
		return x + width - GameMap.cameraX > 0 && 
		x - GameMap.cameraX < 240 &&
		y - GameMap.cameraY > 0 &&
		y - height - GameMap.cameraY < 320;
	}
}
