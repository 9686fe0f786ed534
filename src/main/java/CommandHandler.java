/*
 * Handles soft-key commands for a Menu screen according to its current state. In state 2 it clears
 * the input text and removes the OK and Cancel commands. It then re-enters state 2 for OK or Retry
 * and returns to state 0 for anything else. In state 3 it clears the input, drops OK and moves to
 * the state Menu.getNextState reports. Other states ignore commands.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class CommandHandler
implements CommandListener {
    private final Menu screen;

    CommandHandler(Menu screen1) {
        this.screen = screen1;
    }

    public void commandAction(Command c, Displayable d) {
        switch (Menu.getState(this.screen)) {
            case 2: {
                Menu.setInputText(this.screen, "");
                this.screen.repaint();
                d.removeCommand(this.screen.okCommand);
                d.removeCommand(this.screen.cancelCommand);
                if (c.equals(this.screen.okCommand) || c.equals(this.screen.retryCommand)) {
                    this.screen.setState(2);
                    break;
                }
                this.screen.setState(0);
                break;
            }
            case 3: {
                Menu.setInputText(this.screen, "");
                d.removeCommand(this.screen.okCommand);
                this.screen.repaint();
                this.screen.setState(Menu.getNextState(this.screen));
                break;
            }
        }
    }
}
