/*
 * Checks a location record: three mandatory columns, uniqueness of LOUI and LONA, and a LONA that
 * may not equal the INDEX_LOCATION_OTHER message text. It then clears ULDU to "no" through
 * setEachRecordsValue for every user-location row marked "yes", keyed by that row's ULID and ULUI.
 */
package mellevex.layout.validator;

import mellevex.util.LocalizedMessage;

public class DefaultlocationValidator extends DBValidator
{
    protected void preValidate()
    {
        setMandatoryError("LOUI");
        setMandatoryError("LONA");
        setMandatoryError("LOTZ");
    }

    public void validate()
    {
    	mustBeUnique("LOUI", "locationPage", false);
        mustBeUnique("LONA", "locationPage", false);
        // make sure location name is not Other
        if(LocalizedMessage.getSimpleMessage("INDEX_LOCATION_OTHER").equals(getValue("LONA"))) {
            // The reserved name is whatever getSimpleMessage returns, compared exactly, so a value
            // differing in case or spacing passes.
            m_errors.add(getValue("LONA") + " " + LocalizedMessage.getSimpleMessage("LOCATIONVALIDATOR_NAME_RESERVED"));
        }

        RecordIterator ri = getIterator(m_userLocationTable);
        while(ri.next()) {
            // Rows whose ULDU is anything other than "yes", including null, are left untouched.
            if("yes".equals(ri.getValue("ULDU"))) {
                String locationId = ri.getValue("ULID");    
                String userId = ri.getValue("ULUI");    
                setEachRecordsValue(m_userLocationTable, "ULDU", "no", "ULID", locationId, "ULUI", userId);
            }
        }
    }
}
