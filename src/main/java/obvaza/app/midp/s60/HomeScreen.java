/*
 * Canvas that lists seven fixed category links and opens the chosen one through LinkOpener. It
 * registers with History at construction and rebuilds its markup only when a SpecialEntriesState
 * arrives, then shows itself through the application UI. Back, forward and main menu actions go
 * through the static History, from both soft commands and the left and right keys. The command set
 * is rebuilt on every render from History's current position. A size change updates Layout, and
 * the canvas re-renders only while it is on screen.
 */
package obvaza.app.midp.s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import obvaza.dict.midp.History;
import obvaza.dict.midp.HistoryEvent;

/**
 * Homescreen Canvas object.
 */
public class HomeScreen extends RichTextCanvas 
                implements CommandListener, ClearableText {
    
    /**
     * Labels are read from Messages when the instance is created, so a later change to those
     * fields does not reach these commands.
     */
    private final Command backCommand = new Command(Messages.backLabel, 
                                               Command.SCREEN, 0);
    private final Command forwardCommand = new Command(Messages.forwardLabel, 
                                               Command.SCREEN, 1);  
    private final Command mainMenuCommand = new Command(Messages.mainMenuLabel, 
            Command.SCREEN, 2);  
    
    /**
     * One Theme per screen. The constructor fills it before setTheme, and renderHome later reads
     * its icon and font sizes.
     */
    private final Theme style = new Theme();  
        
    public HomeScreen()  {
        super(20, 100, 100, 40, true);
    
        // Colours are written as 0x00RRGGBB ints.
        style.color1 = 0;
        style.color2 = 0x00ffffff;
        style.color3 = 0x00003085;
        style.color4 = 0x000082d3;
        style.color5  = 0x00dfe9f2;
        style.color6 = 0x00ff0000;
        style.linkColor = 0x000069c1;
        style.font1 = ScreenManager.MEDIUM_FONT;
        style.font2 = ScreenManager.MEDIUM_BOLD_FONT;
        style.image1 = ScreenManager.arrowImage;
        style.image2 = ScreenManager.headerImage;
        style.image4 = ScreenManager.ruleImage ;       
        style.fillLinks = true;
        
        style.footerFont = ScreenManager.SMALL_BOLD_FONT;
        style.scrollStep = 30;
        style.lineSpacing = 2;
        
        this.setTheme(style);
        
        this.setCommandListener(this);
      
        
        // This class never removes these listeners, so each HomeScreen instance keeps reacting to
        // History events.
        History.addStateListener(new obvaza.dict.midp.StateListener() {
            public void onStateChanged(HistoryEvent ev) {
                HomeScreen.this.onStateChanged(ev);
            }
        });
                
        // onCategorySelected reads event.item.name and matches it against the same strings
        // renderHome writes as hrefs and link text.
        this.addLinkListener(new Listener() {
            public void onEvent(final LinkEvent event) {
                HomeScreen.this.onCategorySelected(event);
            }
        });
    }
    
    /**
     * Assembles categories menu
     */
    private void renderHome() {
               
        // Footer visibility is re-read from Layout on every render, so a size change that alters
        // Layout takes effect here.
        this.setFooterVisible(Layout.isFooterVisible());  
                  
        // The order here is the display order of the links. Every entry must also be matched in
        // onCategorySelected, or its link does nothing.
        final String[] categories = new String[] {
         Messages.worldName,
         Messages.europeanUnion,
         Messages.arcticOcean,
         Messages.pacificOcean,
         Messages.atlanticOcean,
         Messages.indianOcean,
         Messages.southernOcean
        };
        final int iconHeight = style.image1.getHeight();        
        final int fontHeight = style.font2.getHeight();
        // Difference between the icon and font heights. It is negative when the font is taller,
        // and the integer division below truncates toward zero (-3 / 2 gives -1).
        final int baseline = iconHeight - fontHeight;
        // Example: a 20 px icon and a 14 px font give baseline 6 and textOffset 14 + 3 - 1 = 16.
        // Each row then writes <vs> -16 before the icon tag and <vs> 16 after it.
        final int textOffset = fontHeight + (baseline / 2) - 1;
        
        final StringBuffer buffer = new StringBuffer();    
        buffer.append("<vs> 8 <ig2> <c1> <f2> <br> <vs> 2 <center> ");
        buffer.append(Messages.specialWord);
        buffer.append(" </center> <br> <center> ");
        buffer.append(Messages.entriesWord);
        buffer.append(" </center> <br> <vs> -7 <c2> <lo> 10 ");
        
        // Each category is written twice, as the href and as the visible text, so what the user
        // sees is exactly what onCategorySelected compares.
        for (int i=0; i < categories.length; i++) {
            
            buffer.append("<br> <vs> ");
            
            buffer.append(-1 * textOffset);
            buffer.append(" <lo> 10 <ig1> <vs> ");
            buffer.append(textOffset);
            buffer.append(" <hs> 20 <a href=\"");
            buffer.append(categories[i]);
            buffer.append("\"> ");
            buffer.append(categories[i]);
            buffer.append(" </a> ");
        }
        
        buffer.append("<vs> 6 <vs> 8 <lo> 0 <ro> 0 <ig4> <vs> 2 <me>");
    
        this.setTextAt(buffer.toString(), 0, categories[0]);
        
        // Commands are refreshed before the screen is shown, so the soft keys match History's
        // position at that moment.
        updateCommands();
        
        WFB.getInstance().getUi().showScreen(this);
    }
    
    /**
     * Events with a null value or any other state are ignored, so this canvas redraws only for the
     * special entries state.
     */
    public void onStateChanged(HistoryEvent ev) {
        if (ev != null && ev.value != null) {
            if ( ev.value instanceof SpecialEntriesState) {
                renderHome();
            }            
        }
    }
    
    
    /**
     * SearchForm calls this on whatever screen is current before it shows results. A null text
     * empties the canvas.
     */
    public final void clearText() {
    	this.setText(null);
    }
    
    /**
     * Each branch checks History first, so back or forward at either end of the history does
     * nothing.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            if (History.canGoBack()) {
                History.goBack();
            }
        } else if (c == forwardCommand) {
            if (History.canGoForward()) {
                History.goForward();
            }
        } else if (c == mainMenuCommand) {
            History.push(new MainMenuState());
        }
    }
    
    /**
     * All three commands are removed first, so repeated renders never add one twice. Any exception
     * from removing a command that was not added is ignored.
     */
    private void updateCommands() {                
        try {
            this.removeCommand(backCommand);
        } catch(Exception e) {}
                
        try {
            this.removeCommand(forwardCommand);
        } catch(Exception e) {}
          
        try {
            this.removeCommand(mainMenuCommand);
        } catch(Exception e) {}
        
        if (History.canGoBack()) {
            this.addCommand(backCommand);
            
            // The main menu command is offered only when the previous state is not already the
            // main menu; in that case back alone gets there.
            if (!(History.peekBack() instanceof MainMenuState)) {
                this.addCommand(mainMenuCommand);
            }
        }
        
        if (History.canGoForward()) {
            this.addCommand(forwardCommand);        
        }  
    }
    
    
    /**
     * Left and right move through History. The key is still passed to the superclass afterwards,
     * so its own key handling keeps working.
     */
    protected void keyPressed(int keyCode) {
        final int action = this.getGameAction(keyCode);
                
        if (action == Canvas.LEFT) {
            if (History.canGoBack()) {
                History.goBack();
            }
        } else if (action == Canvas.RIGHT) {
            if (History.canGoForward()) {
                History.goForward();   
            } 
        }
        
        super.keyPressed(keyCode);
    }
    
    public void onCategorySelected(LinkEvent event) {
        final String category = event.item.name;
        
        // A null or empty name returns here without creating a LinkOpener.
        if (category == null || category.length() < 1) {
            return;
        }
        
        LinkOpener opener = 
            new LinkOpener(WFB.getInstance().getEngine());
        
        // Each branch passes the matched Messages string itself, with the flags false and true. A
        // name that matches none of the seven opens nothing.
        if (category.equals(Messages.worldName)) {
        	opener.open(Messages.worldName, false, true);
        } else if (category.equals(Messages.europeanUnion)) {
        	opener.open(Messages.europeanUnion, false, true);
        } else if (category.equals(Messages.arcticOcean)) {
        	opener.open(Messages.arcticOcean, false, true); 
        } else if (category.equals(Messages.pacificOcean)) {
        	opener.open(Messages.pacificOcean, false, true); 
        } else if (category.equals(Messages.atlanticOcean)) {
        	opener.open(Messages.atlanticOcean, false, true); 
        } else if (category.equals(Messages.indianOcean)) {
        	opener.open(Messages.indianOcean, false, true); 
        } else if (category.equals(Messages.southernOcean)) {
        	opener.open(Messages.southernOcean, false, true); 
        }               
    }
    
    /**
     * Layout is updated on every resize, but the markup is rebuilt only when this canvas is the
     * current Displayable. This stops a hidden instance from showing itself through renderHome.
     */
    protected void sizeChanged(final int width, final int height) {
    	super.sizeChanged(width, height);
    	
    	Layout.setScreenSize(width, height);
    
    	if(Display.getDisplay(WFB.getInstance())
    	   .getCurrent() == this) {    		
	    	renderHome();
		}    
    }

}
