package obvaza.app.midp.s60;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: runs WFB in MicroEmulator's headless mode in the test JVM and acts on its screens
 * as the phone would.
 */
public class Phone {

    /** The errors the emulator reported and the exceptions that ended its threads. */
    private static String failures = "";

    private static Thread emulator;

    /** Starts the MIDlet once per JVM and waits until its first screen is shown. */
    public static synchronized void start() throws Exception {
        if (WFB.getInstance() == null) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    failures += " " + title + ": " + text + ";";
                }
            });
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) {
                    failures += " " + t.getName() + " ended: " + stack(e.toString(), e.getStackTrace());
                    e.printStackTrace();
                }
            });
            emulator = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--appclassloader", "system", WFB.class.getName()});
                }
            };
            emulator.start();
        }
        for (int i = 0; i < 100 && (WFB.getInstance() == null || current() == null
                || current() instanceof SplashCanvas); i++) {
            Thread.sleep(100);
        }
    }

    /** Starts the MIDlet and accepts the licence: the main menu is shown. */
    public static void startAccepted() throws Exception {
        start();
        if (current() instanceof LicenseScreen) {
            command("Accept");
        }
        await(ContentScreen.class, "version");
    }

    /** Runs a search below the demo gate, as the search form does for a registered user. */
    public static void search(String query) {
        WFB.getInstance().getEngine().search(query, false);
    }

    /** Presses the key of a game action on the current screen. */
    public static void key(int gameAction) throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
        m.setAccessible(true);
        m.invoke(d, new Object[] {new Integer(((javax.microedition.lcdui.Canvas) d).getKeyCode(gameAction))});
    }

    /**
     * The MIDlet's current screen; null until startApp has made its Display, since a second
     * Display.getDisplay call racing with it would make another Display.
     */
    public static Displayable current() {
        WFB midlet = WFB.getInstance();
        if (midlet == null || MIDletBridge.getMIDletContext(midlet) == null
                || MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() == null) {
            return null;
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the current screen is of the class and, when text is given, shows it. */
    public static Displayable await(Class screen, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            Displayable d = current();
            if (screen.isInstance(d) && (text == null || text(d).indexOf(text) >= 0)) {
                return d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + screen.getName() + " showing " + text + "; current "
                + current() + ": " + text(current()) + state());
    }

    /** Why no screen may be current: the MIDlet's context, its errors and where its threads are. */
    private static String state() {
        String s = "; MIDlet " + WFB.getInstance() + ", context "
                + (WFB.getInstance() == null ? null : MIDletBridge.getMIDletContext(WFB.getInstance()))
                + ";" + failures + " emulator at " + stack("", emulator.getStackTrace());
        Object[] threads = Thread.getAllStackTraces().keySet().toArray();
        for (int i = 0; i < threads.length; i++) {
            Thread t = (Thread) threads[i];
            if (t.getName().equals("event-thread")) {
                s += "; event-thread " + t.getState() + " at " + stack("", t.getStackTrace());
            }
        }
        return s;
    }

    private static String stack(String head, StackTraceElement[] frames) {
        StringBuffer b = new StringBuffer(head);
        for (int i = 0; i < frames.length && i < 8; i++) {
            b.append(" < ").append(frames[i]);
        }
        return b.toString();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = RichTextCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The text runs of a rich text screen once all its pages are laid out, or an alert's text. */
    public static String text(Displayable d) throws Exception {
        if (d instanceof RichTextCanvas) {
            String[][] pages = (String[][]) field(d, "opText");
            boolean[] laidOut = (boolean[]) field(d, "pageLaidOut");
            for (int i = 0; laidOut != null && i < laidOut.length; i++) {
                if (!laidOut[i]) {
                    return "";
                }
            }
            StringBuffer b = new StringBuffer();
            for (int i = 0; pages != null && i < pages.length; i++) {
                for (int j = 0; pages[i] != null && j < pages[i].length; j++) {
                    b.append(pages[i][j]).append(' ');
                }
            }
            return b.toString();
        }
        if (d instanceof javax.microedition.lcdui.Alert) {
            return ((javax.microedition.lcdui.Alert) d).getString();
        }
        return String.valueOf(d);
    }

    public static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    public static String labels(Displayable d) throws Exception {
        StringBuffer b = new StringBuffer();
        Vector v = commands(d);
        for (int i = 0; i < v.size(); i++) {
            b.append(((Command) v.elementAt(i)).getLabel()).append(';');
        }
        return b.toString();
    }

    /** Chooses the current screen's command with this label. */
    public static void command(String label) throws Exception {
        command(current(), label);
    }

    public static void command(Displayable d, String label) throws Exception {
        Vector v = commands(d);
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            if (c.getLabel().equals(label)) {
                Method m = Displayable.class.getDeclaredMethod("getCommandListener");
                m.setAccessible(true);
                ((CommandListener) m.invoke(d)).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d + ": " + labels(d));
    }

    /** Follows the link of this name on the current rich text screen, once it is laid out. */
    public static void link(String name) throws Exception {
        RichTextCanvas canvas = (RichTextCanvas) current();
        for (int k = 0; k < 50; k++, Thread.sleep(100)) {
            LayoutItem[][] items = canvas.items;
            for (int i = 0; items != null && i < items.length; i++) {
                for (int j = 0; items[i] != null && j < items[i].length; j++) {
                    if (name.equals(items[i][j].name)) {
                        canvas.fireItemEvent(items[i][j]);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no link " + name + " in " + text(canvas));
    }
}
