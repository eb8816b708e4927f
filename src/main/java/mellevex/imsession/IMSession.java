package mellevex.imsession;

import javax.servlet.http.HttpServletRequest;

/**
 * The session of a signed-in user: the servlet request being handled and the user's ID (USID).
 */
public class IMSession {
	public HttpServletRequest request;
	public String m_userID;

	public IMSession(HttpServletRequest request, String userID) {
		this.request = request;
		m_userID = userID;
	}
}
