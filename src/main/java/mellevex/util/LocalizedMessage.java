package mellevex.util;

import java.text.Format;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of the application, from the message file mellevex/util/messages.properties.
 */
public class LocalizedMessage {
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("mellevex.util.messages");

	/** @return the text of the key, or the key itself when the message file has no such text */
	public static String getSimpleMessage(String key) {
		return MESSAGES.containsKey(key) ? MESSAGES.getString(key) : key;
	}

	/**
	 * @param formats the format of each argument, null for the default one
	 * @param args the values put in at {0}, {1} ...
	 * @param flag kept for the callers' form; it changes nothing here
	 * @return the text of the key with the arguments filled in
	 */
	public static String getCompoundMessage(String key, Format[] formats, Object[] args, boolean flag) {
		MessageFormat format = new MessageFormat(getSimpleMessage(key));
		format.setFormats(formats);
		return format.format(args);
	}
}
