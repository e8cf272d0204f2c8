/*
 * Canvas that shows the text of the bundled /LICENSE.TXT resource and waits for the user to accept
 * or reject it. The markup is built once from the resource and cached in text; later reloads only
 * refresh the footer and reapply the cached text. Accepting, from a command or from the alert
 * opened by the fire key, acknowledges the preferences and pushes a MainMenuState onto History.
 * Rejecting shuts the application down. Commands are told apart by comparing their labels with
 * Messages strings.
 */
package obvaza.app.midp.s60;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import obvaza.dict.midp.History;
import obvaza.dict.midp.Preferences;

/**
 * Front screen.
 */
public class LicenseScreen extends RichTextCanvas implements CommandListener {
    
    /**
     * ScreenManager used to show the confirm alert and to return to this screen after Read more.
     */
    ScreenManager screens;
    Theme style = new Theme();
    /**
     * Cached markup. It is null until the first reloadText, after which buildLicenseText is not
     * called again.
     */
    String text;
    
    public LicenseScreen(ScreenManager manager) {
        super(0, 50, 400, 200, true);
        
        this.screens = manager;
        
        style.color1 = 0;
        style.color2 = 0x00ffffff;
        style.color3 = 0x00003085;
        
        style.font1 = ScreenManager.MEDIUM_FONT;
        style.font2 = ScreenManager.MEDIUM_BOLD_FONT;
        style.font3 = ScreenManager.SMALL_FONT;
        
        style.image2 = ScreenManager.headerImage;
        style.fillLinks = true;     
        
        style.footerFont = ScreenManager.SMALL_BOLD_FONT;
        style.scrollStep = 30;
        style.lineSpacing = 2;
        
        this.setTheme(style);
        // These commands are not kept in fields; commandAction identifies them by label instead.
        this.addCommand(new Command(Messages.acceptLabel, 
                                    Command.SCREEN, 0));
        this.addCommand(new Command(Messages.rejectLabel, 
                Command.SCREEN, 1));
        this.setCommandListener(this);
        
        reloadText();
    }
    
    /**
     * Can be called again after a resize. The footer flag is re-read from Layout each time, but
     * the cached text is reused.
     */
    public void reloadText() {
        if(text == null) {
            text = buildLicenseText();
        }
        
        this.setFooterVisible(Layout.isFooterVisible());     
        
        this.setText(text);
    }
    
    private final String buildLicenseText() {
        final StringBuffer buffer = new StringBuffer(); 
        
        try {
            // If the resource is missing, getResourceAsStream returns null and creating the reader
            // fails before the header is appended. The result is then only the closing markup.
            final InputStream is = this.getClass().getResourceAsStream("/LICENSE.TXT");
            final InputStreamReader inputReader = new InputStreamReader(is);            
            final LineReader reader = new LineReader(inputReader);
             
            buffer.append("<vs> 8 <ig2> <c1> <f2> <br> <vs> 2 <center> ");
            buffer.append(Messages.licenseLabel);
            buffer.append(" </center> <br> <br> <center> ");
            buffer.append("The World Factbook");
            buffer.append(" </center> <br> <br> ");
            
            // Each line of the file becomes one markup paragraph with the same margin, colour and
            // font tags. The line text is inserted as is.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {            
                buffer.append("<lo> 2 <ro> 2 <c1> <f1> ");
            
                buffer.append(line);
            
                buffer.append(" <br> <me>");
            }
        } catch(Exception e) { }
            
        // Appended in every case. After a read failure, the lines read so far are kept in front of
        // it.
        buffer.append(" <br> <me>");
        
        return buffer.toString();
    }
    
    protected void keyPressed(int keyCode) {
        final int action = this.getGameAction(keyCode);
        
        // Only the fire action opens the confirm alert. The key still goes to the superclass
        // below, as every other key does.
        if (action == Canvas.FIRE) {
            Alert alert = new Alert(null, Messages.acceptLicensePrompt, null, AlertType.INFO);            
            alert.addCommand(new Command(Messages.acceptLabel, Command.SCREEN, 1));
            alert.addCommand(new Command(Messages.rejectLabel, Command.SCREEN, 2));
            alert.addCommand(new Command(Messages.readMore, Command.SCREEN, 0));
         
            alert.setCommandListener(new CommandListener() {     
                public void commandAction(Command c, Displayable d) {
                    // Labels decide the action, so Accept, Reject and Read more must differ. Read
                    // more simply shows this screen again.
                    if (c.getLabel().equals(Messages.readMore)) {
                        screens.showScreen(LicenseScreen.this);
                    } else if (c.getLabel().equals(Messages.acceptLabel)) {
                        try {
                        	// A failing acknowledge is ignored, and the user still moves on to the
                        	// main menu.
                        	Preferences.getInstance().acknowledge();
                        } catch (Exception ex) { }
                        History.push(new MainMenuState());   
                    } else if (c.getLabel().equals(Messages.rejectLabel)) {
                        WFB.getInstance().shutdown();                    
                    } 
                }
            });
            
            screens.showAlert(alert);
        }
        
        super.keyPressed(keyCode);
    }
    
    
    /**
     * Same accept and reject handling as the alert, reached from the screen's own commands.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getLabel().equals(Messages.acceptLabel)) {
            try {
            	Preferences.getInstance().acknowledge();                
            } catch (Exception ex) { }
            History.push(new MainMenuState());              
        } else if (c.getLabel().equals(Messages.rejectLabel)) {
            WFB.getInstance().shutdown();                    
        }             
    }
    
    /**
     * Reloads only when this canvas is on screen. The cached text is reused, so only the footer
     * setting can change.
     */
    protected void sizeChanged(final int width, final int height) {
    	super.sizeChanged(width, height);
    	
    	Layout.setScreenSize(width, height);
    	
    	if(Display.getDisplay(WFB.getInstance())
    	   .getCurrent() == this) {
	    	reloadText();
		}   
    }
}
