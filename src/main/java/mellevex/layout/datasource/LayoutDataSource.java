package mellevex.layout.datasource;

import mellevex.imsession.IMSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The data behind a layout (an edit form): the session, the layout type (e.g. "schPatient.CheckIn"),
 * the entry being edited and, on a refresh, the event that caused it.
 */
public class LayoutDataSource {
	public IMSession m_session;
	public String m_layoutType;
	public DBLDSEntry m_entry;
	/** "fieldChange", "button" or "recDel"; null on a plain save */
	public String m_refreshType;
	/** the field that changed, or the field of the deleted records */
	public String m_refreshingColid;
	/** the button that was pressed */
	public String m_refreshingMacroID;
	/** the records where the refresh happened */
	public List<LDSRecord> m_refreshingRecords = new ArrayList<>();

	public IMSession getSession() {
		return m_session;
	}

	public String getFullLayoutType() {
		return m_layoutType;
	}
}
