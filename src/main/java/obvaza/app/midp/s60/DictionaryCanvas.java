package obvaza.app.midp.s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import obvaza.dict.midp.ChangeEvent;
import obvaza.dict.midp.ChangeListener;
import obvaza.dict.midp.Definition;
import obvaza.dict.midp.Dictionary;
import obvaza.dict.midp.History;
import obvaza.dict.midp.HistoryChangeListener;
import obvaza.dict.midp.HistoryEvent;
import obvaza.dict.midp.PageEvent;
import obvaza.dict.midp.PageListener;
import obvaza.dict.midp.PathKey;
import obvaza.dict.midp.ResultGroup;
import obvaza.dict.midp.SearchEvent;
import obvaza.dict.midp.SearchResult;
import obvaza.dict.midp.SectionNode;
import obvaza.dict.midp.StateListener;
import obvaza.dict.midp.Suggestion;
import obvaza.dict.midp.Topic;
import obvaza.app.utils.NodeUtils;
import obvaza.app.utils.Tokenizer;

/**
 * A canvas that renders the dictionary entries and handles the navigation
 * between them.
 */
public class DictionaryCanvas extends RichTextCanvas implements CommandListener, ClearableText {			
	
	/** The canvas' color theme. */
	private final Theme theme = new Theme ();
		
	private final ScreenManager navigator;
	
	/** The dictionary store instance. */
	private final Dictionary store;
	
	/** The link event handler instance. */
	private final LinkOpener controller;
		
	/** Previous command. */
	private final Command previousCommand;

	/** Next command. */
	private final Command nextCommand;
	
	/** History menu command. */
	private final Command historyCommand;
	
	/** Search menu command. */
	private final Command searchCommand;
	
	/** Main menu command. */
	private final Command mainMenuCommand;
	
	/** The currently displayed history UI data structure. */
	private EntryState currentEntry;
	
	/** Last input received time. */
	private long lastInputTime;
	
	/**
	 * Creates a new <code>DictionaryCanvas</code> object.
	 * 
	 * @param navigator
	 *            the screen manager used to show this canvas
	 */
	public DictionaryCanvas (final ScreenManager navigator) {
		super (100, 400, 1600, 800, true);
		
		this.store = WFB.getInstance ().getEngine ();
		// The store must be obtained first because the link opener is built from it.
		this.controller = new LinkOpener (store);
		this.navigator = navigator;
		
		// create the application commands
		this.historyCommand = new Command (Messages.historyLabel, Command.SCREEN, 1);
		// Command priorities set the menu order; previous and next are added later by
		// updateCommands, depending on the history.
		this.searchCommand = new Command (Messages.searchLabel, Command.SCREEN, 2);
		this.previousCommand = new Command (Messages.backLabel, Command.SCREEN, 3);
		this.nextCommand = new Command (Messages.forwardLabel, Command.SCREEN, 4);
		this.mainMenuCommand = new Command (Messages.mainMenuLabel, Command.SCREEN, 5);
		this.addCommand (searchCommand);
		this.addCommand (historyCommand);
		this.addCommand (mainMenuCommand);
		this.setCommandListener (this);
		
		theme.color1 = 0x00000000;
		
		theme.color2 = 0x00FFFFFF;
		
		theme.color3 = 0x0071B2F2;
		
		theme.color4 = 0x000082D3;
		
		theme.color5 = 0x00DFE9F2;
		
		theme.color6 = 0x00FF0000;
		
		theme.linkColor = 0x000069C1;
		
		theme.font1 = ScreenManager.SMALL_FONT;
		
		theme.font2 = ScreenManager.SMALL_BOLD_FONT;
	
		theme.font3 = ScreenManager.MEDIUM_FONT;
	
		theme.font4 = ScreenManager.MEDIUM_BOLD_FONT;
		
		theme.image1 = ScreenManager.arrowImage;
		theme.image2 = ScreenManager.postUpImage;
		theme.image3 = ScreenManager.postDownImage;
		theme.image4 = ScreenManager.curveImage;
		theme.image5 = ScreenManager.ruleImage;
		theme.image6 = ScreenManager.hourglassImage;		
		theme.image7 = ScreenManager.headerImage;
		theme.image8 = ScreenManager.bulletImage;
		theme.image9 = ScreenManager.progressImage;
		
		theme.fillLinks = true;
		theme.lineSpacing = 0x00000002;
				
		theme.footerFont = ScreenManager.SMALL_BOLD_FONT; 
		
		// initialize the canvas theme
		this.setTheme (this.theme);
		
		// add the event handler for link clicks
		this.addLinkListener (new Listener () {
			// store the enclosing canvas in the anonymous class
			private final DictionaryCanvas canvas = DictionaryCanvas.this;
			
			public void onEvent (final LinkEvent e) {
				canvas.onLinkClicked (e);
			}
		});	
		
		// add the event handler for history entry changes
		History.addStateListener (new StateListener () {
			// store the enclosing canvas in the anonymous class
			private final DictionaryCanvas canvas = DictionaryCanvas.this;
			
			public void onStateChanged (final HistoryEvent event) {
				canvas.onEntryChanged (event);
			}
		});	
		
		// add the event handler for history changes
		History.addChangeListener (new HistoryChangeListener () {
			// store the enclosing canvas in the anonymous class
			private final DictionaryCanvas canvas = DictionaryCanvas.this;
			
			public void onChanged (final ChangeEvent event) {
				canvas.onRefresh (event);
			}
		});
		
		// add the navigation event handler for index navigation
		store.addResultListener (new PageListener () {
			// store the enclosing canvas in the anonymous class
			private final DictionaryCanvas canvas = DictionaryCanvas.this;
			
			public void onPageEvent (PageEvent event) {
				canvas.onNavigate (event);
			}
		});		
		
		// add the store change event handler for index state changes
		store.addListener (new ChangeListener () {
			// store the enclosing canvas in the anonymous class
			private final DictionaryCanvas canvas = DictionaryCanvas.this;
			
			public void onChange (final SearchEvent event) {
				canvas.onDataLoaded (event);
			}
		});	
	} 

	/*
	 *  **********************************
	 * GUI RENDERING METHODS
	 * **********************************
	 */

	/**
	 * Renders the current entry and shows this screen.
	 */
	private final void showCurrent () {
		// do not display an uninitialized entry
		if (currentEntry == null) {
			return;
		}
		
		if (currentEntry instanceof EntryState) {	
			final EntryState es = currentEntry;
			
			// Data of any other type is neither rendered nor shown.
			if (es.data instanceof Topic) {
				// render the country/topic to the UI
				this.renderCountry (es);
				// update the menu commands based on history depth
				this.updateCommands ();
				// show this screen
				this.navigator.showScreen (this);
			} else
			if (es.data instanceof SearchResult) {
				// render the search suggestions to the UI
				this.renderIndex (es);							
				// update the menu commands based on history depth
				this.updateCommands ();
				// show this screen
				this.navigator.showScreen (this);
			} else
			if (es.data instanceof ResultGroup) {
				// render the search results to the UI
				this.renderRegionList (es);							
				// update the menu commands based on history depth
				this.updateCommands ();
				// show this screen
				this.navigator.showScreen (this);
			} else
			if (es.data instanceof Definition) {
				// render the definition text to the UI
				this.renderTextPage (es);							
				// update the menu commands based on history depth
				this.updateCommands ();
				// show this screen
				this.navigator.showScreen (this);
			}
		}
	}
	
	/**
	 * Renders a country/topic page: the category list or a single category.
	 */
	private final void renderCountry (final EntryState es) {	
		// Footer visibility is read again on every render, so a layout change takes effect on the
		// next page.
		this.setFooterVisible (Layout.isFooterVisible ());		
		
		Topic entry = (Topic) es.data;
		String[] titles = entry.getTitles ();
		SectionNode root = entry.getOwner ();
		
		StringBuffer html = new StringBuffer ();
		
		// append the header HTML text
		html.append (buildHeaderHtml (es));
		
		// check if we are displaying the category list
		if (es.index < 0) {
			// add 8pt vertical space
			html.append ("<vs> 8 "); 
			// add group frame
			html.append ("<ig7> <f4> "); 
			
			// add 2pt vertical spacing
			html.append ("<br> <vs> 2 "); 
			// add header text
			html.append (Messages.categoriesTitle); 
			html.append (" <f4> <c2> <lo> 10 ");
			
			int iH = theme.image1.getHeight ();
			int bH = theme.font3.getHeight ();
			// Text offset that lines the bold text up with the bullet icon, e.g. icon 16 and font
			// 12 give (16 - 12) / 2 + 12 - 1 = 13.
			int ax = (iH - bH) / 2 + bH - 1;
			
			// add vertical line break and bullet
			html.append ("<br> <vs> -4 <ig1> <vs> "); html.append (ax);
			html.append (" <hs> 20 ");
			
			// make a hyperlink to the map
			html.append ("<a href=\"_MAP_"); html.append (titles[1]); html.append ("\"> ");
			html.append (Messages.mapLabel);
			html.append (" </a> ");
				
			for (int i = 0; i < root.childCount; i++) {
				Object node = root.getChild (i);
				
				if (node instanceof SectionNode) {
					// add vertical line break and bullet
					html.append ("<br> <vs> ");
						// Undoes the offset added after the previous bullet, e.g. "<vs> -13" when
						// ax is 13, so each row starts at the same height.
						html.append (ax * -1); 
						html.append (" <lo> 10 ");
					html.append ("<ig1> <vs> "); html.append (ax);
					html.append (" <hs> 20 ");
					
					// make a hyperlink to the category
					html.append ("<a href=\"_CAT_"); html.append (i); html.append ("\"> ");
					html.append (((SectionNode) node).name);
					html.append (" </a> ");
				}
			}
			
			// add vertical space
			html.append (" <vs> 6 ");
		
		} else {
			// the currently selected top level section
			SectionNode current = (SectionNode) root.getChild (es.index);
			
			// add a vertical spacer
			html.append ("<vs> 8 "); 
			// add the group bullet
			html.append ("<ig7> <f4> ");
			
			// add the section name header
			html.append ("<br> <vs> 2 <center> "); html.append (current.name); html.append (" </center> ");
			// add a vertical spacer
			html.append ("<vs> 2 "); 
			
			// retrieve the dimensions of the bullet icon
			int iH = theme.image8.getHeight ();
			int bH = theme.font4.getHeight ();
			int ax = (iH - bH) / 2 + bH - 2;
		
			for (int i = 0; i < current.childCount; i++) {
				Object node = current.getChild (i);
				
				if (node instanceof SectionNode) {
					SectionNode section = (SectionNode) node;
					
					// These two sections are skipped by exact, case-sensitive name.
					if (section.name.equals ("Map references")) {
						continue;
					}
					if (section.name.equals ("Area - comparative")) {
						continue;
					}
					
					// add a vertical spacer and the group bullet
					html.append (" <f4> <c2> <br> <lo> 2 "); 
					html.append ("<ig8> <vs> "); html.append (ax);
					
					// add the group header text
					html.append (" <lo> 12 <ro> 17 ");
					// make a hyperlink to the definition						
					html.append ("<a href=\"_DEF_"); html.append (section.name); 
					html.append ("\"> ");
					html.append (section.name);
					html.append (" </a> <c1>");
					
					for (int j = 0; j < section.childCount; j++) {
						Object child = section.getChild (j);
						
						// StringBuffer children are data lines and SectionNode children are named
						// groups; any other child type is ignored.
						if (child instanceof StringBuffer) {
							// add a vertical spacer
							html.append (" <f1> <br> <lo> 18 <ro> 0 "); 
							// add the individual data item
							html.append (((StringBuffer) child).toString ());									
						} else
						if (child instanceof SectionNode) {
							SectionNode group = (SectionNode) child;
							
							// add a vertical spacer
							html.append (" <f2> <br> <lo> 18 <ro> 0 "); 
							// add the group name
							html.append (group.name);
							html.append (": ");
							
							// Only StringBuffer items of a group are shown, each preceded by a
							// font tag and with no other separator.
							for (int k = 0; k < group.childCount; k++) {
								Object item = group.getChild (k);
								
								if (item instanceof StringBuffer) {
									html.append ("<f1> ");
									// add the individual data item
									html.append (((StringBuffer) item).toString ());
								}
							}
						}
					}
					
					// add an invisible marker
					if (i < current.childCount - 1) {
						html.append (" <me> ");
					}
				}
			}
		}
		
		// add another vertical spacer
		html.append (" <vs> 8 "); html.append ("<lo> 0 <ig5> ");
		html.append ("<vs> 2 "); html.append ("<me>");
			
		// render the displayed country section
		this.setTextAt (html.toString (), es.scroll, es.anchor, es.anchorPage);
	}
		
	/**
	 * Builds the country/topic header with the flag and the country codes.
	 * 
	 * @param es the entry to render
	 * @return the country/topic HTML header text 
	 */
	private final String buildHeaderHtml (final EntryState es) {
		
		Topic entry = (Topic) es.data;
		SectionNode root = entry.getOwner ();
		String[] titles = entry.getTitles ();

		// retrieve the conventional long form name
		String longForm = null;
		String longFormNorm = null;
		// The long form is computed before the branch below, and an exception thrown after
		// longForm was assigned leaves it holding the raw, unnormalized text.
		try {
			if ((longForm = NodeUtils.findDefinition (root, 
				"government", "country name", "conventional long form")) != null
			) {
				String ucName = longForm.toLowerCase ();
				char[] buffer = new char [ucName.length ()];
				int pos = 0;
				int length = ucName.length ();
				
				// collapse repeated spaces and drop leading and trailing ones
				for (int i = 0; i < length; i++) {
					char c = ucName.charAt (i);
					
					if (c == ' ' && pos > 0 && i < length - 1) {
						if (ucName.charAt (i + 1) == ' ') continue;
						else {							
							buffer [pos++] = ' ';
						}
					} else
					if (c == ' ') continue;
					else {
						buffer [pos++] = c;
					}
				}				
				// An empty or all-space long form leaves longFormNorm null, which drops the long
				// form below.
				if (pos > 0) {
					longFormNorm = new String (buffer, 0, pos);
				}
				
				if (longFormNorm == null) {
					longForm = null;
				} else
				if (longFormNorm.startsWith ("none")) {
					longForm = null;
				} else
				if (longFormNorm.equals (titles[0].toLowerCase ())) {
					longForm = null;
				}
			}
		} catch (Exception e) {
			// the header is shown without the long form name
		}
		
		// The entry key is compared case-insensitively with titles 1 to 5; titles[0], the display
		// name, is never matched.
		String refKey = entry.getKey ().toLowerCase ();
		int matchIndex = -1;
		
		if (es.index < 0) {
			// select any plaintext or URL titles that match the query
			if (es.autoSelect) {
				// turn off the autoselect to avoid repeat event processing
				es.autoSelect = false;			
				
				// iterate over all titles and pick the first match
				for (int i = 1; i < titles.length; i++) {			
					if (titles[i] == null) continue;
					if (refKey.equals (titles[i].toLowerCase ())) {
						// matchIndex selects which code is highlighted with the bold and highlight
						// tags in the expanded header.
						matchIndex = i;
						
						// show the expanded header details
						es.detail.expanded = true;
						break;
					}
				}
			}
		}
		
		// build up the HTML text buffer
		StringBuffer html = new StringBuffer ();
		
		// try to retrieve our country flag image
		Image flag;
		try {
			flag = this.store.getFlagImage (titles[1]); 
		} catch (Throwable e) {
			flag = null;
		}
	
		// State 1 needs both a flag and at least one non-empty code among titles 2 to 5; a FIPS
		// code in titles[1] alone does not make the header toggleable. Titles 2 to 5 must not be
		// null whenever a flag is found.
		int state = 0;
		
		// 0 = NO FLAG OR NO CODES
		// 1 = FLAG WITH TOGGLEABLE HEADER
		
		if (flag != null) {			
			// perform a check for empty header items
			if (titles[2].length () > 0 || titles[3].length () > 0
					|| titles[4].length () > 0 || titles[5].length () > 0
			) {
				state = 1;
			}
		}
	
		if (state == 0) {
			// render default inactive header
			// add white color and background
			html.append ("<c5> <bg> 1000 <c1> ");
			// append a title frame with the default font
			html.append ("<f4> <br> <vs> 1 <lo> 3 <ro> 2 "); html.append (titles[0]); html.append (" ");
			// check if the default canonical name is available
			if (entry.getValues () != null) {
				if (entry.getValues ().length > 0) {
					if (entry.getValues ()[0] != null) {
						if (entry.getValues ()[0].length () > 0) {
							// add the canonical name description
							html.append ("<f1> <br> (");
							html.append (entry.getValues ()[0]);
							html.append (") ");
						}
					}
				}
			}
		} else {
			if (es.detail.expanded) {
				// render expanded active header
				html.append ("<c5> <bg> 1000 <lo> 3 <ro> 2 <c1> ");
				// append a title frame with the default font
				html.append ("<f4> <br> <vs> 1 "); html.append (titles[0]); html.append (" ");
				// check if the default canonical name is available
				if (entry.getValues () != null) {
					if (entry.getValues ().length > 0) {
						if (entry.getValues ()[0] != null) {
							if (entry.getValues ()[0].length () > 0) {
								// add the canonical name description
								html.append ("<f1> <br> (");
								html.append (entry.getValues ()[0]);
								html.append (") ");
							}
						}
					}
				}
				// keep the right column free for the toggle button
				html.append (" <f1> <ro> 22 ");
				
				if (longForm != null) {
					if (longForm.length () > 0) {
						// add the original long form if available
						html.append (" <br> <c1> "); 
						html.append (longForm);
						html.append (" ");
					}
				}
				
				// Each code line is shown only if the code is non-empty; all three ISO codes print
				// together if any of them is set.
				if (titles[5].length () > 0) {
					// add the internet code
					html.append (" <br> <c5> ");
					// add a remark link on the internet reference
					html.append ("<a href=\"_DEF_Internet\"> ");
					html.append (Messages.internetLabel); html.append (": </a> <c1> ");
					if (matchIndex == 5) {
						html.append ("<f2> <c6> "); html.append (titles[5]);
						html.append (" <f1> <c1> ");
					} else {
						html.append (titles[5]); html.append (" ");
					}
				}
				if (titles[2].length () > 0 || titles[3].length () > 0 || titles[4].length () > 0) {
					// add the ISO 3166 country code
					html.append (" <br> <c5> ");
					// add a remark link on the ISO-3166 reference
					html.append ("<a href=\"_DEF_ISO 3166\"> ");
					html.append (Messages.isoLabel); html.append (": </a> <c1> ");
					if (matchIndex == 2) {
						html.append ("<f2> <c6> "); html.append (titles[2]);
						html.append (" <f1> <c1> ");
					} else {
						html.append (titles[2]); html.append (" ");
					}
					if (matchIndex == 3) {
						html.append ("<f2> <c6> "); html.append (titles[3]);
						html.append (" <f1> <c1> ");
					} else {
						html.append (titles[3]); html.append (" ");
					}
					if (matchIndex == 4) {
						html.append ("<f2> <c6> "); html.append (titles[4]);
						html.append (" <f1> <c1> ");
					} else {
						html.append (titles[4]); html.append (" ");
					}
				}
				if (titles[1].length () > 0) {
					// add the FIPS 10-4 code
					html.append (" <br> <c5> ");
					// add a remark link on the FIPS 10-4 reference
					html.append ("<a href=\"_DEF_FIPS 10-4\"> ");
					html.append (Messages.fipsLabel); 
					html.append (": </a> <c1> ");
					if (matchIndex == 1) {
						html.append ("<f2> <c6> "); html.append (titles[1]); 
						html.append (" <f1> <c1> ");
					} else {
						html.append (titles[1]);
					}
				}
				// add a shim mark for the toggle button
				html.append (" <mh> <hs> 1 <vs> -16 ");
					// add a header toggle button
					html.append ("<c5> <a href=\"_DET\"> <ig2> </a> ");
				html.append ("<vs> 16 <vs> 1 ");
			} else {				
				// render collapsed active header
				html.append ("<c5> <bg> 1000 <lo> 3 <ro> 22 <c1> ");
				// append a title frame with the default font
				html.append ("<f4> <br> <vs> 1 "); html.append (titles[0]); html.append (" ");
				// check if the default canonical name is available
				if (entry.getValues () != null) {
					if (entry.getValues ().length > 0) {
						if (entry.getValues ()[0] != null) {
							if (entry.getValues ()[0].length () > 0) {
								// add the canonical name description
								html.append ("<f1> <br> (");
								html.append (entry.getValues ()[0]);
								html.append (") ");
							}
						}
					}
				}
				// add a shim mark for the toggle button
				html.append (" <mh> <hs> 1 <vs> -16 ");
					// add a header toggle button
					html.append ("<c5> <a href=\"_DET\"> <ig3> </a> ");
				html.append ("<vs> 16 <vs> 1 "); html.append (" ");
			}
		}
		
		if (flag != null) {
			// stick in the flag image
			int fw = flag.getWidth ();
			// retrieve the sizes of the icons to be inserted
			int sz = ScreenManager.curveImage.getHeight ();
			int sw = ScreenManager.curveImage.getWidth ();
			
			// set the flag as the theme's image for <ig12>
			this.theme.image12 = flag;
			html.append ("<lo> 0 <ro> 0 <hs> 3 <vs> 3 ");
			// insert the flag icon
			html.append ("<ig12> <vs> -3 <hs> "); html.append (fw + 1); html.append (" ");
			// Left margin for the text beside the flag: flag width, one pixel gap, the 3 pixel
			// inset and the icon width, e.g. fw 30 and sw 10 give 30 + 1 + 3 + 10 = 44.
			html.append ("<ig4> <lo> "); html.append (fw + 1 + 3 + sw); 
			html.append (" <vs> 2 <c2> <bg> 1000 ");
											
			// draw the divider line next to the flag
			html.append ("<c4> <bg> 1 <lo> 0 <vs> ");
				html.append (sz - 4);
				// The right margin depends on the current view width, e.g. 240 - 3 - 30 - 1 = 206
				// for a 30 pixel flag, so the header must be rebuilt whenever the size changes,
				// which sizeChanged does through showCurrent.
				html.append (" <ro> "); html.append (this.computeViewWidth () - 3 - fw - 1);
			html.append (" <bg> 1 <vs> 1 <ro> 0 <c2> <bg> 1000 <me>");
		} else {
			// clear all margins prior to drawing the divider line
			html.append (" <vs> 3 <lo> 0 <ro> 0 ");
			html.append ("<c4> <bg> 1 <vs> 1 ");
			html.append ("<c2> <bg> 1000 <me>");
		}
		
		// return the resulting HTML buffer
		return html.toString ();
	}
	
	/**
	 * Renders the list of search suggestions.
	 */
	private final void renderIndex (final EntryState es) {
		this.setFooterVisible (Layout.isFooterVisible ());
						
		StringBuffer html = new StringBuffer ();
		
		SearchResult result = (SearchResult) es.data;
		
		Suggestion[] items = result.suggestions;
		
		// retrieve the dimensions of the bullet icon
		int iH = theme.image8.getHeight ();
		int bH = theme.font4.getHeight ();
		int ax = (iH - bH) / 2 + bH - 2;
		
		// widths of the one and two digit item numbers
		int padW = theme.font2.stringWidth ("8. ");
		if (padW < 10) padW = 10;
		int padS = theme.font2.stringWidth ("88. ");
		if (padS < 10) padS = 10;
				
		// add a vertical spacer
		html.append ("<vs> 8 ");
		// add the group icon
		html.append ("<ig7> <f4> <br> <vs> 2 ");
		// add the page header
		html.append (Messages.fuzzyResultTitle);
		// add a 1pt height line divider
		html.append (" <br> <me> <c4> <bg> 1 <vs> 1 <c5> <bg> 1000 <lo> 2 <ro> 2 ");
		html.append ("<f1> <c1> ");
		// add the bullet item
		html.append ("<br> <vs> -8 <ig8> <vs> "); html.append (ax);
		html.append (" <hs> 9 "); html.append (Messages.noExactMatch); html.append (" <f2> ");
		html.append (result.query); html.append (" <br> <f1> ");
		html.append (Messages.closestMatches);
							
		// clean up the paint margins prior to drawing
		html.append (" <lo> 0 <ro> 0 <vs> 4 ");
			// add a 1pt height line divider
			html.append ("<c4> <bg> 1 <vs> 1 <c2> <bg> 1000 ");
		html.append ("<vs> 10 <me>");

		String key = result.query;
		int totalWidth = this.computeViewWidth () - 28;
		// One distance step scales with the query length, e.g. "cat" gives 24 / 3 = 8, and a
		// distance of 2 then gives a right margin of 4 + 16 = 20. Queries longer than 24
		// characters give 0, which is raised to 1.
		int unit = 24 / key.length ();
		
		if (unit < 1) unit = 1;	
		
		for (int i = 0; i < items.length; i++) {
			Suggestion item = items[i];
			
			String word = item.getWord (); 
		
			// now retrieve all data items that correspond to the found entry
			String[][] data = store.findEntries (word);
			String nodes[] = null;
			
			if (data != null) {
				if (data.length > 0) {
					nodes = new String[data.length];
					
					for (int k = 0; k < nodes.length; k++) {
						// The first column of each returned row is taken as the entry name.
						nodes[k] = data[k][0];
					}
				}
			}
		
			// add the item number
			html.append ("<f2> <br> <vs> 6 <lo> 2 <ro> 30 "); 
			html.append (i + 1); html.append (". <f1> ");
			
			html.append ("<c2> <lo> ");
			if (i < 9) {
				html.append (padW + 2);
			} else {
				html.append (padS + 2);
			}
			
			// build up a link for the matched suggestion
			html.append (" <a href=\"");
			html.append (word);
			html.append ("\"> ");
			html.append (word);
			html.append (" </a> ");
			
			if (nodes != null) {
				// add the font mark for data content
				html.append ("<f1> "); 
				
				// The brackets go on the first and last entries that are written.
				int firstNode = 0;
				int lastNode = nodes.length - 1;
				if (word.toLowerCase ().equals (nodes[firstNode].toLowerCase ())) firstNode++;
				if (word.toLowerCase ().equals (nodes[lastNode].toLowerCase ())) lastNode--;
				
				for (int k = 0; k < nodes.length; k++) {
					// skip entries with the same name
					if (word.toLowerCase ().equals (nodes[k].toLowerCase ())) {
						continue;
					}
					
					// build up a link for the matched entry
					html.append ("<a href=\"");
					html.append (nodes[k]);
					html.append ("\"> ");			
				
					// add separator textual nodes
					if (k == firstNode) html.append ("(");
					html.append (nodes[k]);
					if (k >= lastNode) html.append (") ");
					
					if (k < lastNode) {
						html.append (", </a> "); 
					} else {
						html.append (" </a> ");
					}
				}
			}
			
			// add a position shim mark
			html.append    ("<mh> <vs> -10 <hs> 1 ");
			// add a progress icon
			html.append    ("<ig9> ");
			// add a bar sized by the suggestion distance
			html.append    ("<vs> 2 <lo> "); html.append (totalWidth);
			html.append    (" <ro> ");   html.append (4 + (item.getDistance () * unit)); 
			html.append    (" <c4> <bg> 5 ");			
			// add an invisible marker
			html.append    ("<vs> 7 <me>");
		}
		
		// add another vertical spacer
		html.append (" <vs> 8 "); html.append ("<ig5> ");
		html.append ("<vs> 2 "); html.append ("<me>");
		
		// render the page text
		this.setTextAt (html.toString (), es.scroll, es.anchor, es.anchorPage);
	}
	
	/**
	 * Renders the list of entries matching a code.
	 */
	private final void renderRegionList (final EntryState es) {	
		this.setFooterVisible (Layout.isFooterVisible ());
		
		StringBuffer html = new StringBuffer ();
		
		ResultGroup result = (ResultGroup) es.data;				
		PathKey[] items = result.getEntries ();
		// Lower-cased once here; each code is lower-cased below, so highlighting ignores case.
		String query = result.getWord ().toLowerCase ();
		
		// retrieve the dimensions of the bullet icon
		int iH = theme.image8.getHeight ();
		int bH = theme.font4.getHeight ();
		int ax = (iH - bH) / 2 + bH - 2;
		
		// widths of the one and two digit item numbers
		int padW = theme.font2.stringWidth ("8. ");
		if (padW < 10) padW = 10;
		int padS = theme.font2.stringWidth ("88. ");
		if (padS < 10) padS = 10;
				
		// add a vertical spacer
		html.append ("<vs> 8 ");
		// add the group icon
		html.append ("<ig7> <f4> <br> <vs> 2 ");
		// add the page header
		html.append (Messages.duplicationsTitle);
		// add a 1pt height line divider
		html.append (" <br> <me> <c4> <bg> 1 <vs> 1 <c5> <bg> 1000 <lo> 2 <ro> 2 ");
		html.append ("<f1> <c1> ");
		// add the bullet item
		html.append ("<br> <vs> -8 <ig8> <vs> "); html.append (ax);
		html.append (" <hs> 9 "); html.append (Messages.multipleMatches); html.append (" <f2> ");
		html.append (result.getWord ()); html.append (" <br> <f1> ");
		html.append (Messages.matchesBelow);
							
		// clean up the paint margins prior to drawing
		html.append (" <lo> 0 <ro> 0 <vs> 4 ");
			// add a 1pt height line divider
			html.append ("<c4> <bg> 1 <vs> 1 <c2> <bg> 1000 ");
		html.append ("<vs> 10 <me>");
		
		for (int i = 0; i < items.length; i++) {
			PathKey item = items[i];	
			
			// The parts follow the same layout as the topic titles: 0 name, 1 FIPS 10-4, 2 to 4
			// ISO 3166, 5 internet code. At least six non-null parts are required.
			String arr[] = item.getParts ();
									
			// add the item number
			html.append (" <f2> <br> <vs> 6 <lo> 2 <ro> 2 "); 
			html.append (i + 1); html.append (". <f1> ");
			
			html.append ("<c2> <lo> ");
			if (i < 9) {
				html.append (2 + padW);
			} else {
				html.append (2 + padS);
			}
			
			// make a hyperlink to the matched entry			 
			html.append (" <a href=\"");
			// Bare names are passed on through openLink by onLinkClicked, while "_DEF_" links open
			// a definition.
			html.append (arr[0]);
			html.append ("\"> ");			
		
			html.append (arr[0]);
			
			html.append (" </a> <lo> 30 <f1> ");
						
			if (arr[5].length () > 0) {		
				html.append (" <br> "); 
				// add a remark link on the internet reference
				html.append ("<a href=\"_DEF_Internet\"> ");
				html.append (Messages.internetLabel); 
				html.append (": </a> ");
				// highlight the code if it matches the query
				if (query.equals (arr[5].toLowerCase ())) {
					html.append ("<c6> ");
				} else {
					html.append ("<c1> ");
				}
				html.append (arr[5]);
			}
			if (arr[2].length () > 0 || arr[3].length () > 0 || arr[4].length () > 0) {
				html.append (" <br> "); 
				// add a remark link on the ISO-3166 reference
				html.append ("<c2> <a href=\"_DEF_ISO 3166\"> ");
				html.append (Messages.isoLabel); html.append (": </a> ");
				// highlight the code if it matches the query
				if (query.equals (arr[2].toLowerCase ())) {
					html.append ("<c6> ");
				} else {
					html.append ("<c1> ");
				}
				html.append (arr[2]);
				html.append (" ");
				if (query.equals (arr[3].toLowerCase ())) {
					html.append ("<c6> ");
				} else {
					html.append ("<c1> ");
				}
				html.append (arr[3]);
				html.append (" ");
				if (query.equals (arr[4].toLowerCase ())) {
					html.append ("<c6> ");
				} else {
					html.append ("<c1> ");
				}
				html.append (arr[4]);
			}
			if (arr[1].length () > 0) {
				html.append (" <br> "); 
				// add a remark link on the FIPS reference
				html.append ("<c2> <a href=\"_DEF_FIPS 10-4\"> ");
				html.append (Messages.fipsLabel); 
				html.append (": </a> ");
				// highlight the code if it matches the query
				if (query.equals (arr[1].toLowerCase ())) {
					html.append ("<c6> ");
				} else {
					html.append ("<c1> ");
				}
				html.append (arr[1]);
			}
			
			// add an invisible marker
			html.append (" <me>");
		}
		
		// add another vertical spacer
		html.append (" <vs> 8 "); html.append ("<ig5> ");
		html.append ("<vs> 2 "); html.append ("<me>");
		
		// render the page text
		this.setTextAt (html.toString (), es.scroll, es.anchor, es.anchorPage);
	}
	
	/**
	 * Renders a definition page.
	 */
	private final void renderTextPage (final EntryState es) {	
		this.setFooterVisible (Layout.isFooterVisible ());
		
		String headword = ((Definition) es.data).headword;
		String contents = ((Definition) es.data).text;
		
		StringBuffer text = new StringBuffer ();
		Tokenizer tokenizer = new Tokenizer (contents);
		
		while (tokenizer.hasMoreTokens ()) {
			String token = tokenizer.nextToken ();
			
			// Tokens must be non-empty, since charAt(0) throws on an empty token.
			if (token.charAt (0) == '<') {
				// replace the large font tags with the normal ones
				if (token.equals ("<f4>")) token = "<f1>";
				else
				if (token.equals ("<f5>")) token = "<f2>";
			}
			
			text.append (token).append (" ");
		}
		
		if (text.length () > 0) {
			// Drops the single trailing space added after the last token.
			text.setLength (text.length () - 1);
		}
		
		// retrieve the dimensions of the bullet icon
		int iH = theme.image8.getHeight ();
		int bH = theme.font4.getHeight ();
		int ax = (iH - bH) / 2 + bH - 2;
	
		// create the result buffer for the HTML source
		StringBuffer html = new StringBuffer ();
	
		// add a vertical spacer
		html.append ("<vs> 8 ");
		// add the group bullet
		html.append ("<ig7> <f4> ");
	
		// add the dictionary page header
		html.append ("<br> <vs> 2 "); html.append (Messages.definitionTitle);
		html.append (" <f4> <br> <br> <lo> 2 <vs> -8 ");
	
		// insert a vertical shim and a bullet
		html.append ("<ig8> <vs> "); html.append (ax); 
		html.append (" <lo> 12 <ro> 2 "); html.append (headword); 
		html.append (" <f1> <br> "); html.append (text.toString ());
	
		// add an invisible marker
		html.append (" <lo> 0 <ro> 0 <vs> 8 <ig5> <vs> 2 <me>");
	
		// render the page text
		this.setTextAt (html.toString (), es.scroll, es.anchor, es.anchorPage);
	}
	
	/**
	 * Stores the scroll position and selection into the current entry.
	 */
	private final void saveState () {
		try {
			// check for uninitialized state
			if (currentEntry != null && navigator.currentScreen () == this) {
				// first determine the scroll position
				currentEntry.scroll = this.getScrollPosition ();
				
				// store the currently selected input component
				if (this.getSelectedItem () == null) {
					// With nothing selected the anchor is cleared, but anchorPage keeps its previous
					// value.
					currentEntry.anchor = null;
				} else {
					currentEntry.anchor = this.getSelectedItem ().name;
					currentEntry.anchorPage = this.getSelectedItem ().page;					
				}
			}
		} catch (final Throwable e) {
			// Errors are printed and swallowed so that the history change that triggered the save
			// still goes ahead.
			e.printStackTrace ();
		}
	}
	
	/*
	 *  *******************************
	 *  EVENT HANDLING METHODS
	 *  *******************************
	 */
	
	/**
	 * Updates the main screen commands based on the history size.
	 */
	private void updateCommands () {
		// remove the previous and forward commands if previously available
		try {
			// Both commands are removed first so that they are never added twice; removal errors
			// are ignored.
			this.removeCommand (previousCommand);
		} catch (final Exception e) {}
		try {
			this.removeCommand (nextCommand);
		} catch (final Exception e) {}
		
		// test whether we can afford a previous command
		if (History.canGoBack ()) {
			this.addCommand (previousCommand);
		}
		// test whether we can afford a forward command
		if (History.canGoForward ()) {
			this.addCommand (nextCommand);
		}		
	}
		
	/*
	 * ****************************************
	 * SIGNAL HANDLING METHODS
	 * ****************************************
	 */	
	
	/**
	 * The <code>PageEvent</code> event handler.
	 * 
	 * @param event the event object
	 */
	private final void onNavigate (final PageEvent event) {
		// update the last input received time stamp
		this.lastInputTime = System.currentTimeMillis ();
		
		// Unregistered users get a cached or info notice for index 1 events, and the return skips
		// the generic handling below.
		if (!AccountChecker.isRegistered () && event.index == 1) {
			if (event.cached) {
				// cached notification
				History.push (new SettingEntry (Messages.demoMode, Messages.randomSearch, true));			
			} else {
				// add the new entry to the navigation stack
				History.push (new SettingEntry (Messages.infoTitle, event.title, false));
			}
			
			return;
		}
		
		if (event.index == 4) {			
			History.push (new SettingEntry (Messages.unavailableTitle, null, false));
		} else
		
		if (event.index == 1) {
			History.push (new SettingEntry (Messages.infoTitle, event.title, false));
		} else
		
		if (event.index == 3) {
			History.push (new SettingEntry (Messages.fuzzySearching, event.title, false));
		} else
		
		// events of type 5 are ignored
		if (event.index == 5) {
		} else {
			// use generic settings screen
			History.push (new SettingEntry (Messages.infoTitle, event.title, false));
		}
	}
	
	/**
	 * The <code>SearchEvent</code> custom event handler.
	 * 
	 * @param event the event object
	 */
	private final void onDataLoaded (final SearchEvent event) {
		// calculate the minimum delay
		final long DELAY = AccountChecker.isRegistered () ? 400 : 900;
			
		// calculate the waiting period
		long period = System.currentTimeMillis () - this.lastInputTime;
		
		// first check whether the waiting period has passed
		if (period < DELAY && period > 0) {
			try {
				Thread.sleep (DELAY - period);
			} catch (Exception e) {
				// ignore incoming exceptions
			}
		}
		
		// initialize a new history stack item containing the retrieved response
		if (event.type == 1
			|| event.type == 2
			|| event.type == 3
			|| event.type == 5
		) {
			if (NodeUtils.isValid (event)) {
				// add the new entry to the navigation stack
				History.push (new EntryState (event.data));
			} else {
				// A failed type 1 lookup is handed to the link opener instead of pushing an error
				// screen.
				if (event.type == 1) {
					controller.handleFailure (event.message);
				} else {
					// add an error screen state
					History.push (new MessageState (event.message));
				}							
			}
		}
	}
		
	
	/**
	 * The <code>ChangeEvent</code> custom event handler.
	 * 
	 * @param event the event object
	 */
	private final void onRefresh (final ChangeEvent event) {		
		// check if the currently displayed UI page is affected
		if (currentEntry != null && History.current () == currentEntry) {
			// store the current view state into the entry
			this.saveState ();
		}
	}
			
	
	/**
	 * The <code>HistoryEvent</code> event handler.
	 * 
	 * @param event the event object
	 */
	private final void onEntryChanged (final HistoryEvent event) {
		// do not process invalid event objects
		if (event == null || event.value == null) return;
		
		// only entry states are rendered by this canvas
		if (!(event.value instanceof EntryState)) return;
		
		// set the new current entry
		this.currentEntry = (EntryState) event.value;
		// render the new current entry
		this.showCurrent ();
	}
	
	/**
	 * Clears the current screen text.
	 */
	public final void clearText () {
		this.setText (null);
	}
				
	
	/**
	 * The key pressed event handler.
	 */
	protected void keyPressed (int key) {
		// the game action of the pressed key
		int match = this.getGameAction (key);
		
		// 8 jumps to the next page
		if (key == KEY_NUM8) {
			try {
				// only for category and definition pages
				if ((currentEntry.data instanceof Topic && currentEntry.index > -1)
					|| currentEntry.data instanceof Definition
				) {
					this.jumpToNextPage ();
					
					return;
				}
			} catch (Exception e) {
				// do nothing
			}
		} else			
		// 2 jumps to the previous page
		if (key == KEY_NUM2) {
			try {
				// only for category and definition pages
				if ((currentEntry.data instanceof Topic && currentEntry.index > -1)
					|| currentEntry.data instanceof Definition
				) {
					this.jumpToPrevPage ();
					
					return;
				}
			} catch (Exception e) {
				// do nothing
			}
		} else
		if (match == Canvas.LEFT) {
			// Left and right are consumed only when history can move that way; otherwise they
			// reach the default handler.
			if (History.canGoBack ()) {
				History.goBack ();
				return;
			}
		} else
			
		if (match == Canvas.RIGHT) {
			if (History.canGoForward ()) {
				History.goForward ();
				return;
			}
		}
		
		// dispatch the rest of the key events to the built-in handler chain
		super.keyPressed (key);
	}
	
	/**
	 * The <code>LinkEvent</code> event handler.
	 * 
	 * @param e the link event
	 */
	private final void onLinkClicked (final LinkEvent e) {
		String url = e.item.name;
		
		if (url == null || url.length () < 1) return;
		
		if (currentEntry == null || currentEntry.data == null) {
			return;
		}
		
		// dispatch the link depending on the displayed content type
		if (currentEntry.data instanceof Topic) {
			if (url.startsWith ("_DEF_")) {
				// substring(5) strips the 5 character prefix "_DEF_"; "_MAP_" and "_CAT_" below
				// have the same length.
				controller.showDefinition (url.substring (5, url.length ()));
			} else
			if (url.startsWith ("_MAP_")) {
				String req = url.substring (5, url.length ());
				controller.showMap (req);
			} else
			if (url.startsWith ("_CAT_")) {
				// A non-numeric "_CAT_" suffix throws NumberFormatException from this handler.
				int index = Integer.parseInt (url.substring (5, url.length ()));
				// The new state shares the topic data. Pushing it fires onEntryChanged, which
				// renders the category.
				EntryState state = new EntryState (currentEntry.data);
				state.index = index;
				state.autoSelect = false;
				History.push (state);
			} else
			if (url.startsWith ("_DET")) {
				// The toggle changes the current entry in place without pushing history. Only the
				// header page is replaced, and the selection is put back on the "_DET" link the
				// header emits.
				currentEntry.detail.expanded = !currentEntry.detail.expanded;
				
				String header = this.buildHeaderHtml (currentEntry);
				
				if (header != null) {
					if (header.length () > 0) {
						this.replacePage (header, 0);
						this.selectAt ("_DET", 0, true);
					}
				}
			}
		} else 
		if (currentEntry.data instanceof ResultGroup) {
			if (url.startsWith ("_DEF_")) {
				controller.showDefinition (url.substring (5, url.length ()));	
			} else {
				// Any link that is not a definition link is handed to openLink.
				controller.openLink (e.item.name);
			}
		} else
		if (currentEntry.data instanceof SearchResult) {
			controller.openLink (e.item.name);
		}
	}
	
	/**
	 * The <code>CommandListener</code> event handler.
	 */
	public void commandAction (final Command c, final Displayable d) {
		// These history moves fire the history listeners, and onEntryChanged renders only
		// EntryState values; the other pushed states are shown elsewhere.
		if (c == previousCommand) {
			if (History.canGoBack ()) {
				History.goBack ();
			}
		} else if (c == nextCommand) {
			if (History.canGoForward ()) {
				History.goForward ();
			}
		} else if (c == historyCommand) {
			History.push (new SearchOpener ());
		} else if (c == mainMenuCommand) {
			History.push (new MainMenuState ());			
		} else if (c == searchCommand) {
			History.push (new LookupResult ());
		}
	}	
	
	/**
	 * The canvas size change handler.
	 * 
	 * @param width the new canvas viewport width
	 * @param height the new canvas viewport height
	 */
	protected void sizeChanged (final int width, final int height) {
		// The global layout is updated before the redraw, so the header widths use the new size.
		// The redraw only happens while this canvas is on the display.
		super.sizeChanged (width, height);			
						
		// update the global layout dimensions
		Layout.setScreenSize(width, height);
		
		// redraw the current entry if this canvas is displayed
		if (Display.getDisplay (WFB.getInstance ()).getCurrent () == this) {
			this.showCurrent ();
		}
	}		
}
