/*
 * Loads a locale-specific properties resource into a static key-to-message table and fills
 * numbered {n} placeholders in messages taken from it. initLocalizationSupport tries the
 * full-locale resource, then the two-letter variant, then the default "/messages.properties", and
 * parses the file through loadProperties, readLine, isLineContinued and unescape. getMessage first
 * initialises if the table is still null, looks up the key and passes the text to format, which
 * hands each placeholder to formatArgument. Missing keys, failed initialisation and bad
 * placeholders all come out as "???". All state is static and shared: the table, the last error
 * text and the CR flag that readLine carries between calls.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class LocalizationSupport {

    private static Hashtable messages;
    private static String errorMessage = null;
    // Set when readLine has just read a '\r', so that the '\n' of a CRLF is skipped
    private static boolean afterCR = false;

    // Initialises localisation support (loads the appropriate localised message resources)
    static public boolean initLocalizationSupport() {
        // The microedition.locale property may be null; the overload then skips the localised
        // lookups.
        String locale = System.getProperty("microedition.locale");
        return initLocalizationSupport(locale);
    }
    static public boolean initLocalizationSupport(String locale) {
        // The Runtime instance's class only anchors getResourceAsStream; the leading '/' makes
        // every resource name absolute.
        Class c = Runtime.getRuntime().getClass();
        InputStream messagesPropertiesIS = null;
        try {
            if(locale != null && locale.length() > 1) {
                // Splits "/messages.properties" into "/messages" and ".properties". For locale
                // "en-US" the code tries "/messages_en_US.properties" first, then
                // "/messages_en.properties".
                int extPosition = "/messages.properties".lastIndexOf('.');
                String messagesName = "/messages.properties".substring(0, extPosition);
                String messagesExt = "/messages.properties".substring(extPosition);
                locale = locale.replace('-', '_');
                messagesPropertiesIS = c.getResourceAsStream(messagesName + "_" + locale + messagesExt);
                // The fallback keeps only the first two characters, so "en_US" becomes "en".
                if(messagesPropertiesIS == null)
                    messagesPropertiesIS = c.getResourceAsStream(messagesName + "_" + locale.substring(0, 2) + messagesExt);
            }
            if(messagesPropertiesIS == null)
                messagesPropertiesIS = c.getResourceAsStream("/messages.properties");
            if(messagesPropertiesIS == null) {
                // Only the default resource is left to try, so a null stream here means no message
                // file exists at all.
                errorMessage = LocalizationSupport.format("Error when initializing localization support, reason: {0}", new Object[] { "No messages found"} );
                return false;
            }
            // A fresh table replaces any earlier one, so initialising again discards the messages
            // loaded before.
            messages = new Hashtable();
            loadProperties(messagesPropertiesIS);
        } catch(Exception ex) {
            // Parse errors thrown from loadProperties and unescape also end up here.
            errorMessage = LocalizationSupport.format("Error when initializing localization support, reason: {0}", new Object[] { ex.getMessage()} );
            return false;
        } finally {
            // Once a stream has been opened it is closed on every path; errors from close are
            // ignored.
            try {
                if(messagesPropertiesIS != null)
                    messagesPropertiesIS.close();
            } catch(IOException ex) {
            }
        }
        return true;
    }

    /**
     * Holds the text of the last failure, null until a failure happens; a later successful
     * initialisation does not clear it.
     */
    static public String getErrorMessage() {
        return errorMessage;
    }

    // This is the getMessage() that you call to get the value of a message key (eg: message0, message1...)
    static public final String getMessage(String key) {
        return getMessage(key, null);
    }

    /**
     * sub may be null, in which case every placeholder formats as "???".
     */
    static public final String getMessage(String key, Object[] sub) {
        if(messages == null && !initLocalizationSupport())
            return "???";
        String message;
        if((message = (String)messages.get(key)) == null)
            return "???";
        return format(message, sub);
    }

    // Fills the {n} placeholders of a message with the elements of sub
    private static String format(String message, Object[] sub) {
        StringBuffer result = new StringBuffer();
        // Depth counts braces, and only a '{' that brings it to 1 opens a placeholder. So
        // in "a{{0}}b" the inner text "{0" is not a number and formats as "???". With "Hi {0}!"
        // and sub {"Bob"} the result is "Hi Bob!".
        int start = -1;
        int len = message.length();
        int copied = 0;
        int depth = 0;
        for(int i = 0; i < len; i++) {
            // Opening a placeholder first flushes the plain text between the last copy point and
            // this brace.
            if(message.charAt(i) == '{' && ++depth == 1) {
                start = i;
                result.append(message.substring(copied, i));
                copied = i;
            }
            if(message.charAt( i ) == '}') {
                // Only the brace that closes depth 1 ends a placeholder, and the whole "{...}" is
                // replaced.
                if(depth == 1) {
                    String argument = message.substring( start + 1, i );
                    result.append(LocalizationSupport.formatArgument(argument, sub));
                    start = -1;
                    copied = i + 1;
                }
                depth--;
            }
        }
        // An unclosed placeholder takes the rest of the message as its argument. "Hi {0" with sub
        // {"Bob"} gives "Hi Bob".
        if(depth > 0) {
            String argument = message.substring(start + 1);
            result.append(LocalizationSupport.formatArgument(argument, sub));
        } else
            result.append(message.substring(copied));
        return result.toString();
    }

    // Loads a properties file into the message table
    private static synchronized void loadProperties(InputStream in) throws IOException {
        // The reader uses the default character encoding, so other characters must be written as
        // unicode escapes.
        InputStreamReader r = new InputStreamReader(in);
        String line;
        // Reset so that a '\r' ending an earlier load cannot swallow the first '\n' of this one.
        afterCR = false;
        while((line = readLine(r)) != null) {
            // Blank lines are skipped.
            if (line.length() > 0) {
                String nextLine;
                char firstChar;
                String key;
                String value;
                int len = line.length();
                int fstIndex;
                // Leading whitespace is skipped. A line made only of whitespace is ignored, and
                // one whose first visible character is '#' or '!' is a comment.
                for(fstIndex = 0; fstIndex < len; fstIndex++) {
                    if(" \t\r\n\f".indexOf(line.charAt(fstIndex)) == -1)
                        break;
                }
                if (fstIndex != len) {
                    if (((firstChar = line.charAt(fstIndex)) != '#') && ((firstChar != '!'))) {
                        // Each joined line loses its trailing backslash and the next line loses
                        // its leading whitespace, so "a=b\" followed by "   c" becomes "a=bc". At
                        // end of input an empty line is joined, which ends the loop.
                        while (isLineContinued(line)) {
                            if ((nextLine = readLine(r)) == null)
                                nextLine = "";
                            String lineFirstPart = line.substring(0, len - 1);
                            int startIndex;
                            for(startIndex = 0; startIndex < nextLine.length(); startIndex++) {
                                if(" \t\r\n\f".indexOf(nextLine.charAt(startIndex)) == -1)
                                    break;
                            }
                            nextLine = nextLine.substring(startIndex, nextLine.length());
                            line = lineFirstPart + nextLine;
                            len = line.length();
                        }
                        String separators = "=: \t\r\n\f";
                        int sepIndex;
                        // The key ends at the first separator not preceded by a backslash, so
                        // "a\=b=c" gives key "a=b" once unescaped.
                        for(sepIndex = fstIndex; sepIndex < len; sepIndex++) {
                            firstChar = line.charAt(sepIndex);
                            if (firstChar == '\\') {
                                sepIndex++;
                                continue;
                            }
                            if (separators.indexOf(firstChar) != -1)
                                break;
                        }
                        // Skips whitespace after the key, at most one '=' or ':', then more
                        // whitespace. Both "key = value" and "key value" give the value "value".
                        int k = sepIndex;
                        for(; k < len; k++) {
                            firstChar = line.charAt(k);
                            if (" \t\r\n\f".indexOf(firstChar) == -1)
                                break;
                        }
                        if((k < len) && (("=:".indexOf(line.charAt(k))) != -1))
                            k++;
                        for(; k < len; k++) {
                            firstChar = line.charAt(k);
                            if (" \t\r\n\f".indexOf(firstChar) == -1)
                                break;
                        }
                        key = line.substring(fstIndex, sepIndex);
                        // A line with no separator is a key with an empty value.
                        value = (sepIndex < len) ? line.substring(k, len) : "";
                        key = unescape(key);
                        value = unescape(value);
                        // A key that appears again overwrites the earlier value.
                        messages.put(key, value);
                    }
                }
            }
        }
    }

    // Reads a line for loadProperties, without its terminator ('\r', '\n' or "\r\n"). Returns
    // null only at the end of input when nothing was read.
    private static String readLine(InputStreamReader r) throws IOException {
        StringBuffer line = new StringBuffer();
        int rChar;
        while((rChar = r.read()) != -1) {
           // A '\n' right after a '\r' is dropped, so CRLF ends only one line. An empty line comes
           // back as "", not null.
           boolean crlf = afterCR && (rChar == '\n');
           afterCR = (rChar == '\r');
           if(crlf)
            continue;
           if((rChar == '\r') || (rChar == '\n'))
            return line.toString();
           else
            line.append((char)rChar);
        }
        // Text at end of input with no terminator is still returned as the last line.
        if(line.length() > 0)
            return line.toString();
        else
            return null;
    }

    // A line is continued when it ends with an odd number of backslashes.
    private static boolean isLineContinued(String line) {
        int slashCount = 0;
        int index = line.length() - 1;
        // Only consecutive trailing backslashes are counted: two of them are an escaped backslash,
        // not a continuation.
        while((index >= 0) && (line.charAt(index--) == '\\'))
            slashCount++;
        return (slashCount % 2 == 1);
    }

    // Resolves backslash escapes, including unicode escapes; a malformed unicode escape
    // gives "???".
    private static String unescape(String str) {
        int len = str.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x<len; ) {
            char aChar = str.charAt( x++ );
            if (aChar == '\\') {
                // Unknown escapes keep the character itself, so "\:" becomes ":".
                aChar = str.charAt( x++ );
                if (aChar == 'u') {
                    int value = 0;
                    // Four hex digits build the code point, e.g. "0041" gives 0x41, 'A'. With
                    // fewer than four characters left, charAt throws
                    // StringIndexOutOfBoundsException, which initLocalizationSupport catches and
                    // reports as a failed load.
                    for (int i = 0; i < 4; i++) {
                        aChar = str.charAt( x++ );
                        switch (aChar) {
                          case '0': case '1': case '2': case '3': case '4':
                          case '5': case '6': case '7': case '8': case '9':
                             value = (value << 4) + aChar - '0';
                          break;
                          case 'a': case 'b': case 'c':
                          case 'd': case 'e': case 'f':
                             value = (value << 4) + 10 + aChar - 'a';
                          break;
                          case 'A': case 'B': case 'C':
                          case 'D': case 'E': case 'F':
                             value = (value << 4) + 10 + aChar - 'A';
                          break;
                          default:
                              return "???";
                        }
                    }
                    outBuffer.append((char)value);
                } else {
                    if (aChar == 't') aChar = '\t';
                    else if (aChar == 'r') aChar = '\r';
                    else if (aChar == 'n') aChar = '\n';
                    else if (aChar == 'f') aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
        }

    // Formats an argument to be used in a string (ie: "{0}")
    private static String formatArgument(String argument, Object[] sub) {
        try {
            // The whole argument must parse as an int; " 0" with a space, or text such as "name",
            // throws and formats as "???".
            int position = Integer.parseInt(argument);
            Object value;
            // A null array, an index outside sub, or a null element all give "???".
            if ((sub == null) ||
                (position < 0) ||
                (position >= sub.length) ||
                ((value = sub[position]) == null))
                return "???";
            else
                return value.toString();
        } catch (NumberFormatException nfe) {
            return "???";
        }
    }

}
