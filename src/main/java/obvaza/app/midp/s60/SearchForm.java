/*
 * Form with a search field and a suggestion list that starts look-ups through LinkOpener and shows
 * their results. A search starts from the OK command or from a suggestion request. Each path marks
 * the engine busy, starts a 1.5 second sleeper thread that blocks further searches while it is
 * alive, and navigates to the query. When History reports a LookupResult, the form copies its text
 * into the field, refreshes suggestions and commands, and shows itself with focus on the field.
 * onChange clears the busy mark and passes the new query to the last result.
 */
package obvaza.app.midp.s60;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obvaza.dict.midp.ChangeListener;
import obvaza.dict.midp.History;
import obvaza.dict.midp.HistoryEvent;
import obvaza.dict.midp.PrefsListener;
import obvaza.dict.midp.PrefsSnapshot;
import obvaza.dict.midp.SearchEvent;
import obvaza.app.utils.Tokenizer;

public class SearchForm extends Form implements CommandListener, 
                                            ChangeListener {
    
    private ScreenManager screens;
    private Vector pendingItems = new Vector(2);
    
    private TextField input;
    private SuggestionList suggestions;
    
    /**
     * The last LookupResult received from History; onChange forwards each search event's query to
     * it.
     */
    private LookupResult result;
    /**
     * A thread that only sleeps for 1500 ms. While it is alive, both search paths return without
     * doing anything, which throttles repeated requests.
     */
    private Thread pauseThread;
    
    private final Command searchCommand;
    private final Command backCommand;
    private final Command forwardCommand;
    private final Command clearCommand;
    private final Command historyCommand;
    private final Command randomCommand;
    private final Command mainMenuCommand;
    private final Command specialCommand;
    
    public SearchForm(ScreenManager manager) {
        super(Messages.searchFormTitle);
        
        this.screens = manager;
        
        // Input is limited to 100 characters of any kind.
        input = new TextField(Messages.newSearchField, "", 
                              100, TextField.ANY );
        
        suggestions = 
            new SuggestionList(this, Font.getFont(Font.STYLE_PLAIN), 
            null );
        
        // Requests from the suggestion list go through startSearch and share its throttle with the
        // OK command.
        suggestions.setRequestListener(new SearchRequestListener() {
            public void onRequest(TextHolder holder) {
                SearchForm.this.startSearch(holder);
            }
        });

        
        this.append(input);
        this.append(suggestions);
        
        // searchCommand is the only command of type OK, which is how commandAction recognises it.
        searchCommand = new Command(Messages.searchLabel, 
                                          Command.OK, 0);
        clearCommand = new Command(Messages.clearLabel, 
                                         Command.SCREEN, 2);
        historyCommand = new Command(Messages.historyLabel, 
                                         Command.SCREEN, 3);
        
        
        // Back and forward are created here but added only by updateCommands, depending on
        // History.
        backCommand = new Command(Messages.backLabel, 
                                         Command.BACK, 4);
        forwardCommand = new Command(Messages.forwardLabel, 
                                         Command.SCREEN, 5);
        randomCommand = new Command(Messages.randomLookup, 
                Command.SCREEN, 6);
        
        mainMenuCommand = new Command(Messages.mainMenuLabel, 
                Command.SCREEN, 8);
        
        specialCommand = new Command(Messages.specialEntries, 
                Command.SCREEN, 4);
               
        
        this.addCommand(searchCommand);
        this.addCommand(specialCommand);
        this.addCommand(clearCommand);
        this.addCommand(mainMenuCommand);
        this.addCommand(historyCommand);
        
        // Demo mode offers random lookup from the start. Otherwise the command appears once a
        // preferences change is reported.
        if (AccountChecker.isDemo()) {
        	this.addCommand(randomCommand);
        }
        
        this.setCommandListener(this);

        History.addStateListener(new obvaza.dict.midp.StateListener() {
            public void onStateChanged(HistoryEvent ev) {
                SearchForm.this.showResult(ev);
            }
        });
        
        if (!AccountChecker.isDemo()) {
		    obvaza.dict.midp.Preferences.getInstance().
		            addListener(new PrefsListener() {
		        public void onPrefsChanged(PrefsSnapshot prefs) {
		            // This runs on every preferences change. MIDP's addCommand has no effect for a
		            // command already present, so no duplicate appears.
		            SearchForm.this.addCommand(randomCommand);            
		        }            
		    });
        }
    }
       
    public final TextField getInput() {
        return input;
    }
    
    /**
     * Rebuilds the field text from Tokenizer's tokens joined by single spaces. A null or empty
     * field gives the empty string, and so does a field that yields no tokens.
     */
    private final String getQuery()  {
    	final String rawQuery = input.getString();
    	
    	if (rawQuery == null || rawQuery.length() < 1) {
    		return "";    		
    	} else {
	    	final Tokenizer toks = new Tokenizer(rawQuery);  
	    	final StringBuffer query = new StringBuffer();
	    
	    	boolean first = true;
	    
	        while (toks.hasMoreTokens()) {
	            
	    	    if (!first) {
	    	        query.append(" ");
	    	    }
	    	    
	    	    query.append(toks.nextToken());   
	    	    
	    	    first = false;
	    	}
	    	
	    	return query.toString();
    	}    	
    }
    
    /**
     * Removing first keeps each command present at most once; exceptions from removal are ignored.
     */
    private void updateCommands() {                
        try {
            this.removeCommand(backCommand);
        } catch(Exception e) {}
                
        try {
            this.removeCommand(forwardCommand);
        } catch(Exception e) {}
               
        if (History.canGoBack()) {
            this.addCommand(backCommand);
        }
        
        if (History.canGoForward()) {
            this.addCommand(forwardCommand);        
        }
    }
    
    /**
     * Searches are dropped while the previous pause thread runs. A holder with null text is
     * ignored without starting a thread.
     */
    private final void startSearch(TextHolder holder) {
        if (pauseThread != null && pauseThread.isAlive()) {
            return;
        }
        
        if (holder.text != null) {
            pauseThread = new Thread() {
                public void run() {
                    try {Thread.sleep(1500);} catch (Exception e){}  
                }    
            };
            
            pauseThread.start();
            // The engine is marked busy with this form before navigation; onChange later clears
            // that mark.
            WFB.getInstance().getEngine().setBusy(this);
            new LinkOpener(WFB.getInstance().getEngine()).
                navigate(holder.text);
        
        }
    }
    
    /**
     * Only LookupResult events are handled; other states leave the form untouched.
     */
    private final void showResult(HistoryEvent event) {
        if (event == null || event.value == null 
                || !(event.value instanceof LookupResult)) {
            return;
        }
        
        result = (LookupResult)event.value;
        
        // Any failure while reading the result text or updating suggestions is swallowed, and the
        // commands and screen still update.
        try { 
        String text = result.getText();
        
        if (text != null) {
            input.setString(text);
            suggestions.update(text);
        }
        } catch (Throwable t) { }
        
        updateCommands();
        
        // If the previously current screen implements ClearableText, its text is cleared before
        // the form replaces it.
        try {
	        if (Display.getDisplay(WFB.getInstance())
	                .getCurrent() instanceof ClearableText) {
	            ((ClearableText)Display.getDisplay(WFB.getInstance())
	                .getCurrent()).clearText();
	        }
        } catch (Throwable t) { }
    
        // Hosts that ignore setCurrentItem (MicroEmulator) need the form shown first.
        screens.showScreen(this);
        Display.getDisplay(WFB.getInstance()).setCurrentItem(input);
    }
    
    public void commandAction( Command c, Displayable s) {
    
        // A selected suggestion wins over the field text. The error alert is shown only when both
        // are empty.
        if (c.getCommandType() == Command.OK) {
        	
        	if(pauseThread != null && pauseThread.isAlive()) {
        		return;
        	}
        
        	String query = null;
	    
        	String suggestionText = suggestions.getSelectedText();
        	
        	if (suggestionText != null && suggestionText.length() > 0) {
        		query = suggestionText;        		
        	} else {
        		final String fieldText = getQuery();
        		
        		if (fieldText != null && fieldText.length() > 0) {
        			query = fieldText;
        		} else {
        			final Alert alert = new Alert(null);
            	    alert.setType(AlertType.ERROR);
            	    alert.setString(Messages.noUsefulContent);               
            	    screens.showAlertOver(alert, this);
            	    return; 
        		}                           
        	}

        	// The chosen query is written back, so a picked suggestion replaces whatever was
        	// typed.
        	input.setString(query);    			
        	
    	    // Starts the same 1.5 second guard as startSearch, before marking the engine busy and
    	    // navigating.
    	    pauseThread = new Thread() {
    	        public void run() {
    	            try {Thread.sleep(1500);} catch (Exception e){}  
    	        }    
    	    };
    	    
    	    pauseThread.start();
    	    
    	    WFB.getInstance().getEngine().setBusy(this);
    	    new LinkOpener(WFB.getInstance().getEngine()).
    	        navigate(query);
        } else if (c == backCommand) {
            if (History.canGoBack()) {
                History.goBack();
            }
        } else if (c == forwardCommand) {
            if (History.canGoForward()) {
                History.goForward();   
            }   
        } else if (c == specialCommand) {
            History.push(new SpecialEntriesState());
        } else if (c == historyCommand) {
            History.push(new SearchOpener());
        } else if (c == clearCommand) {
            // Clears both the field and the suggestions, then returns focus to the field.
            input.setString("");
            suggestions.update("");
            Display.getDisplay(WFB.getInstance()).
                setCurrentItem(input);
        } else if (c == randomCommand) {
            // Random lookup skips the throttle and calls open with a null name and the flags true
            // and false.
            WFB.getInstance().getEngine().setBusy(this);
            new LinkOpener(WFB.getInstance().getEngine()).
            open(null, true, false);
        } else if (c == mainMenuCommand) {
            History.push(new MainMenuState());
        }
    }
    

    
    /**
     * Releases the busy mark set by the search paths. If a result has been shown, the event's
     * query is passed to it; exceptions are printed and otherwise ignored.
     */
    public void onChange(SearchEvent event) {
        try {
                    
            WFB.getInstance().getEngine().clearBusy(this);
            if (result != null) {
                result.setQuery(event.query);    
            }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
