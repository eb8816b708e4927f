/*
 * Checks a doctype record on save and adds messages to m_errors and m_warnings. preValidate passes
 * DTNA and DTUI to setMandatoryError. validate runs a fixed sequence of checks: mustBeUnique on
 * those two columns, a guard on an ID that was "0", and a guard on "Study" records. It then warns
 * on repeated names in m_doctypeGroupTable and m_doctypeUserTable. Finally, for each of eight
 * flags set to "yes" here, it calls setEachRecordsValue on m_doctypeTable with "no" and this
 * record's DTUI.
 */
package mellevex.layout.validator;

import mellevex.util.LocalizedMessage;

import java.text.Format;
import java.util.Properties;

public class DefaultDoctypeValidator extends DBValidator {

    protected void preValidate() {
        setMandatoryError("DTNA");
        setMandatoryError("DTUI");
    }

    public void validate() {

        mustBeUnique("DTNA", "doctypePage");
        mustBeUnique("DTUI", "doctypePage");

		// the doctype with ID zero must keep its ID
		String newID = m_rootRec.getCurrentValue("DTUI", "");

		// With the "" default, a missing old value never equals "0", so only a record whose old
		// DTUI was "0" is checked. For example, old "0" and new "5" adds the error, while old "0"
		// and new "0" passes.
		String oldID = m_rootRec.getOldValue("DTUI", "");
		if ("0".equals(oldID)) {
			// if id changed from zero
			if (!"0".equals(newID)) {
				m_errors.add(LocalizedMessage.getSimpleMessage("DEFAULT_DOCTYPE_VALIDATOR_ZERO_ID_UNDEFINED_CHANGED"));
			}
		}

        // Each flag defaults to "no", so an absent flag never matches. Because the conditions are
        // joined with ||, only one error is added even when several flags are "yes".
        if("Study".equals(m_rootRec.getCurrentValue("DTBE",""))){
            if("yes".equals(m_rootRec.getCurrentValue("DTOD","no"))
                || "yes".equals(m_rootRec.getCurrentValue("DTPD","no"))
                || "yes".equals(m_rootRec.getCurrentValue("DTOU","no"))
                || "yes".equals(m_rootRec.getCurrentValue("DTPU","no"))){
                m_errors.add(LocalizedMessage.getSimpleMessage("DEFAULT_DOCTYPE_VALIDATOR_CANNOT_SET_DOCUMENT"));
            }
        }

        // The Properties object acts as a three-state map per name: absent, "Exists", or
        // "Warninged". For names A, A, A the first sets "Exists" and the second adds a warning and
        // sets "Warninged". The third matches neither branch, so each repeated name is warned
        // about once.
        Properties dgNames = new Properties();
        RecordIterator doctypeGroupIterator =  getIterator(m_doctypeGroupTable);
        while (doctypeGroupIterator.next()) {
            String groupname = doctypeGroupIterator.getValue("DGNA");
            // Rows with no DGNA are skipped and never counted as duplicates.
            if(groupname == null){
                continue;
            }
            if("Exists".equals(dgNames.getProperty(groupname))){
                m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_GROUP",
                        new Format[]{null}, new Object[]{groupname}, false));
                dgNames.setProperty(groupname, "Warninged");
            }else if(dgNames.getProperty(groupname) == null){
                dgNames.setProperty(groupname, "Exists");
            }
        }

        // The same three-state count as for groups, applied to DUNA values in m_doctypeUserTable.
        Properties duNames = new Properties();
        RecordIterator doctypeUserIterator =  getIterator(m_doctypeUserTable);
        while (doctypeUserIterator.next()) {
            String user = doctypeUserIterator.getValue("DUNA");
            if(user == null){
                continue;
            }
            if("Exists".equals(duNames.getProperty(user))){
                m_warnings.add(LocalizedMessage.getCompoundMessage("DEFAULT_DOCTYPE_VALIDATOR_TWO_OR_MORE_USER",
                        new Format[]{null}, new Object[]{user}, false));
                duNames.setProperty(user, "Warninged");
            }else if(duNames.getProperty(user) == null){
                duNames.setProperty(user, "Exists");
            }
        }

		// These calls run whether or not errors were added above. Each passes newID, read from
		// DTUI at the start of validate.
		if ("yes".equals(m_rootRec.getCurrentValue("DTQD", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTQD", "no", "DTUI", newID);
		}
		if ("yes".equals(m_rootRec.getCurrentValue("DTAD", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTAD", "no", "DTUI", newID);
		}
		if ("yes".equals(m_rootRec.getCurrentValue("DTOD", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTOD", "no", "DTUI", newID);
		}
		if ("yes".equals(m_rootRec.getCurrentValue("DTPD", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTPD", "no", "DTUI", newID);
		}
		if ("yes".equals(m_rootRec.getCurrentValue("DTQU", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTQU", "no", "DTUI", newID);
		}
		if ("yes".equals(m_rootRec.getCurrentValue("DTAU", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTAU", "no", "DTUI", newID);
		}
		if ("yes".equals(m_rootRec.getCurrentValue("DTOU", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTOU", "no", "DTUI", newID);
		}
		if ("yes".equals(m_rootRec.getCurrentValue("DTPU", "no"))) {
			setEachRecordsValue(m_doctypeTable, "DTPU", "no", "DTUI", newID);
		}

    }

}
