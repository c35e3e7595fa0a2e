/**
 * A Group of Items; addItem puts a new Item of a type at a point.
 */
public class ItemManager extends Group
{
	public void addItem(int x, int y, int type)
	{
		add(new Item(x, y, type));
	}
}
