import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Sprites of one kind. An update drops those that are no longer active.
 */
public class Group
{
	public Vector members = new Vector();

	public void add(Sprite s)
	{
		members.addElement(s);
	}

	public void update()
	{
		for (int i = members.size() - 1; i >= 0; i--)
		{
			Sprite s = (Sprite) members.elementAt(i);
			if (s.active) s.update();
			if (!s.active) members.removeElement(s);
		}
	}

	public void render(Graphics g)
	{
		for (int i = 0; i < members.size(); i++)
		{
			((Sprite) members.elementAt(i)).render(g);
		}
	}
}
