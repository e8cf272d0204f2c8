/*
 * Collects a user ID and a code in a two-field form and registers them. On OK, both fields are
 * normalised and written back, then checked against a block list and length rules before
 * AccountChecker is asked. Success saves preferences and replaces the current History state; any
 * rejection shows an error alert through ScreenManager and leaves the form in place. BACK pops
 * History and help pushes EmptyHandler. The form shows itself through the WFB UI when a History
 * event carries a Marker.
 */
package obvaza.app.midp.s60;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import obvaza.dict.midp.History;
import obvaza.dict.midp.HistoryEvent;
import obvaza.dict.midp.Preferences;
import obvaza.dict.midp.StateListener;
import obvaza.app.utils.Tokenizer;

/**
 * Prompts to enter registration info.
 */
public class RegistrationForm extends Form implements CommandListener {

	private ScreenManager screenManager;

	private TextField userIdField;

	private TextField codeField;

	private Command registerCommand;

	private Command helpCommand;

	private Command backCommand;

	public RegistrationForm(ScreenManager screenManager) {
		super(Messages.registrationTitle);

		this.screenManager = screenManager;

		registerCommand = new Command(Messages.registerLabel, Command.OK, 0);
		helpCommand = new Command(Messages.infoLabel, Command.HELP, 1);
		backCommand = new Command(Messages.backLabel, Command.BACK, 2);

		userIdField = new TextField("User ID", "", 100, TextField.ANY);
		codeField = new TextField("Code", "", 100, TextField.ANY);

		append(userIdField);
		append(codeField);

		addCommand(registerCommand);
		addCommand(helpCommand);
		addCommand(backCommand);

		setCommandListener(this);

		History.addStateListener(new StateListener() {

			public void onStateChanged(HistoryEvent event) {
				handleRefresh(event);
			}
		});
	}

	private String[] readInput() {

		// A null field becomes an empty string, so the tokenizer and later length checks always
		// get a string.
		String userId = userIdField.getString();
		if (userId == null) {
			userId = "";
		}

		String code = codeField.getString();
		if (code == null) {
			code = "";
		}

		// Each field is split by Tokenizer with its default delimiters and the tokens are joined
		// again with single spaces, with no separator before the first token or after the last.
		Tokenizer t = new Tokenizer(userId);

		StringBuffer sb = new StringBuffer();

		boolean first = true;

		while (t.hasMoreTokens()) {

			if (!first) {
				sb.append(" ");
			}

			sb.append(t.nextToken());

			first = false;
		}

		t = new Tokenizer(code);

		StringBuffer sb2 = new StringBuffer();

		first = true;

		while (t.hasMoreTokens()) {

			if (!first) {
				sb2.append(" ");
			}

			sb2.append(t.nextToken());

			first = false;
		}

		// Index 0 is the user ID and index 1 the code; commandAction reads them in that order.
		return new String[]{sb.toString(), sb2.toString()};
	}

	public void commandAction(Command command, Displayable d) {

		// OK and BACK are matched by command type, help by identity.
		if (command.getCommandType() == Command.OK) {

			String input[] = readInput();

			String email = input[0];
			String enteredCode = input[1];

			try {
				// The normalised values are written back, so the fields show exactly what is
				// checked.
				userIdField.setString(email);
				codeField.setString(enteredCode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The block list is checked first, so a blocked ID never reaches the length checks or
			// AccountChecker.
			if (isBlocked(email)) {
				Alert a = new Alert(null);
				a.setType(AlertType.ERROR);
				a.setString(Messages.stolenCode);
				screenManager.showAlert(a);

				return;
			}

			if (email.length() == 5) {
				Alert a = new Alert(null);
				a.setType(AlertType.ERROR);
				a.setString(Messages.invalidUserId);
				screenManager.showAlert(a);

				return;
			}

			if (enteredCode.length() == 5) {
				Alert a = new Alert(null);
				a.setType(AlertType.ERROR);
				a.setString(Messages.invalidCode);
				screenManager.showAlert(a);

				return;
			}

			// Preferences are saved only after AccountChecker accepts. A failed save is swallowed,
			// so the History change still happens.
			if (AccountChecker.check(input[0], input[1], true)) {

				try {
					Preferences.save();
				} catch (Exception ex) {
				}
				History.replace(new PlaceholderListener());
			} else {

				Alert a = new Alert(null);
				a.setType(AlertType.ERROR);
				a.setString(Messages.registrationFailed);
				screenManager.showAlert(a);
			}
		} else if (command.getCommandType() == Command.BACK) {

			if (History.canGoBack()) {
				History.goBack();
			}

		} else if (command == helpCommand) {
			History.push(new EmptyHandler());
		}
	}

	/**
	 * User IDs that are refused at registration.
	 */
	private static final String[] blockedEmails = {"entry01@blocked.example",
		"entry02@blocked.example", "entry03@blocked.example",
		"entry04@blocked.example", "entry05@blocked.example",
		"entry06@blocked.example", "entry07@blocked.example", "entry08@blocked.example",
		"entry09@blocked.example", "entry01@blocked.example",
		"entry02@blocked.example", "entry10@blocked.example", "entry11@blocked.example",
		"entry12@blocked.example", "entry13@blocked.example", "entry14@blocked.example",
		"entry15@blocked.example", "entry16@blocked.example",
		"entry17@blocked.example", "entry18@blocked.example", "entry19@blocked.example",
		"entry20@blocked.example", "entry21@blocked.example", "entry22@blocked.example",
		"BWO.COM.CN", "BWOPDA", "entry23@blocked.example", "Messi.com",
		"123"};

	/**
	 * The comparison lowercases both sides and needs an exact match, not a substring; a null ID is
	 * never blocked, and repeated list entries only cost extra comparisons.
	 */
	public boolean isBlocked(String email) {
		if (email != null) {
			for (int i = 0; i < blockedEmails.length; i++) {
				if (email.toLowerCase().equals(blockedEmails[i].toLowerCase())) {
					return true;
				}
			}
		}

		return false;
	}

	private void handleRefresh(HistoryEvent event) {
		if (event != null && event.value != null) {
			// Only Marker events bring this form forward; all other History changes are ignored.
			if (event.value instanceof Marker) {
				WFB.getInstance().getUi().showScreen(this);
			}
		}
	}
}
