/*
 * Prepares a scheduling device record. preValidate makes three columns mandatory and, only on a
 * "fieldChange" refresh, copies values depending on which column triggered it. validate passes
 * four columns to setPrimaryWarning.
 */
package mellevex.layout.validator;

public class DefaultschDeviceValidator extends DBValidator
{
	protected void preValidate() {
		setMandatoryError("0DNA");
		setMandatoryError("0DFA");
		setMandatoryError("0DTY");

		if ("fieldChange".equals(getRefreshType())) {
			String refreshColId = getRefreshingColid();
			// On a 0EPI change, every procedure row under each refreshing record is scanned, and
			// each non-empty 0HTI is written to 0ETI. With several rows the last non-empty one
			// wins; for "08:00", "", "09:30" the result is "09:30".
			if ("0EPI".equals(refreshColId)) {
				RecordIterator dRec = getRefreshingRecords();
				if (!dRec.isEmpty()) {
					while (dRec.next()) {
						RecordIterator ri = dRec.getIterator(m_schProcedureTable);
						while (ri.next()) {
							String sTime = ri.getValue("0HTI");
							// If procedure time is set, set TIME of the device
							if (sTime != null && !"".equals(sTime))
								dRec.setValue("0ETI",sTime);
						}
					}
				}
			}

			// On a 0DFA change, copyValues runs once per m_schFacilityTable row. Each pair names a
			// facility 0F column and its device 0D counterpart.
			if ("0DFA".equals(refreshColId)) {
				RecordIterator dRec = getIterator(m_schFacilityTable);
				while (dRec.next()) {
					copyValues(new String[][] {
						{ "0FOD", "0DOD" },
						{ "0FOF", "0DOF" },
						{ "0FOT", "0DOT" },
						{ "0FF1", "0DF1" },
						{ "0FT1", "0DT1" },
						{ "0FF2", "0DF2" },
						{ "0FT2", "0DT2" },
						{ "0FF3", "0DF3" },
						{ "0FT3", "0DT3" },
						{ "0FF4", "0DF4" },
						{ "0FT4", "0DT4" },
						{ "0FF5", "0DF5" },
						{ "0FT5", "0DT5" },
						{ "0FF6", "0DF6" },
						{ "0FT6", "0DT6" },
						{ "0FF7", "0DF7" },
						{ "0FT7", "0DT7" }
					},dRec,null);
				}
			}

			// Each pair puts 0DOF with one of 0DF1 to 0DF7. The 0DOT block below does the same for
			// 0DT1 to 0DT7.
			if ("0DOF".equals(refreshColId)) {
				copyValues(new String[][] {
					{ "0DOF", "0DF1" },
					{ "0DOF", "0DF2" },
					{ "0DOF", "0DF3" },
					{ "0DOF", "0DF4" },
					{ "0DOF", "0DF5" },
					{ "0DOF", "0DF6" },
					{ "0DOF", "0DF7" }
				},null,null);
			}

			if ("0DOT".equals(refreshColId)) {
				copyValues(new String[][] {
					{ "0DOT", "0DT1" },
					{ "0DOT", "0DT2" },
					{ "0DOT", "0DT3" },
					{ "0DOT", "0DT4" },
					{ "0DOT", "0DT5" },
					{ "0DOT", "0DT6" },
					{ "0DOT", "0DT7" }
				},null,null);
			}
		}
	}

    public void validate() {
		setPrimaryWarning(new String[] { "0DNA", "0DFA", "0DTY", "0DAE" });
    }

}
