/*
 * 0INA is the only column passed to setMandatoryError and to setPrimaryWarning.
 */
package mellevex.layout.validator;

public class DefaultschInsurerValidator extends DBValidator
{
	protected void preValidate() {
		setMandatoryError("0INA");
	}

    public void validate() {
		setPrimaryWarning(new String[] { "0INA" });
    }

}
