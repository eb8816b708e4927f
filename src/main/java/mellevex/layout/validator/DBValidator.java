package mellevex.layout.validator;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMSession;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.LDSRecord;
import mellevex.types.date.TimeStamp;
import mellevex.types.flag.IMTypeur;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The base of the validators of layouts whose records are stored in the database: the values of
 * the entry, its records, queries of the stored rows and the common checks.
 */
public abstract class DBValidator extends Validator {
	protected String m_doctypeTable = "DOCTYPE";
	protected String m_doctypeGroupTable = "DOCTYPEGROUP";
	protected String m_doctypeUserTable = "DOCTYPEUSER";
	protected String m_deviceCategoryTable = "DEVICECAT";
	protected String m_locationTable = "LOCATION";
	protected String m_userTable = "IMUSER";
	protected String m_userLocationTable = "USERLOCATION";
	protected String m_userGroupTable = "USERGROUP";
	protected String m_attachmentTable = "ATTACHMENT";
	protected String m_schPatientTable = "SCHPATIENT";
	protected String m_schPatientInsurerTable = "SCHPATIENTINSURER";
	protected String m_schInsurerTable = "SCHINSURER";
	protected String m_schOrderTable = "SCHORDER";
	protected String m_schOrderInsurerTable = "SCHORDERINSURER";
	protected String m_schOrderReferrerTable = "SCHORDERREFERRER";
	protected String m_schProcedureTable = "SCHPROCEDURE";
	protected String m_schProcedureInterRelationTable = "SCHPROCINTERREL";
	protected String m_schCombinedProcedureTable = "SCHCOMBINEDPROC";
	protected String m_schDeviceProcedureTable = "SCHDEVICEPROC";
	protected String m_schDeviceTable = "SCHDEVICE";
	protected String m_schFacilityTable = "SCHFACILITY";

	/** the mandatory fields, each with the list its message goes to */
	private final Map<String, MessageList> m_mandatory = new LinkedHashMap<>();

	// ---- values of the entry

	/** @return the root record's current value, or null when it has no such field */
	public String getValue(String colId) {
		return m_rootRec.getCurrentValue(colId, null);
	}

	protected void setValue(String colId, String value) {
		m_rootRec.setValue(colId, value);
	}

	/** @return the root record's stored value, "" when there is none */
	protected String getDBValue(String colId) {
		return m_rootRec.getOldValue(colId, "");
	}

	protected LDSRecord getRootRec() {
		return m_rootRec;
	}

	/** @return the field's label for messages */
	protected String getLabel(String colId) {
		return LocalizedMessage.getSimpleMessage(colId);
	}

	protected String getFullLayoutType() {
		return m_layoutRoot.getFullLayoutType();
	}

	protected IMSession getSession() {
		return m_dataSource.getSession();
	}

	// ---- the refresh event

	protected String getRefreshType() {
		return m_dataSource.m_refreshType;
	}

	protected String getRefreshingColid() {
		return m_dataSource.m_refreshingColid;
	}

	protected String getRefreshingMacroID() {
		return m_dataSource.m_refreshingMacroID;
	}

	protected RecordIterator getRefreshingRecords() {
		return new RecordIterator(m_dataSource.m_refreshingRecords);
	}

	// ---- records

	/** @return the entry's records of the table, wherever they hang */
	protected RecordIterator getIterator(String table) {
		return new RecordIterator(m_entry.getRecords(table));
	}

	/** @return the stored row of the table with that ID */
	protected RecordIterator getExternalRecord(String table, String id) {
		return new RecordIterator(DBLDSEntry.queryByID(table, id));
	}

	/**
	 * @param cols the columns read back; the first names the table
	 * @param query a condition for each column: "v" equals, "!v" differs, "a;b" either, "v:" at
	 *        least, ":v" at most, "a:b" between, and for date-times "(from-to)()()" with either end open
	 * @return the stored rows that meet all conditions
	 */
	protected DBIterator getDBIterator(String[] cols, Properties query) {
		String table = tableOf(cols[0]);
		return new DBIterator(select(table, table, cols, query));
	}

	/**
	 * As getDBIterator, over the tables that the columns name: orders and device-procedure rows
	 * are joined through the order's procedure (the orders on a device).
	 */
	protected MTDBIterator getMTDBIterator(String[] cols, Properties query) {
		String table = tableOf(cols[0]);
		Set<String> tables = new HashSet<>(Arrays.asList(table));
		for (String col : query.stringPropertyNames()) {
			tables.add(tableOf(col));
		}
		String from = tables.size() == 1 ? table : m_schOrderTable + " JOIN " + m_schDeviceProcedureTable + " ON \"0EPI\" = \"0ZRI\"";
		return new MTDBIterator(select(table, from, cols, query));
	}

	private static List<LDSRecord> select(String table, String from, String[] cols, Properties query) {
		List<String> names = new ArrayList<>();
		for (String col : cols) {
			names.add(dbName(col));
		}
		List<String> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT " + String.join(", ", names) + " FROM " + from + " WHERE 1=1");
		for (String col : query.stringPropertyNames()) {
			String cond = query.getProperty(col);
			if (cond.startsWith("(")) {
				String[] range = cond.substring(1, cond.indexOf(')')).split("-", -1);
				sql.append(" AND ").append(range(dbName(col), range[0], range[1], params));
				continue;
			}
			List<String> either = new ArrayList<>();
			for (String alt : cond.split(";", -1)) {
				if (alt.startsWith("!")) {
					either.add(dbName(col) + " <> ?");
					params.add(alt.substring(1));
				} else if (alt.contains(":")) {
					String[] range = alt.split(":", -1);
					either.add(range(dbName(col), range[0], range[1], params));
				} else {
					either.add(dbName(col) + " = ?");
					params.add(alt);
				}
			}
			sql.append(" AND (").append(String.join(" OR ", either)).append(")");
		}
		return DBLDSEntry.query(table, sql.toString(), params);
	}

	/** @return the condition that the column lies between from and to; an empty end is open */
	private static String range(String column, String from, String to, List<String> params) {
		String cond = "1=1";
		if (!from.isEmpty()) {
			cond += " AND " + column + " >= ?";
			params.add(from);
		}
		if (!to.isEmpty()) {
			cond += " AND " + column + " <= ?";
			params.add(to);
		}
		return "(" + cond + ")";
	}

	private static String dbName(String colId) {
		return "\"" + IMBaseFieldManager.staticGetDbName(colId) + "\"";
	}

	/** @return the table that holds the field's column, or null */
	private static String tableOf(String colId) {
		try (PreparedStatement st = IMEnv.getDB().prepareStatement(
				"SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND COLUMN_NAME = ?")) {
			st.setString(1, IMBaseFieldManager.staticGetDbName(colId));
			ResultSet rs = st.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies values from the current record of from to the current record of to.
	 * @param fromTo pairs of the field to copy from and the field to copy to
	 * @param from null for the root record
	 * @param to null for the root record
	 */
	protected void copyValues(String[][] fromTo, RecordIterator from, RecordIterator to) {
		LDSRecord source = from == null ? m_rootRec : from.current();
		LDSRecord target = to == null ? m_rootRec : to.current();
		for (String[] pair : fromTo) {
			target.setValue(pair[1], source.getCurrentValue(pair[0], ""));
		}
	}

	/**
	 * Sets the column to the value on the stored rows of the table, except the rows whose keyCol
	 * holds keyValue.
	 * @param limit pairs of a column and a value: only rows holding these values change
	 */
	protected void setEachRecordsValue(String table, String col, String value, String keyCol, String keyValue, String... limit) {
		StringBuilder sql = new StringBuilder("UPDATE " + table + " SET " + dbName(col) + " = ? WHERE " + dbName(keyCol) + " <> ?");
		List<String> params = new ArrayList<>(Arrays.asList(value, keyValue));
		for (int i = 0; i + 1 < limit.length; i += 2) {
			sql.append(" AND ").append(dbName(limit[i])).append(" = ?");
			params.add(limit[i + 1]);
		}
		try (PreparedStatement st = DBLDSEntry.prepare(sql.toString(), params)) {
			st.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- checks

	/** an empty field is an error */
	protected void setMandatoryError(String colId) {
		m_mandatory.put(colId, m_errors);
	}

	/** an empty field is a warning */
	protected void setMandatoryWarning(String colId) {
		m_mandatory.put(colId, m_warnings);
	}

	protected void setMandatory(String colId, boolean mandatory) {
		if (mandatory) {
			setMandatoryError(colId);
		} else {
			m_mandatory.remove(colId);
		}
	}

	/** checks each mandatory field on each record of the entry whose table has it */
	protected void checkMandatory() {
		for (Map.Entry<String, MessageList> mandatory : m_mandatory.entrySet()) {
			for (LDSRecord rec : m_entry.getRecords(tableOf(mandatory.getKey()))) {
				checkFilled(rec, mandatory.getKey(), mandatory.getValue());
			}
		}
	}

	private void checkFilled(LDSRecord rec, String colId, MessageList messages) {
		if (isEmpty(rec.getCurrentValue(colId, ""))) {
			messages.add(message("VALIDATOR_MANDATORY", getLabel(colId)));
		}
	}

	/** a warning for each empty field */
	protected void shouldBeFilled(String[] colIds) {
		for (String colId : colIds) {
			checkFilled(m_rootRec, colId, m_warnings);
		}
	}

	/** an error when another stored row of the root table holds the field's value */
	protected void mustBeUnique(String colId, String page, boolean... flag) {
		if (!isEmpty(getValue(colId)) && !getOtherRows(colId).isEmpty()) {
			m_errors.add(message("VALIDATOR_NOT_UNIQUE", getLabel(colId), getValue(colId)));
		}
	}

	/** a warning for each other stored row of the root table that holds the field's value, naming its context values */
	protected void shouldBeUnique(String colId, String page, String... context) {
		if (isEmpty(getValue(colId))) {
			return;
		}
		for (LDSRecord other : getOtherRows(colId)) {
			List<String> values = new ArrayList<>();
			for (String col : context) {
				values.add(getLabel(col) + " " + other.getCurrentValue(col, ""));
			}
			m_warnings.add(message("VALIDATOR_SHOULD_BE_UNIQUE", getLabel(colId), getValue(colId), String.join(", ", values)));
		}
	}

	/** a warning when another stored row of the root table holds the same values in all these fields */
	protected void setPrimaryWarning(String[] colIds) {
		if (!getOtherRows(colIds).isEmpty()) {
			List<String> labels = new ArrayList<>();
			for (String col : colIds) {
				labels.add(getLabel(col));
			}
			m_warnings.add(message("VALIDATOR_DUPLICATE", String.join(", ", labels)));
		}
	}

	/** @return the stored rows of the root table, other than the root record's, with the same values in these fields */
	private List<LDSRecord> getOtherRows(String... colIds) {
		String table = m_rootRec.m_stable;
		List<String> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder("SELECT * FROM " + table + " WHERE 1=1");
		for (String col : colIds) {
			sql.append(" AND COALESCE(").append(dbName(col)).append(", '') = ?");
			params.add(isEmpty(getValue(col)) ? "" : getValue(col));
		}
		if (!m_rootRec.isNew()) {
			sql.append(" AND NOT (\"").append(String.join("\" = ? AND \"", m_rootRec.m_IDfieldDbName)).append("\" = ?)");
			params.addAll(m_rootRec.m_rowID);
		}
		return DBLDSEntry.query(table, sql.toString(), params);
	}

	/** an error with the message when the signed-in user's rights lack the right */
	protected void needRights(String right, String message) {
		RecordIterator user = getExternalRecord(m_userTable, getSession().m_userID);
		user.next();
		if (!IMTypeur.rightsIncluded(user.getValue("URGT"), right)) {
			m_errors.add(message);
		}
	}

	/** a warning with the message when no document of that doctype is attached to the root record */
	protected void shouldHaveAttachment(String message, String objectType, String doctypeName) {
		String sql = "SELECT * FROM " + m_attachmentTable + " JOIN " + m_doctypeTable + " ON \"ATDT\" = \"DTUI\""
				+ " WHERE \"ATOT\" = ? AND \"ATOI\" = ? AND \"DTNA\" = ?";
		if (DBLDSEntry.query(m_attachmentTable, sql, Arrays.asList(objectType, String.join(",", m_rootRec.m_rowID),
				doctypeName)).isEmpty()) {
			m_warnings.add(message);
		}
	}

	/**
	 * A warning, naming the fields cols of each such order, when the patient has another order of
	 * the procedure that starts within that many days of start.
	 */
	protected void shouldNotBeRelatedProcedures(String patientId, String procedure, String days, String start,
			String message, String[] cols) {
		GregorianCalendar from;
		try {
			from = getCalendarFromDate(start);
		} catch (IllegalArgumentException e) {
			return; // no start, no related order to find
		}
		GregorianCalendar to = getCalendarFromDate(start);
		from.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(days));
		to.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days));
		Properties p = new Properties();
		p.setProperty("0ZPI", patientId);
		p.setProperty("0ZRI", procedure);
		p.setProperty("0ZSS", "(" + Helper.calcDayTimeStr(from) + "-" + Helper.calcDayTimeStr(to) + ")()()");
		p.setProperty("0ZID", "!" + getValue("0ZID"));
		DBIterator orders = getDBIterator(cols, p);
		while (orders.next()) {
			StringBuilder text = new StringBuilder(message);
			for (String col : cols) {
				text.append(" ").append(orders.getValue(col));
			}
			m_warnings.add(text.toString());
		}
	}

	/** for users who sign in with the application's own password: both entries of it must match */
	protected void handlePw() {
		if (!m_rootRec.getCurrentValue("UPWD", "").equals(m_rootRec.getCurrentValue("UPW2", ""))) {
			m_errors.add(LocalizedMessage.getSimpleMessage("VALIDATOR_PASSWORDS_DIFFER"));
		}
	}

	// ---- dates

	/** @param date yyyyMMdd or yyyyMMddHHmmss; anything else throws IllegalArgumentException */
	protected GregorianCalendar getCalendarFromDate(String date) {
		return new TimeStamp(date).getCalendar();
	}

	/** @return the order's start 0ZSS when it is scheduled (status -40 or above), else now */
	protected GregorianCalendar getOrderCalendar(int status) {
		String start = getValue("0ZSS");
		return status >= -40 && !isEmpty(start) ? getCalendarFromDate(start) : new GregorianCalendar();
	}

	/** @return the sum of two HHmmss durations, as HHmmss */
	protected String addTimes(String a, String b) {
		int seconds = seconds(a) + seconds(b);
		return String.format("%02d%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	private static int seconds(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(2, 4)) * 60
				+ Integer.parseInt(time.substring(4, 6));
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static String message(String key, Object... args) {
		return LocalizedMessage.getCompoundMessage(key, new Format[args.length], args, false);
	}
}
