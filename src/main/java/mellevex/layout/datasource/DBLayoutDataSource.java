package mellevex.layout.datasource;

import mellevex.imsession.IMSession;

/**
 * The data behind a layout whose records are stored in the database, from its root table.
 */
public class DBLayoutDataSource extends LayoutDataSource {
	public String m_rootTable;

	public DBLayoutDataSource(IMSession session, String rootTable, String layoutType) {
		m_session = session;
		m_rootTable = rootTable;
		m_layoutType = layoutType;
	}
}
