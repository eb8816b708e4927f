/*
 * Checks a scheduling facility record: 0FNA goes to setMandatoryError and setPrimaryWarning. On a
 * "fieldChange" refresh of 0FOF or 0FOT, copyValues pairs that column with each of its seven
 * numbered counterparts. Any other refresh column or refresh type copies nothing.
 */
package mellevex.layout.validator;

public class DefaultschFacilityValidator extends DBValidator
{

	protected void preValidate() {
		setMandatoryError("0FNA");
		if ("fieldChange".equals(getRefreshType())) {
			String refreshColId = getRefreshingColid();

			if ("0FOF".equals(refreshColId)) {
				copyValues(new String[][] {
						{ "0FOF", "0FF1" },
						{ "0FOF", "0FF2" },
						{ "0FOF", "0FF3" },
						{ "0FOF", "0FF4" },
						{ "0FOF", "0FF5" },
						{ "0FOF", "0FF6" },
						{ "0FOF", "0FF7" }
				},null,null);
			}

			if ("0FOT".equals(refreshColId)) {
				copyValues(new String[][] {
						{ "0FOT", "0FT1" },
						{ "0FOT", "0FT2" },
						{ "0FOT", "0FT3" },
						{ "0FOT", "0FT4" },
						{ "0FOT", "0FT5" },
						{ "0FOT", "0FT6" },
						{ "0FOT", "0FT7" }
				},null,null);
			}
		}
	}

    public void validate() {
		setPrimaryWarning(new String[] {
			"0FNA",
		});
    }

}
