import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Name and email entry for a finished round. It either saves the score locally or also submits it
 * online.
 */
public final class ScoreSubmitForm extends Form implements CommandListener {

	GameMidlet midlet;
	boolean isGameOver;
	int score;
	// the score of this result went into the top five: a try again online doesn't add it twice
	boolean scoreSaved;
	HttpConnection connection;
	static RecordStore recordStore;

	public static String scoreData;

	TextField nameField, emailField;

	Command cancelCommand, okCommand;


	public ScoreSubmitForm(GameMidlet midlet) {
		super("Submit Your Score");

		this.midlet = midlet;

		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);

		nameField = new TextField("Your name:", "", 15, TextField.ANY);

		emailField = new TextField("Email:", "", 30, TextField.ANY);

		nameField.setString(GameMidlet.playerName);
		emailField.setString(GameMidlet.playerEmail);

		addCommand(okCommand);
		addCommand(cancelCommand);

		append(nameField);
		append(emailField);

		setCommandListener(this);
	}

	final void setResult(boolean gameOver, int score) {
		this.isGameOver = gameOver;


		this.score = score;
		scoreSaved = false;

		nameField.setString(GameMidlet.playerName);
		emailField.setString(GameMidlet.playerEmail);

		// an online submission took the fields and OK away
		deleteAll();
		append(nameField);
		append(emailField);
		addCommand(okCommand);
	}

	/**
	 * Handles command actions for the form.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// Both fields must be non-empty. Otherwise an alert shows for 3 s and the form stays.
			if (nameField.getString().length() == 0 || emailField.getString().length() == 0) {
				Alert errorAlert = new Alert("ERROR");
				errorAlert.setString("Name and email can not be blank");
				errorAlert.setType(AlertType.ERROR);
				errorAlert.setTimeout(3000);

				DisplayProvider.getDisplay(midlet).setCurrent(errorAlert);
			} else {
				GameMidlet.playerName = nameField.getString();
				GameMidlet.playerEmail = emailField.getString();

				// A round that is not over only saves locally and returns to the menu. A finished
				// game shows a summary and submits online, which also saves locally.
				if (!isGameOver) {
					saveScore();

					GameCanvas.scenes[1].setState(0);

					DisplayProvider.getDisplay(midlet).setCurrent(midlet.canvas);
				} else {
					GameMidlet.playerName = nameField.getString();
					GameMidlet.playerEmail = emailField.getString();
					append("Name:" + GameMidlet.playerName + "\nEmail: " + GameMidlet.playerEmail
							+ "\nContrystr: " + GameMidlet.playerCountry + "\nScore: " + score + "\n");
					// the request waits on the network: not on the event thread
					new Thread() {
						public void run() {
							submitOnline();
						}
					}.start();
				}
			}
		} else if (command == cancelCommand) {
			GameCanvas.scenes[1].setState(0);

			DisplayProvider.getDisplay(midlet).setCurrent(midlet.canvas);
		}
	}

	/**
	 * This method will check if the last score is contained
	 * in the top five records and it will eventually re-arrange the list
	 * of scores
	 */
	private boolean updateTopScores() {
		boolean modified = false;
		// Compare the last score to the top five records
		// and re arrange the ranking records
		int sc = score;
		String nm = GameMidlet.playerName;
		// the delimiters of the saved list can't stand in a name there
		for (int i = 0; i < GameMidlet.SCORE_DELIMITERS.length(); i++) {
			nm = nm.replace(GameMidlet.SCORE_DELIMITERS.charAt(i), '_');
		}

		// Insertion into the sorted top five: the new entry is swapped in and the displaced one
		// moves down, and the last displaced entry drops out. Example: {50,40,30,20,10} with 35
		// gives {50,40,35,30,20}. A score equal to an entry lands below it.
		for (int i = 0; i < 5; i++) {
			if (GameMidlet.highScores[i] < sc) {
				modified = true;
				int tmpSc = GameMidlet.highScores[i];
				GameMidlet.highScores[i] = sc;
				sc = tmpSc;

				String tmpNm = GameMidlet.highScoreNames[i];
				GameMidlet.highScoreNames[i] = nm;
				nm = tmpNm;
			}
		}

		// Each slot uses its own delimiter pair, ending with player name, email and country. The
		// delimiter order here matches the default record.
		scoreData =
				GameMidlet.highScoreNames[0] + "@" + GameMidlet.highScores[0] + "/" +
				GameMidlet.highScoreNames[1] + "*" + GameMidlet.highScores[1] + "~" +
				GameMidlet.highScoreNames[2] + "^" + GameMidlet.highScores[2] + "(" +
				GameMidlet.highScoreNames[3] + ")" + GameMidlet.highScores[3] + "!" +
				GameMidlet.highScoreNames[4] + "#" + GameMidlet.highScores[4] + "%" +
				GameMidlet.playerName + "&" +
				GameMidlet.playerEmail + "$" +
				GameMidlet.playerCountry + "+";

		return modified;
	}

	/**
	 * Saves the high scores data to the record store.
	 */
	public final void saveScore() {
		// scoreData is rebuilt even when the ranking did not change, so the record is always
		// rewritten.
		updateTopScores();
		try {
			byte[] data;
			try {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				DataOutputStream dOut = new DataOutputStream(bOut);
				dOut.writeUTF(scoreData);
				data = bOut.toByteArray();
				dOut.close();
			} catch (IOException ioe) {
				throw new RecordStoreException();
			}
			recordStore = RecordStore.openRecordStore("_F_BasketBall", true);
			// Overwrite the first record
			recordStore.setRecord(1, data, 0, data.length);
			closeRecordStore();
		} catch (RecordStoreException re) {
			System.out.println("xxxxxxxxx");
		}
	}

	/**
	 * Submits the score to the online high score server over HTTP.
	 */
	private void submitOnline() {
		append("Please wait while retrieving online scores...");
		try {
			String url = "http://scores.example/backend/scoresubmission.asp?game=F_BasketBall&name=" +
					encodeParam(GameMidlet.playerName.replace(' ', '_')) + "&score=" + score +
					"&series=N60" + "&email=" + encodeParam(GameMidlet.playerEmail) +
					"&country=" + encodeParam(String.valueOf(GameMidlet.playerCountry));

			connection = (HttpConnection) Connector.open(url);
			// Sends the request and waits. Any status code counts as submitted; only an exception
			// shows Connection Failed.
			connection.getResponseCode();

			while (size() > 0) {
				delete(size() - 1);
			}

			// Removing OK blocks a second submission. setResult puts the fields and OK back.
			removeCommand(okCommand);
			GameCanvas.scenes[1].setState(0);
			DisplayProvider.getDisplay(midlet).setCurrent(midlet.canvas);
		} catch (Exception e) {
			e.printStackTrace();
			while (size() >= 1) {
				delete(size() - 1);
			}
			append("Connection Failed\n");
		} finally {
			try {
				// connection is null if open threw. The empty catch absorbs that too.
				connection.close();
			} catch (Exception e) {
			}
		}
		// Runs whether the submission succeeded or failed. On a retry, scoreSaved keeps the score
		// from entering the top five twice.
		if (!scoreSaved) {
			saveScore();
			scoreSaved = true;
		}
	}

	/**
	 * Percent-encodes the UTF-8 bytes, keeping only letters, digits and - _ . ~. Example: a space
	 * becomes %20. Masking with 0xFF keeps bytes at 0x80 and above positive for the hex lookup.
	 */
	static String encodeParam(String value) throws UnsupportedEncodingException {
		byte[] bytes = value.getBytes("UTF-8");
		StringBuffer sb = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '~') {
				sb.append((char) b);
			} else {
				sb.append('%');
				sb.append("0123456789ABCDEF".charAt(b >> 4));
				sb.append("0123456789ABCDEF".charAt(b & 0x0F));
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the default high scores record to the record store.
	 */
	private static void createDefaultRecord() {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DataOutputStream dOut = new DataOutputStream(bOut);
		try {
			byte[] data;
			try {
				// Five placeholder entries with score 0 and empty player name, email and country.
				scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";

				dOut.writeUTF(scoreData);
				data = bOut.toByteArray();
				dOut.close();
			} catch (IOException ioe) {
				System.out.println(ioe);
				throw new RecordStoreException();
			}
			// Needs recordStore open, as loadScores leaves it. The first record added to a new
			// store gets ID 1, which is the ID saveScore and loadScores use.
			recordStore.addRecord(data, 0, data.length);
		} catch (RecordStoreException re) {
			// loadScores closes again afterwards. closeRecordStore tolerates that because it nulls
			// the field.
			closeRecordStore();
			System.out.println(re);
		}
	}

	/**
	 * Accessor method for high scores string. This method uses
	 * RecordStore to load high scores data from the devices
	 * memory.
	 */
	public static void loadScores() {
		try {
			recordStore = RecordStore.openRecordStore("_F_BasketBall", true);

			if (recordStore.getNumRecords() == 0) {
				//Calls the method designed to create the initial data record
				createDefaultRecord();
			} else {
				byte[] data = recordStore.getRecord(1);
				if (data != null) {
					try {
						ByteArrayInputStream bIn = new ByteArrayInputStream(data);
						DataInputStream dIn = new DataInputStream(bIn);
						// If reading fails, scoreData keeps its previous value.
						scoreData = dIn.readUTF();
						dIn.close();

						// Fall back to the default scores when the stored data is empty
						if (scoreData.equals("")) {
							scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
						}
					} catch (IOException exception) {
					}
				}
			}
		} catch (RecordStoreException re) {
			System.out.println(re);
		}
		closeRecordStore();
	}

	private static void closeRecordStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException re) {
			}
			recordStore = null;
		}
	}


}
