/*
 * Shows a block of text in a form titled with the given header and makes that form the current
 * screen on construction. Its only command is the midlet's back command, and any command returns
 * the display to the parent screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class FoundBox extends Form implements CommandListener {
    midlet midlet;
    Displayable parent;
    String text;

    FoundBox(String header, midlet midlet, Displayable parent, String text) {
        super(header);
        this.midlet = midlet;
        this.parent = parent;
        append(new StringItem(null, text));
        setCommandListener(this);
        addCommand(midlet.BACK_CMD);
        Display.getDisplay(midlet).setCurrent(this);
    }
    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(midlet).setCurrent(parent);
    }
}
