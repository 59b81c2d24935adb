package ch.renrinia.JWS;

import ch.renrinia.JWS.Exception.JWSException;
import ch.renrinia.JWS.Exception.JWSExceptionOrigin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.MimetypesFileTypeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JWebStorageHTTP implements JWebStorageInterface {
	private int root_id;
	private boolean is_connected;
	private JWSConnInfo conninfo;
	private String urlstr;

	private static final int READ_BUFFSIZE = 4096;
	private static final int WRITE_BUFFSIZE = 4096;

	public JWebStorageHTTP(JWSConnInfo conninfo) {
		root_id = -1;
		is_connected = false;

		this.conninfo = conninfo;
		if (!conninfo.getHost().startsWith("http://")
				&& !conninfo.getHost().startsWith("https://")) {
			if (conninfo.isSsl()) {
				urlstr = "https://" + conninfo.getHost();
			} else {
				urlstr = "http://" + conninfo.getHost();
			}
		} else {
			urlstr = conninfo.getHost();
		}
		if (urlstr.endsWith("/")) {
			urlstr = urlstr.substring(0, urlstr.length() - 1);
		}
		urlstr = urlstr + ":" + conninfo.getPort();
		if (conninfo.getDb().startsWith("/")) {
			urlstr = urlstr + conninfo.getDb();
		} else {
			urlstr = urlstr + "/" + conninfo.getDb();
		}

		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new JWebStorageCookieHandler());
		}
	}

	/**
	 * This method tries to connect to the server with the data given
	 * in the constructor.
	 * 
	 * @param String the password to use for connection
	 * @throws JWSException in case of Exception
	 */
	public void doConnect(char[] password) throws JWSException {

		if (is_connected) {
			return;
		}

		Properties postargs = new Properties();
		postargs.setProperty("USERNAME", conninfo.getUname());
		postargs.setProperty("PASSWORD", new String(password));

		Document doc = sendPost("xml_login.php", postargs);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			is_connected = true;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method disconnects from the server
	 * 
	 * @throws JWSException in case of Exception
	 */
	public void doDisconnect() throws JWSException {
		if (!is_connected) {
			return;
		}

		Document doc = sendRequest("xml_logout.php");
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			is_connected = false;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method returns the state of connection
	 * 
	 * @returns true if we have an established connection
	 */
	public boolean isConnected() {
		return is_connected;
	}

	/**
	 * This method returns the ID of the root directory
	 * 
	 * @returns int root id
	 * @throws JWSException in case of Exception
	 */
	public int getRootID() throws JWSException {
		if (!is_connected) {
			return -1;
		}

		if (root_id > 0) {
			return root_id;
		}

		Document doc = sendRequest("xml_getroot.php");
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			Element code_element = doc.getRootElement().getChild("code");
			root_id = Integer.parseInt(code_element.getTextNormalize());
			if (root_id < 1) {
				throw new JWSException(
						"Invalid root id " + root_id
								+ " returned from server.",
						JWSExceptionOrigin.LOGIC);
			}
			return root_id;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method creates a new directory within the given parent
	 * 
	 * @param int the id of the parent directory
	 * @param String the name of the new directory
	 * @returns int the id of the new directory
	 * @throws JWSException in case of Exception
	 */
	public int makeDirectory(int id, String name) throws JWSException {
		if (!is_connected) {
			return -1;
		}

		Properties postargs = new Properties();
		postargs.setProperty("DID", "" + id);
		postargs.setProperty("NAME", name);

		Document doc = sendPost("xml_makedirectory.php", postargs);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			Element code_element = doc.getRootElement().getChild("code");
			int new_id = Integer.parseInt(code_element.getTextNormalize());
			if (new_id < 1) {
				throw new JWSException(
						"Invalid directory id " + new_id
								+ " returned from server.",
						JWSExceptionOrigin.LOGIC);
			}
			return new_id;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method renames the given directory
	 * 
	 * @param int the id of the directory
	 * @param String the new name of the directory
	 * @throws JWSException in case of Exception
	 */
	public void renameDirectory(int id, String newname) throws JWSException {
		if (!is_connected) {
			return;
		}

		Properties postargs = new Properties();
		postargs.setProperty("DID", "" + id);
		postargs.setProperty("NEWNAME", newname);

		Document doc = sendPost("xml_renamedirectory.php", postargs);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			return;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method deletes the given directory. Be careful! Be warned!
	 * 
	 * @param int the id of the directory to delete
	 * @throws JWSException in case of Exception
	 */
	public void deleteDirectory(int id) throws JWSException {
		if (!is_connected) {
			return;
		}

		Properties postargs = new Properties();
		postargs.setProperty("DID", "" + id);

		Document doc = sendPost("xml_deletedirectory.php", postargs);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			return;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method returns information about the given directory such as name
	 * etc.
	 * 
	 * @param int the id of the directory to get information from
	 * @returns a JWSDirectoryInfo object with the information
	 * @throws JWSException in case of Exception
	 */
	public JWSDirectoryInfo getDirectoryInformation(int id)
			throws JWSException {
		if (!is_connected) {
			return null;
		}

		Properties postargs = new Properties();
		postargs.setProperty("DID", "" + id);

		Document doc = sendPost("xml_directoryinfo.php", postargs);
		throwErrorIfErrorDoc(doc);

		Element re = doc.getRootElement();
		if (re.getName().equals("directory")) {
			try {
				JWSDirectoryInfo retval = new JWSDirectoryInfo();
				retval.setId(Integer.parseInt(re.getAttributeValue("id")));
				retval.setName(re.getChildTextNormalize("name"));

				retval.setCreated(parseDate(re.getChildTextNormalize("created")));
				retval.setModified(parseDate(re
						.getChildTextNormalize("modified")));
				return retval;
			} catch (ParseException ex) {
				throw new JWSException("Error parsing date", ex,
						JWSExceptionOrigin.CLIENT);
			}
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method lists the directories within the given directory
	 * 
	 * @param int the id of the directory to list the sub-directories from
	 * @returns a LinkedList of JWSDirectoryInfo objects representing the
	 *          contents of the directory, or null if it is empty
	 * @throws JWSException in case of Exception
	 */
	public LinkedList<JWSDirectoryInfo> listDirectories(
			int id) throws JWSException {
		if (!is_connected) {
			return null;
		}

		Properties postargs = new Properties();
		postargs.setProperty("DID", "" + id);

		Document doc = sendPost("xml_listdirectories.php", postargs);
		throwErrorIfErrorDoc(doc);

		Element re = doc.getRootElement();
		if (re.getName().equals("directorylisting")) {
			List children = re.getChildren();
			if (children.size() == 0) {
				return null;
			} else {
				Iterator it = children.iterator();
				LinkedList<JWSDirectoryInfo> retval = new LinkedList<JWSDirectoryInfo>();
				while (it.hasNext()) {
					Element de = (Element) it.next();
					try {
						JWSDirectoryInfo di = new JWSDirectoryInfo();
						di.setId(Integer.parseInt(de.getAttributeValue("id")));
						di.setName(de.getChildTextNormalize("name"));
						di.setCreated(parseDate(de
								.getChildTextNormalize("created")));
						di.setModified(parseDate(de
								.getChildTextNormalize("modified")));
						retval.add(di);
					} catch (ParseException ex) {
						throw new JWSException("Error parsing date", ex,
								JWSExceptionOrigin.CLIENT);
					}
				}
				return retval;
			}
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method lists the files within the given directory
	 * 
	 * @param int the id of the directory to list the files from
	 * @returns a LinkedList of JWSFileInfo objects representing the contents
	 *          of the directory, or null if it is empty
	 * @throws JWSException in case of Exception
	 */
	public LinkedList<JWSFileInfo> listFiles(int id) throws JWSException {
		if (!is_connected) {
			return null;
		}

		Properties postargs = new Properties();
		postargs.setProperty("DID", "" + id);

		Document doc = sendPost("xml_listfiles.php", postargs);
		throwErrorIfErrorDoc(doc);

		Element re = doc.getRootElement();
		if (re.getName().equals("filelisting")) {
			List children = re.getChildren();
			if (children.size() == 0) {
				return null;
			} else {
				Iterator it = children.iterator();
				LinkedList<JWSFileInfo> retval = new LinkedList<JWSFileInfo>();
				while (it.hasNext()) {
					Element fe = (Element) it.next();
					try {
						JWSFileInfo fi = new JWSFileInfo();
						fi.setId(Integer.parseInt(fe.getAttributeValue("id")));
						fi.setName(fe.getChildTextNormalize("name"));
						fi.setType(fe.getChildTextNormalize("type"));
						fi.setSize(Integer
								.parseInt(fe.getChildTextNormalize("size")));
						fi.setOID(Integer.parseInt(fe
								.getChildTextNormalize("oid")));
						fi.setCreated(parseDate(fe
								.getChildTextNormalize("created")));
						fi.setModified(parseDate(fe
								.getChildTextNormalize("modified")));

						if (fe.getChildTextNormalize("hascomment").equals(
								"false")) {
							fi.setHasComment(false);
						} else {
							fi.setHasComment(true);
						}

						retval.add(fi);
					} catch (ParseException ex) {
						throw new JWSException("Error parsing date", ex,
								JWSExceptionOrigin.CLIENT);
					}
				}
				return retval;
			}
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method uploads a new file to the given directory
	 * 
	 * @param int the id of the directory to upload the file to
	 * @param File the file to upload!
	 * @returns the id of the uploaded file as reported by the server
	 * @throws JWSException in case of Exception
	 */
	public int uploadFile(int id, File file) throws JWSException {
		if (!is_connected) {
			return -1;
		}

		Document doc = sendFile(id, file);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			Element re = doc.getRootElement();
			return Integer.parseInt(re.getChildTextNormalize("code"));
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method downloads a file from the server
	 * 
	 * @param int the id of the file to be downloaded
	 * @param File destination on local disk
	 * @throws JWSException in case of Exception
	 */
	public void downloadFile(int id, File file) throws JWSException {
		if (!is_connected) {
			return;
		}

		if (file == null) {
			return;
		}

		if (file.isDirectory()) {
			JWSFileInfo fi = getFileInformation(id);
			File target = new File(file.getAbsolutePath() + "/" + fi.getName());
			try {
				String basepath = file.getCanonicalPath();
				if (!basepath.endsWith(File.separator)) {
					basepath = basepath + File.separator;
				}
				if (!target.getCanonicalPath().startsWith(basepath)) {
					throw new JWSException("Invalid file name " + fi.getName()
							+ " returned from server.",
							JWSExceptionOrigin.LOGIC);
				}
			} catch (IOException ex) {
				throw new JWSException("IO Error", ex,
						JWSExceptionOrigin.CLIENT);
			}
			file = target;
		}

		BufferedOutputStream fo = null;
		BufferedInputStream fi = null;
		HttpURLConnection conn = null;

		try {
			conn = getFile(id);
			fi = new BufferedInputStream(conn.getInputStream());
			fo = new BufferedOutputStream(new FileOutputStream(file));

			byte[] buff = new byte[READ_BUFFSIZE];
			int s = 0;
			while ((s = fi.read(buff, 0, READ_BUFFSIZE)) > 0) {
				fo.write(buff, 0, s);
			}
		} catch (FileNotFoundException ex1) {
			throw new JWSException("Error opening file", ex1,
					JWSExceptionOrigin.CLIENT);
		} catch (IOException ex2) {
			throw new JWSException("IO Error", ex2, JWSExceptionOrigin.CLIENT);
		} finally {
			try {
				if (fo != null) {
					fo.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(JWebStorageHTTP.class.getName()).log(
						Level.SEVERE, null, ex);
			}
			try {
				if (fi != null) {
					fi.close();
				}
			} catch (IOException ex) {
				Logger.getLogger(JWebStorageHTTP.class.getName()).log(
						Level.SEVERE, null, ex);
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * This method renames a file on the server.
	 * 
	 * @param int the id of the file to be renamed
	 * @param String the new name of the file
	 * @throws JWSException in case of Exception
	 */
	public void renameFile(int id, String newname) throws JWSException {
		if (!is_connected) {
			return;
		}

		Properties postargs = new Properties();
		postargs.setProperty("FILEID", "" + id);
		postargs.setProperty("NEWNAME", newname);

		Document doc = sendPost("xml_renamefile.php", postargs);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			return;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method deletes a file from the server. There's no way back, so be
	 * careful
	 * 
	 * @param int the id of the file to delete
	 * @throws JWSException in case of Exception
	 */
	public void deleteFile(int id) throws JWSException {
		if (!is_connected) {
			return;
		}

		Properties postargs = new Properties();
		postargs.setProperty("FILEID", "" + id);

		Document doc = sendPost("xml_deletefiles.php", postargs);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			return;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method returns more information about a file on the server
	 * 
	 * @param int the id of the file to retrieve information from
	 * @returns JWSFileInfo holding all the information
	 * @throws JWSException in case of Exception
	 */
	public JWSFileInfo getFileInformation(int id) throws JWSException {
		if (!is_connected) {
			return null;
		}

		Properties postargs = new Properties();
		postargs.setProperty("FID", "" + id);

		Document doc = sendPost("xml_fileinfo.php", postargs);
		throwErrorIfErrorDoc(doc);

		Element re = doc.getRootElement();
		if (re.getName().equals("file")) {
			try {
				JWSFileInfo retval = new JWSFileInfo();
				retval.setId(Integer.parseInt(re.getAttributeValue("id")));
				retval.setSize(Integer.parseInt(re
						.getChildTextNormalize("size")));
				retval.setOID(Integer.parseInt(re
						.getChildTextNormalize("oid")));
				retval.setName(re.getChildTextNormalize("name"));
				retval.setType(re.getChildTextNormalize("type"));

				retval.setCreated(parseDate(re.getChildTextNormalize("created")));
				retval.setModified(parseDate(re
						.getChildTextNormalize("modified")));

				if (re.getChildTextNormalize("hascomment").equals("false")) {
					retval.setHasComment(false);
				} else {
					retval.setHasComment(true);
				}
				return retval;
			} catch (ParseException ex) {
				throw new JWSException("Error parsing date", ex,
						JWSExceptionOrigin.CLIENT);
			}
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method returns the comment (if any) of a file off the server
	 * 
	 * @param int the id of the file to retrieve the comment from
	 * @returns a string with the comment, may be null or zero-length
	 * @throws JWSException in case of Exception
	 */
	public String getFileComment(int id) throws JWSException {
		if (!is_connected) {
			return null;
		}

		Properties postargs = new Properties();
		postargs.setProperty("FID", "" + id);

		Document doc = sendPost("xml_getfilecomment.php", postargs);
		throwErrorIfErrorDoc(doc);

		Element re = doc.getRootElement();
		if (re.getName().equals("filecomment")) {
			return re.getChildTextTrim("comment");
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	/**
	 * This method sets the comment of a file on the server
	 * 
	 * @param int the id of the file to work on
	 * @param String the comment to set
	 * @throws JWSException in case of Exception
	 */
	public void setFileComment(int id, String comment) throws JWSException {
		if (!is_connected) {
			return;
		}

		Properties postargs = new Properties();
		postargs.setProperty("FID", "" + id);
		postargs.setProperty("COMMENT", comment);

		Document doc = sendPost("xml_setfilecomment.php", postargs);
		throwErrorIfErrorDoc(doc);

		if (isAcknowledged(doc)) {
			return;
		} else {
			throw new JWSException("Unexpected answer received from server",
					JWSExceptionOrigin.LOGIC);
		}
	}

	public JWSConnInfo getConnInfo() {
		return conninfo.clone();
	}

	@Override
	public String toString() {
		return conninfo.getUname() + "_" + conninfo.getHost() + "_"
				+ conninfo.getPort() + "_" + conninfo.getDb();
	}

	private void checkConnection(HttpURLConnection conn) throws JWSException {
		try {
			if (conn.getResponseCode() != 200) {
				throw new JWSException("Webserver "
						+ conn.getURL().getHost()
						+ " answered with code: "
						+ conn.getResponseCode(), JWSExceptionOrigin.SERVER);
			}

			if (!conn.getContentType().contains("text/xml")) {
				throw new JWSException(
						"Webserver sent wrong content type: "
								+ conn.getContentType(),
						JWSExceptionOrigin.LOGIC);
			}
		} catch (IOException ex) {
			throw new JWSException("IO Error", ex, JWSExceptionOrigin.CLIENT);
		}
	}

	private void throwErrorIfErrorDoc(Document doc) throws JWSException {
		Element root = doc.getRootElement();
		if (!root.getName().equals("error")) {
			return;
		}

		Element errormsg = root.getChild("message");
		throw new JWSException("The server reported: "
				+ errormsg.getTextTrim(), JWSExceptionOrigin.LOGIC);
	}

	private boolean isAcknowledged(Document doc) {
		Element root = doc.getRootElement();
		if (!root.getName().equals("acknowledge")) {
			return false;
		}
		return true;
	}

	private Document sendPost(String file, Properties args)
			throws JWSException {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlstr + "/" + file);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.connect();

			PrintWriter output = new PrintWriter(connection.getOutputStream());
			Enumeration argsenum = args.keys();

			while (argsenum.hasMoreElements()) {
				String name = (String) argsenum.nextElement();
				String value = args.getProperty(name);
				if (argsenum.hasMoreElements()) {
					output.print(name + "=" + URLEncoder.encode(value, "UTF-8")
							+ "&");
				} else {
					output.print(name + "=" + URLEncoder.encode(value, "UTF-8"));
				}
			}

			output.close();
			checkConnection(connection);
			SAXBuilder builder = new SAXBuilder();
			builder.setValidation(true);
			return builder.build(connection.getInputStream());
		} catch (UnsupportedEncodingException ex) {
			throw new JWSException("Encoding error", ex,
					JWSExceptionOrigin.CLIENT);
		} catch (JDOMException ex1) {
			throw new JWSException(
					"Error while processing response from server", ex1,
					JWSExceptionOrigin.LOGIC);
		} catch (MalformedURLException ex2) {
			throw new JWSException("Invalid URL specified", ex2,
					JWSExceptionOrigin.LOGIC);
		} catch (IOException ex3) {
			throw new JWSException("IO Error", ex3, JWSExceptionOrigin.CLIENT);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private Document sendRequest(String file) throws JWSException {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlstr + "/" + file);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			checkConnection(connection);
			SAXBuilder builder = new SAXBuilder();
			builder.setValidation(true);
			return builder.build(connection.getInputStream());
		} catch (JDOMException ex1) {
			throw new JWSException(
					"Error while processing response from server", ex1,
					JWSExceptionOrigin.LOGIC);
		} catch (MalformedURLException ex2) {
			throw new JWSException("Invalid URL specified", ex2,
					JWSExceptionOrigin.LOGIC);
		} catch (IOException ex3) {
			throw new JWSException("IO Error", ex3, JWSExceptionOrigin.CLIENT);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Parses a date that the server sends in the form yyyy-MM-dd HH:mm:ss.SSSSSS. SimpleDateFormat
	 * would read its six-digit fraction as milliseconds; Timestamp reads it as the microseconds it
	 * is.
	 */
	private static Date parseDate(String text) throws ParseException {
		try {
			return java.sql.Timestamp.valueOf(text);
		} catch (IllegalArgumentException ex) {
			throw new ParseException(text, 0);
		}
	}

	private HttpURLConnection getFile(int fileid) throws JWSException {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlstr + "/retrieve.php?FID=" + fileid);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			if (connection.getResponseCode() != 200) {
				JWSException ex = new JWSException("Webserver "
						+ connection.getURL().getHost()
						+ " answered with code: "
						+ connection.getResponseCode(), JWSExceptionOrigin.SERVER);
				// The caller gets no connection to release, so it is released here.
				connection.disconnect();
				throw ex;
			}
			return connection;

		} catch (MalformedURLException ex2) {
			throw new JWSException("Invalid URL specified", ex2,
					JWSExceptionOrigin.LOGIC);
		} catch (IOException ex3) {
			throw new JWSException("IO Error", ex3, JWSExceptionOrigin.CLIENT);
		}
	}

	private Document sendFile(int id, File file) throws JWSException {
		HttpURLConnection connection = null;
		OutputStream fo = null;
		FileInputStream fi = null;

		try {
			if (!file.exists()) {
				throw new JWSException("Cannot upload non-existent file",
						JWSExceptionOrigin.LOGIC);
			}
			MimetypesFileTypeMap mftm = new MimetypesFileTypeMap();
			String boundary = "" + (long) (Math.random() * Math.pow(10, 8));
			StringBuilder preamblebuilder = new StringBuilder();
			preamblebuilder.append("--").append(boundary);
			preamblebuilder.append("\r\n");
			preamblebuilder
					.append("Content-Disposition: form-data; name=\"UPLOADFILE\"; filename=\"")
					.append(URLEncoder.encode(file.getName(), "UTF-8"))
					.append("\"");
			preamblebuilder.append("\r\n");
			preamblebuilder.append("Content-Type: ")
					.append(mftm.getContentType(file));
			preamblebuilder.append("\r\n");
			preamblebuilder.append("\r\n");
			String preamble = preamblebuilder.toString();

			StringBuilder appendixbuilder = new StringBuilder();
			appendixbuilder.append("\r\n--").append(boundary);
			appendixbuilder.append("\r\n");
			appendixbuilder
					.append("Content-Disposition: form-data; name=\"DOSTORE\"");
			appendixbuilder.append("\r\n");
			appendixbuilder.append("\r\n");
			appendixbuilder.append("Upload");
			appendixbuilder.append("\r\n");
			appendixbuilder.append("--").append(boundary);
			appendixbuilder.append("\r\n");
			appendixbuilder
					.append("Content-Disposition: form-data; name=\"DID\"");
			appendixbuilder.append("\r\n");
			appendixbuilder.append("\r\n");
			appendixbuilder.append("").append(id);
			appendixbuilder.append("\r\n");
			appendixbuilder.append("--").append(boundary).append("--");
			appendixbuilder.append("\r\n");
			String appendix = appendixbuilder.toString();

			int contentlength = preamble.length();
			contentlength += appendix.length();
			contentlength += file.length();

			URL url = new URL(urlstr + "/xml_upload.php");
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(contentlength);
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("Content-Length", "" + contentlength);

			connection.connect();
			fo = connection.getOutputStream();
			char[] tmp = preamble.toCharArray();
			for (int i = 0; i < tmp.length; i++) {
				fo.write(tmp[i]);
			}

			fi = new FileInputStream(file);
			byte[] buff = new byte[WRITE_BUFFSIZE];
			int s = 0;
			while ((s = fi.read(buff, 0, WRITE_BUFFSIZE)) > 0) {
				fo.write(buff, 0, s);
			}
			fi.close();

			tmp = appendix.toCharArray();
			for (int i = 0; i < tmp.length; i++) {
				fo.write(tmp[i]);
			}

			fo.close();
			checkConnection(connection);

			SAXBuilder builder = new SAXBuilder();
			builder.setValidation(true);
			return builder.build(connection.getInputStream());

		} catch (UnsupportedEncodingException ex) {
			throw new JWSException("Encoding error", ex,
					JWSExceptionOrigin.CLIENT);
		} catch (MalformedURLException ex2) {
			throw new JWSException("Invalid URL specified", ex2,
					JWSExceptionOrigin.LOGIC);
		} catch (IOException ex3) {
			throw new JWSException("IO Error", ex3, JWSExceptionOrigin.CLIENT);
		} catch (JDOMException ex1) {
			throw new JWSException(
					"Error while processing response from server", ex1,
					JWSExceptionOrigin.LOGIC);
		} catch (Throwable gex) {
			gex.printStackTrace();
			throw new JWSException(
					"Exception encountered while writing file to server", gex,
					JWSExceptionOrigin.CLIENT);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (fi != null) {
				try {
					fi.close();
				} catch (IOException ex) {
					Logger.getLogger(JWebStorageHTTP.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException ex) {
					Logger.getLogger(JWebStorageHTTP.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
		}
	}
}
