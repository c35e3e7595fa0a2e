import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page of text lines: a line that begins with ^ is centred. Up and down scroll a line, the
 * right soft key (1001) goes back to the menu's default screen.
 */
public class TextPanel {

    private MainMenu menu;
    private String[] lines = new String[0];
    private int top;

    public TextPanel(MainMenu menu) {
        this.menu = menu;
    }

    public void setLines(String[] lines) {
        this.lines = lines;
        top = 0;
    }

    public void render(Graphics g) {
        Font f = g.getFont();
        g.setColor(0xffffff);
        // The lines fill the screen from y 10 down to the soft keys.
        for (int i = top, y = 10; i < lines.length && y + f.getHeight() < 290; i++, y += f.getHeight()) {
            if (lines[i].startsWith("^")) {
                g.drawString(lines[i].substring(1), 240 / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(lines[i], 10, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void handleKey(int keyCode) {
        switch (keyCode) {
            case Canvas.UP:
                if (top > 0) {
                    top--;
                }
                return;
            case Canvas.DOWN:
                if (top < lines.length - 1) {
                    top++;
                }
                return;
            case 1001:
                menu.resetScreen();
                return;
            default:
                return;
        }
    }
}
