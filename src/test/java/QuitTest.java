/*
 * Checks that a started Game has a MIDlet context, which is gone after pressing Host.UP and
 * Host.FIRE.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest
{
	@Test
	public void fourthEntryEndsTheMidlet() throws Exception
	{
		Game game = Host.start();
		assertNotNull(MIDletBridge.getMIDletContext(game));
		Host.press(Host.UP, Host.FIRE);
		assertNull(MIDletBridge.getMIDletContext(game));
	}
}
