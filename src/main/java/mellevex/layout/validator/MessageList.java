package mellevex.layout.validator;

import java.util.ArrayList;

/**
 * The errors or the warnings of a validation, one text each.
 */
public class MessageList extends ArrayList<String> {
}
