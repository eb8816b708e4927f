package mellevex.jsputil;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.LDSRecord;

import java.util.Arrays;
import java.util.List;

/**
 * The plugins of the application (table PLUGIN: name PGNM, user limit PGLM) and the table of each
 * user's plugin settings.
 */
public class PluginToolbox {
	public static final String PLUGINPERUSERTBL = "PLUGINPERUSER";

	/** @return the names of all plugins */
	public static String[] getAllPlugins() {
		List<LDSRecord> rows = DBLDSEntry.query("PLUGIN", "SELECT \"PGNM\" FROM PLUGIN ORDER BY \"PGNM\"", Arrays.asList());
		String[] plugins = new String[rows.size()];
		for (int i = 0; i < plugins.length; i++) {
			plugins[i] = rows.get(i).getCurrentValue("PGNM", "");
		}
		return plugins;
	}

	/** @return the plugin's user limit; negative when it has none */
	public static int getLimitForPlugin(String plugin) {
		return Integer.parseInt(DBLDSEntry.queryByID("PLUGIN", plugin).get(0).getCurrentValue("PGLM", ""));
	}
}
