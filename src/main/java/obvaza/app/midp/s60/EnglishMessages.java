/*
 * Fills the shared Messages text fields with English strings when it is constructed. Screens read
 * these values through the class name (Messages.backLabel and so on), so the fields are static,
 * and one instance sets the text for the whole application. Commands and titles copy a label when
 * they are built. This constructor therefore has to run before screens such as HomeScreen,
 * LicenseScreen and SearchForm are created, or those screens keep whatever values were there
 * before. Several strings carry the space-separated tag markup that the rich text screens render.
 */
package obvaza.app.midp.s60;

public class EnglishMessages extends Messages {

    /**
     * Assigns each label in one pass with no checks, so an empty or mistyped string reaches the
     * screens unchanged.
     */
    public EnglishMessages() {
        okLabel = "Ok";
        backLabel = "Back";
        forwardLabel = "Forward";
        mainMenuLabel = "Main menu";
        newSearchLabel = "New search";
        searchLabel = "Search";
        clearLabel = "Clear";  
        // LicenseScreen picks its action by comparing command labels with equals, so acceptLabel,
        // rejectLabel and readMore must stay distinct. If two were equal, the earlier branch would
        // win for both commands.
        acceptLabel = "Accept";
        rejectLabel = "Reject";
        readMore = "Read more";
        specialEntries = "Special entries";
        historyLabel = "History";
        randomLookup = "Random lookup";
        registerLabel = "Register";
        exitLabel = "Exit";
        aboutLabel = "About";
        infoLabel = "Info";
   
        acceptLicensePrompt = "Accept license?";
        licenseLabel = "License";
        searchTitle = "Search";
        
        webSiteUpdates = "Web site, updates:";
        noResultFor = "No result for";
        noResult = "No result";
        
        allRightsReserved = "All Rights Reserved.";
        
        unregisteredVersion = "Unregistered version";
        pleaseRegister = "Please register!";

        registeredTo = "Registered to:";
        
        // Tokens such as <center> and <br> are separated by spaces, in the same form HomeScreen
        // and LicenseScreen use when they build markup by hand. Keep those spaces when editing
        // these strings.
        demoModeNotice = "<center> Demo mode </center> <br> <center> Random searches </center> ";
        demoNote = "<f2> Note: <f1> whatever you type in the text field a random search will be performed until you register the application.";
        
        mapsNotInstalled = "<center> Maps </center> <br> <center> not installed </center>";
        mapPackageInfo = "Map Package is a free add-on for The World Factbook. You can download The World Factbook + maps from our web site:";
        websiteUrl = "reference-app.example";
        
        maxLookupsReached = "<center> Maximum number of </center> <br> <center> demo look-ups </center> <br> <center> reached </center>";
        // The figure 180 is only text here; nothing in this class counts or enforces look-ups.
        lookupLimitNotice = "There is a limit of 180 look-ups in demonstration mode. Please register The World Factbook to unlock it from demonstration mode.";
        
        aboutTitle = "About";
        // One long markup literal in the same space-separated tag form. The token _BULLETOFFSET
        // stands where other <vs> tags take a number, so edits must keep it intact.
        registerInfoText = "<c1> <f2> <br> <vs> 4 <lo> 5 Haven't got your User Id and Registration Code yet? <br> <me> <lo> 10 <ro> 2 <ig1> <vs> _BULLETOFFSET <hs> 10 <f1> Simply visit our web site at: <br> <hs> 15 <c3> reference-app.example <br> <c1> or Handango at: <br> <c3> <hs> 15 www.handango.com <br> <me> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 <c1> The purchase process is very easy and secure and it takes only minutes. After purchase, your User Id and Registration code will be delivered automatically (via email). <br> <lo> 0 <ro> 0 <ig4> <me> <c1> <f2> <br> <vs> 4 <lo> 5 Why register? <br> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 The World Factbook is the ultimate, authoritative source of information on all the countries and territories of the world <br> <me> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 The database of The World Factbook is gathered and maintained by the Central Intelligence Agency <br> <me> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 The style, coverage and content are designed to meet the specific requirements of government officials, businessmen, students, etc. It is also perfect for those who simply possess a curiosity or concern about the rapidly changing world in which we live <br> <me> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 The World Factbook is up-to-date, updates are free of charge for registered users <br> <me> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 The registered version enables you to search countries/territories by name, FIPS, ISO or internet code, perform fuzzy search and more <br> <me> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 Information, facts from The World Factbook can be included in your presentation, book, homework, etc. without seeking permission <br> <me> <lo> 10 <ro> 2 <f1> <ig1> <vs> _BULLETOFFSET <hs> 10 Widely accepted, The World Factbook database is used by hundreds of thousands of users worldwide <br> <lo> 0 <ro> 0 <ig4> <vs> 2 <me>";
                   	
    	startDemo = "Start demo";
    	startSearch = "Start search";
    	specialEntriesTitle = "Special entries";
    	historyTitle = "History";
    	registerAndInfo = "Register & Info";
    	aboutButton = "About";
    	exitButton = "Exit";
    	infoTitle = "Info";
    	enterCode = "Enter code";
    	backTitle = "Back";
    	worldTitle = "<center> The World </center> <br> <center> Factbook </center>";
    	
    	searchingLabel = "Searching";
    	fuzzySearching = "Fuzzy searching";
    	loadingMap = "Loading map";
    	loadingDefinition = "Loading definition";
    	randomSearch = "Random search";
    	
    	demoMode = "Demo mode";
    	pleaseRegisterShort = "Please register";
    	
    	historyHeader = "History";
    	recentSearches = "Your recent searches:";
    	
    	noElements = "(No elements)";
    	
    	// These four strings form two two-part prompts, one pair for going back and one for going
    	// forward.
    	pressLeftAgain = "Press left again";
    	toGoBack = "to go back";
    	pressRightAgain = "Press right again";
    	toGoForward = "to go forward";
    	
    	
    	errorTitle = "Error!";
    	optionsTitle = "Options";
    	noExactMatch = "There is no exact match for";
    	closestMatches = "The closest matches are listed below.";
    	multipleMatches = "There is more than one match for";
    	matchesBelow = "The matches are listed below.";
    	
    	internetLabel = "Internet";
    	isoLabel = "ISO 3166";
    	fipsLabel = "FIPS 10-4";
    	mapLabel = "Map";
    	
    	fuzzyResultTitle = "<center> Result for </center> <br> <center> fuzzy search </center>";
    	categoriesTitle = "<center> Categories </center>";
    	duplicationsTitle = "<center> Duplications </center> <br> <center> found </center>";
    	definitionTitle = "<center> Definition </center>";
    	
    	// SearchForm shows this in an error alert when neither a selected suggestion nor the text
    	// field yields a query.
    	noUsefulContent = "There is no useful content in the text field";
    	// Becomes the TextField label in SearchForm, while searchFormTitle becomes the form title.
    	newSearchField = "New search";
    	searchFormTitle = "Search";
    	noSuggestions = "No suggestions";
    	
    	registrationTitle = "Registration";
    	registeredOk = "Successfully registered!";
    	registrationFailed = "Registration process failed!";
    	invalidUserId = "Invalid User Id";
    	invalidCode = "Invalid Registration Code";
    	stolenCode = "Stolen Code! Please respect our work and buy this product!";
    	
    	loadingLabel = "Loading";
    	resultViewer = "Result viewer";
    	mapViewer = "Map viewer";
    	
    	// HomeScreen places specialWord and entriesWord on two centred lines of its heading.
    	specialWord = "Special";
    	entriesWord = "entries";
    	// HomeScreen uses these seven names as visible link text and as the href it later compares
    	// with equals. Each must therefore be unique and non-empty, because onCategorySelected
    	// ignores an empty name.
    	worldName = "World";
    	europeanUnion = "European Union";
    	arcticOcean = "Arctic Ocean";
    	pacificOcean = "Pacific Ocean";
    	atlanticOcean = "Atlantic Ocean";
    	indianOcean = "Indian Ocean";
    	southernOcean = "Southern Ocean";
    	unavailableTitle = "Maps not installed";
    }
}
