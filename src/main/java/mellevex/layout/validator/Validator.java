package mellevex.layout.validator;

import mellevex.imsession.IMSession;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.LDSRecord;
import mellevex.layout.datasource.LayoutDataSource;

/**
 * Checks the entry of a layout before it is stored, and fills in fields while it is edited.
 * Errors keep the entry from being stored; warnings are shown to the user.
 */
public abstract class Validator {
	protected MessageList m_errors;
	protected MessageList m_warnings;
	protected LayoutDataSource m_dataSource;
	protected DBLDSEntry m_entry;
	protected LDSRecord m_rootRec;
	protected LayoutDataSource m_layoutRoot;

	/**
	 * @param layoutType e.g. "schOrder" or "pacsStudyEdit.Order"
	 * @return the validator Default + layout name + Validator, or DefaultValidator when there is none
	 */
	public static Validator getValidator(String layoutType) {
		String name = Validator.class.getPackage().getName() + ".Default" + layoutType.split("\\.")[0] + "Validator";
		try {
			return (Validator) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return new DefaultValidator();
		}
	}

	/**
	 * Validates the data source's entry.
	 * @return true when there is no error
	 */
	public boolean check(IMSession session, LayoutDataSource dataSource, MessageList errors, MessageList warnings) {
		boolean ok = doErrors(session, dataSource, errors, null);
		doWarnings(session, dataSource, warnings, null, null);
		return ok;
	}

	/** fills in fields and sets the mandatory ones; runs before the checks */
	protected abstract void preValidate();

	protected abstract void validate();

	/** checks the fields set mandatory in preValidate */
	protected void checkMandatory() {
	}

	public abstract String getValue(String colId);

	/**
	 * Runs preValidate, the mandatory checks and validate, and adds the errors.
	 * @return true when there is no error
	 */
	protected boolean doErrors(IMSession session, LayoutDataSource dataSource, MessageList errors, String colId) {
		m_dataSource = dataSource;
		m_layoutRoot = dataSource;
		m_entry = dataSource.m_entry;
		m_rootRec = m_entry.getRootRecord();
		m_errors = new MessageList();
		m_warnings = new MessageList();
		preValidate();
		checkMandatory();
		validate();
		errors.addAll(m_errors);
		return m_errors.isEmpty();
	}

	/** adds the warnings of the run of doErrors */
	protected void doWarnings(IMSession session, LayoutDataSource dataSource, MessageList warnings, String colId, String value) {
		warnings.addAll(m_warnings);
	}
}
