/*
 * 09CO is the only column passed to setMandatoryError and to setPrimaryWarning.
 */
package mellevex.layout.validator;

public class DefaultschICD9Validator extends DBValidator
{
	protected void preValidate() {
		setMandatoryError("09CO");
	}

    public void validate() {
		setPrimaryWarning(new String[] { "09CO" });
    }

}
