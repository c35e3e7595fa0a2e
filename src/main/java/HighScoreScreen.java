/*
 * Keeps a seven-entry high-score table sorted from highest to lowest, draws it, and stores it as
 * record 1 of an RMS record store. The constructor sets default entries, makes sure the store
 * exists with a first record, then reads it back. Each save writes seven pairs of writeUTF name
 * and writeInt score in table order. askName shows a text box, commandAction takes the answer, and
 * addScore puts it into the table and saves. Storage errors are caught and ignored, so the table
 * keeps whatever it already held.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScoreScreen implements CommandListener 
{
	/**
	 * Parallel to scores: index i of both is one entry, index 0 the highest.
	 */
	private String[] names;
	private int[] scores;
	
	private Display display;
	private Displayable backScreen;
	private TextBox nameBox;
	/**
	 * Kept from askName until commandAction saves it.
	 */
	private int pendingScore;
	
	private Game owner;
	
	public HighScoreScreen(Game midlet)
	{
		owner = midlet;
		// Seven slots; render divides its row spacing by the same count.
		names = new String[7];
		scores = new int[7];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = "NULL";
			scores[i] = 0;
		}
		openStore();
		loadScores();
	}
	
	public void render(Graphics g)
	{
		int starty = 30;
		int bottomy = 300;
		// 270 pixels over seven rows gives 38 pixels a row.
		int spacing = (bottomy - starty) / 7;
		g.setColor(0xff0000);
		Font f = g.getFont();
		for (int i = 0; i < scores.length; i++)
		{
			g.drawString(i + 1 + "", 25, starty + spacing * i, 0);
			int scoreWidth = f.stringWidth(Integer.toString(scores[i]));
			// Scores are right-aligned to x 215.
			g.drawString(Integer.toString(scores[i]), 215 - scoreWidth, starty + spacing * i, 0);
		}
	}
	
	/**
	 * Asks for the name to save a high score under; commandAction takes the answer, and the
	 * screen shown now comes back.
	 */
	public void askName(int score)
	{
		pendingScore = score;
		display = Display.getDisplay(owner);
		backScreen = display.getCurrent();
		nameBox = new TextBox("输入名字", "", 16, TextField.ANY);
		nameBox.addCommand(new Command("确定", Command.OK, 1));
		nameBox.addCommand(new Command("取消", Command.CANCEL, 1));
		nameBox.setCommandListener(this);
		display.setCurrent(nameBox);
	}
	
	public void commandAction(Command c, Displayable s)
	{
		if (c.getCommandType() == Command.OK)
		{
			String name = nameBox.getString().trim();
			// A name that is empty after trimming shows an error alert, then returns to the text
			// box for another try.
			if (nameBox.size() < 1 || name == null || name.length() == 0)
			{
				Alert alert = new Alert("输入出错！", "输入名字不能为空，请重新输入。", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, nameBox);
				return;
			}
			// Names over 8 characters are cut to their first 8; the alert returns to the saved
			// screen once dismissed.
			if (name.length() > 8)
			{
				Alert alert = new Alert("系统提示！", "输入名字太长，系统将自动截去超长部分。", null, AlertType.INFO);
				alert.setTimeout(Alert.FOREVER);
				display.setCurrent(alert, backScreen);
				name = name.substring(0, 8);
			}
			else
			{
				display.setCurrent(backScreen);
			}
			addScore(name, pendingScore);
			owner.showScreen("排行榜");
		}
		else if (c.getCommandType() == Command.CANCEL)
		{
			// Cancel leaves the table unchanged and drops pendingScore.
			owner.showScreen("主菜单");
			display.setCurrent(backScreen);
		}
	}
	
	private void saveScores()
	{
		try
		{
			// Opened without creating, so a missing store throws and nothing is saved.
			RecordStore rs = RecordStore.openRecordStore("${game.name}", false);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i = 0; i < scores.length; i++)
			{
				dos.writeUTF(names[i]);
				dos.writeInt(scores[i]);
			}
			byte[] data = bos.toByteArray();
			if (data != null)
			{
				// Overwrites record 1, the first record openStore adds; RMS numbers records from
				// 1.
				rs.setRecord(1, data, 0, data.length);
			}
			if (rs != null)
				rs.closeRecordStore();
			dos.close();
			bos.close();
		}
		catch (Exception e)
		{
			;
		}
	}
	
	private void openStore()
	{
		RecordStore rs = null;
		try
		{
			// If the store already opens, it is left untouched; otherwise the second block creates
			// it and adds the default table as its first record.
			rs = RecordStore.openRecordStore("${game.name}", false);
			if (rs != null)
			{
				rs.closeRecordStore();
				return;
			}
		}
		catch (Exception e)
		{
			;
		}
		
		try
		{
			rs = RecordStore.openRecordStore("${game.name}", true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for (int i = 0; i < scores.length; i++)
			{
				dos.writeUTF(names[i]);
				dos.writeInt(scores[i]);
			}
			byte[] data = bos.toByteArray();
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			dos.close();
			bos.close();
		}
		catch (Exception e)
		{
			;
		}
	}
	
	private void loadScores()
	{
		try
		{
			// A failure partway leaves the entries read so far and the defaults or earlier values
			// in the rest.
			RecordStore rs = RecordStore.openRecordStore("${game.name}", false);
			byte[] data = rs.getRecord(1);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			for (int i = 0; i < scores.length; i++)
			{
				names[i] = dis.readUTF();
				scores[i] = dis.readInt();
			}
			if (rs != null)
				rs.closeRecordStore();
			dis.close();
			bis.close();
		}
		catch (Exception e)
		{
			;
		}
	}
	
	public boolean isHighScore(int score)
	{
		// Reloads from storage, then needs a score strictly above the lowest entry, so tying it is
		// not enough.
		loadScores();
		return scores[scores.length - 1] < score;
	}
	
	public void addScore(String name, int score)
	{
		// Overwrites the lowest slot, then one upward pass of swaps places it, which is enough
		// because the rest is already sorted: adding 85 to 90, 80, ... moves it up to index 1.
		// Equal scores are not swapped, so a new tie stays below the older entry.
		names[scores.length - 1] = name;
		scores[scores.length - 1] = score;
		for (int i = scores.length - 2; i >= 0; i--)
		{
			if (scores[i + 1] > scores[i])
			{
				int t1 = scores[i + 1];
				scores[i + 1] = scores[i];
				scores[i] = t1;
				
				String t2 = names[i + 1];
				names[i + 1] = names[i];
				names[i] = t2;
			}
		}
		
		saveScores();
	}
}
