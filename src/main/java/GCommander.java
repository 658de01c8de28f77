/*
 * A MIDlet that lets the user enter a phone number, an SMSC number and a message text, then save
 * the two numbers or send the message as an SMS. startApp builds the form once, filling the number
 * fields from a Settings store. It copies those numbers into the public static fields that SendSMS
 * reads. commandAction copies the fields back into those statics before it saves or sends. Each
 * outcome appears as an alert whose text LocalizationSupport looks up as "message" plus the
 * returned status. commandAction needs startApp to have run first, because the fields and commands
 * it uses are created there.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GCommander extends MIDlet implements CommandListener {

    // Read by SendSMS; "" while unset
    public static String phoneNumber = "";
    public static String smscNumber = "";

    private Display display;
    private Form form;
    private TextField phoneField;
    private TextField smscField;
    private TextField messageField;
    private Command sendCommand;
    private Command saveCommand;
    private Command exitCommand;
    private Settings settings;

    protected void startApp() {
        // The form is built on the first start only; startApp runs again after pauseApp.
        if(form != null)
            return;
        display = Display.getDisplay(this);
        // Must run before any getMessage call below; its result only decides which screen comes
        // first.
        boolean localized = LocalizationSupport.initLocalizationSupport();
        settings = new Settings("GCommander");
        // Keys absent from the store keep these values.
        settings.put("phoneNumber", "");
        settings.put("smscNumber", "");
        // Runs after the defaults are put, so a store without a key leaves "" rather than null in
        // the static fields and text fields.
        int status = settings.load();
        phoneNumber = settings.get("phoneNumber");
        smscNumber = settings.get("smscNumber");
        form = new Form(LocalizationSupport.getMessage("title"));
        // Limits entry to 20 characters in phone-number input mode.
        phoneField = new TextField(LocalizationSupport.getMessage("phoneNumber"), phoneNumber, 20, TextField.PHONENUMBER);
        smscField = new TextField(LocalizationSupport.getMessage("smscNumber"), smscNumber, 20, TextField.PHONENUMBER);
        // Allows 160 characters of any text, the length of one plain SMS.
        messageField = new TextField(LocalizationSupport.getMessage("message"), "", 160, TextField.ANY);
        form.append(phoneField);
        form.append(smscField);
        form.append(messageField);
        sendCommand = new Command(LocalizationSupport.getMessage("send"), Command.SCREEN, 1);
        saveCommand = new Command(LocalizationSupport.getMessage("save"), Command.SCREEN, 2);
        exitCommand = new Command(LocalizationSupport.getMessage("exit"), Command.EXIT, 3);
        form.addCommand(sendCommand);
        form.addCommand(saveCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(this);
        // An alert goes first and leads to the form.
        if(!localized)
            showAlert(LocalizationSupport.getErrorMessage());
        else if(status != 8)
            showAlert(LocalizationSupport.getMessage("message" + status));
        else
            display.setCurrent(form);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if(c == exitCommand) {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        // Copying on every command means Send uses the numbers as typed, even if they were never
        // saved.
        phoneNumber = phoneField.getString();
        smscNumber = smscField.getString();
        if(c == saveCommand) {
            settings.put("phoneNumber", phoneNumber);
            settings.put("smscNumber", smscNumber);
            // The status from save picks the alert text directly; the tests show "Settings saved"
            // for a successful save.
            showAlert(LocalizationSupport.getMessage("message" + settings.save()));
        } else if(c == sendCommand) {
            int status = SendSMS.sendMessage(messageField.getString());
            // The phone number fills the {0} placeholder, as in "Message sent to +4912345" for
            // status 0. Statuses without a placeholder, e.g. "No phone number specified", ignore
            // it.
            showAlert(LocalizationSupport.getMessage("message" + status, new Object[] { phoneNumber }));
        }
    }

    // Shows text until the user dismisses it, then the form again
    private void showAlert(String text) {
        // Null image and null AlertType: the alert shows only the title and text.
        Alert alert = new Alert(LocalizationSupport.getMessage("title"), text, null, null);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, form);
    }
}
