package mellevex.jsputil;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Where users sign in (their auth target: "EP" for the application's own password, "SYSTEM", or
 * the ID of an LDAP configuration).
 */
public class IMAdminToolbox {
	/** @return the auth target of the group (IMGROUP.GRAT) */
	public static String getGroupAuthTarget(String group) throws IMException, SQLException {
		try (PreparedStatement st = IMEnv.getDB().prepareStatement("SELECT \"GRAT\" FROM IMGROUP WHERE \"GRID\" = ?")) {
			st.setString(1, group);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				throw new IMException("unknown group " + group);
			}
			return rs.getString(1);
		}
	}

	/** @return the auth target of the system (setting SYSAUTHTARGET) */
	public static String getSysAuthTarget() {
		return IMEnvBase.getEnv("SYSAUTHTARGET");
	}
}
