package obvaza.app.midp.s60;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules RichTextCanvas lays its pages out by, on a canvas of its own.
 */
public class PageRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** A text run longer than the argument buffer is cut to what the buffer holds. */
    @Test
    public void runPastTheBuffersIsCut() throws Exception {
        RichTextCanvas canvas = new RichTextCanvas(10, 10, 10, 10, true);
        canvas.setTheme(new Theme());
        canvas.setText("<lo> 2 one two three four five six seven <me>");
        canvas.paint(Image.createImage(176, 208).getGraphics());
        assertEquals("one two three four five six seven ", Phone.text(canvas));
    }
}
