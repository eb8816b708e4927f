package mellevex.imsession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the application, from mellevex.properties; a system property of the same name
 * takes precedence.
 */
public class IMEnvBase {
	private static final Properties SETTINGS = new Properties();
	static {
		try (InputStream in = IMEnvBase.class.getResourceAsStream("/mellevex.properties")) {
			SETTINGS.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getEnv(String name) {
		return System.getProperty(name, SETTINGS.getProperty(name));
	}
}
