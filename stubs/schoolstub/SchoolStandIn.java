/*
 * SchoolStandIn: a stand-in for the school's back end, which can't be had.
 *
 * It serves the app's calls (getTeacherClassSectionSubjects, getSectionMeetingDetails, addMeeting, ...)
 * from the seed data in school.json beside it; every answer is computed from that data and the
 * request's parameters, and meetings added through addMeeting / addZoomMeeting are kept in memory.
 * The app's URLs stay as written (school-api.example, school-portal.example, liveclass.example,
 * learning-portal.example): the run names this server as the JVM's HTTP and HTTPS proxy. So it is a
 * small HTTP/1.1 server on plain sockets that takes absolute-form and origin-form requests, and for
 * https takes CONNECT and serves the request inside a server-side TLS socket (the key comes from the
 * PKCS12 keystore named by -Dschool.keystore). The host name is ignored; requests route by path.
 *
 * System properties: school.data (seed folder, default stubs/schoolstub), school.keystore (default
 * target/stub-tls/server.p12), school.keystorePassword (default changeit).
 */
package schoolstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Serves the school back end's calls in process, acting as the JVM's HTTP and HTTPS proxy. An
 * accept thread hands each connection to a pool of daemon threads. serve() reads one request,
 * first wrapping the socket in server-side TLS after a CONNECT. answer() splits the path from the
 * query, and route() checks the path, method and schemaName before get(), addMeeting() or
 * addZoomMeeting() build a JSON reply. The seed is read once at construction; meetings starts as a
 * copy of its list and is guarded by synchronizing on it, because connection threads share it.
 * Unlike a real proxy, it forwards nothing to the named host.
 */
public class SchoolStandIn {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dir;
    private final Seed seed;
    private final List<Meeting> meetings;
    private final ServerSocket server;
    private final ExecutorService pool;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private SSLSocketFactory tls;

    // ---------------------------------------------------------------- life cycle

    /** Binds 127.0.0.1:port (0 for any free port) and serves on daemon threads; returns at once. */
    public static SchoolStandIn start(int port) throws IOException {
        return new SchoolStandIn(port);
    }

    private SchoolStandIn(int port) throws IOException {
        dir = new File(System.getProperty("school.data", "stubs/schoolstub"));
        Reader reader = new InputStreamReader(new FileInputStream(new File(dir, "school.json")), "UTF-8");
        try {
            seed = GSON.fromJson(reader, Seed.class);
        } finally {
            reader.close();
        }
        meetings = new ArrayList<Meeting>(seed.meetings);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "school-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        synchronized (open) {
            for (Socket s : open) {
                closeQuietly(s);
            }
        }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        SchoolStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("School stand-in (schema " + s.seed.schemaName + ", seed " + s.dir
                + ") listening on 127.0.0.1:" + s.port() + "; use it as the http and https proxy");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP over plain sockets

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                open.add(s);
                try {
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            serve(s);
                        }
                    });
                } catch (RejectedExecutionException stopped) {
                    closeQuietly(s);
                }
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("school stand-in: accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            Request r = read(s.getInputStream(), s.getOutputStream());
            if (r == null) {
                return;
            }
            if (!"CONNECT".equals(r.method)) {
                answer(s.getOutputStream(), r);
                return;
            }
            SSLSocketFactory factory;
            try {
                factory = tls();
            } catch (Throwable t) {     // an Error too: a broken TLS provider must not kill the thread silently
                System.err.println("school stand-in: no TLS for CONNECT " + r.target + ": " + t);
                write(s.getOutputStream(), 502, "text/plain", ("no TLS: " + t).getBytes("UTF-8"));
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            s.getOutputStream().flush();
            String host = r.target.contains(":") ? r.target.substring(0, r.target.lastIndexOf(':')) : r.target;
            // A real proxy would connect to the CONNECT target and relay bytes. Here the TLS
            // handshake is done in this process as the server, using the keystore's key. The
            // client is therefore shown that one certificate whatever host it asked for.
            SSLSocket ssl = (SSLSocket) factory.createSocket(s, host, s.getPort(), true);
            ssl.setUseClientMode(false);
            try {
                // Only one request is read inside the tunnel before both sockets are closed. With
                // plain HTTP, serve() likewise answers a single request per connection.
                Request inner = read(ssl.getInputStream(), ssl.getOutputStream());
                if (inner != null) {
                    answer(ssl.getOutputStream(), inner);
                }
            } finally {
                closeQuietly(ssl);
            }
        } catch (Throwable t) {
            System.err.println("school stand-in: " + t);
        } finally {
            open.remove(s);
            closeQuietly(s);
        }
    }

    private static Request read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) {
            line = line(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" +");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + line);
        }
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        r.target = parts[1];
        Map<String, String> headers = new HashMap<String, String>();
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        String length = headers.get("content-length");
        // Only Content-Length sizes a body. Unlike an HTTP/1.1 server, it does not decode a
        // chunked Transfer-Encoding, so such a body is read as empty and its bytes are left
        // unread. A CONNECT never reads a body, since TLS bytes follow its head.
        r.body = new byte[length == null || "CONNECT".equals(r.method) ? 0 : Integer.parseInt(length)];
        if (r.body.length > 0 && "100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes("ISO-8859-1"));
            out.flush();
        }
        new DataInputStream(in).readFully(r.body);
        return r;
    }

    /** One header line, read byte by byte so nothing past the head is consumed (TLS may follow a CONNECT). */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return b.size() == 0 ? null : b.toString("ISO-8859-1");
            }
            if (b.size() > 65536) {
                throw new IOException("header line too long");
            }
            b.write(c);
        }
        String s = b.toString("ISO-8859-1");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private void answer(OutputStream out, Request r) throws IOException {
        String target = r.target;
        int scheme = target.indexOf("://");
        if (scheme >= 0) {                       // absolute form: the host is ignored
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceFirst("^/+", "");
        Map<String, String> query = new HashMap<String, String>();
        if (mark >= 0) {
            for (String pair : target.substring(mark + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!key.isEmpty() && !query.containsKey(key)) {   // a name sent twice: the first wins
                    query.put(key, decode(eq < 0 ? "" : pair.substring(eq + 1)));
                }
            }
        }
        Reply reply = route(r.method, path, query, new String(r.body, "UTF-8"));
        write(out, reply.code, reply.type, reply.body);
    }

    private static void write(OutputStream out, int code, String type, byte[] body) throws IOException {
        // Only 200, 404, 405 and 502 get their standard reason phrases; any other code, such as a
        // 500, is sent with the reason Error.
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : code == 405 ? "Method Not Allowed"
                : code == 502 ? "Bad Gateway" : "Error";
        // Every reply carries Connection: close and is followed by closing the socket, instead of
        // HTTP/1.1's default persistent connection.
        String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes("ISO-8859-1"));
        out.write(body);
        out.flush();
    }

    // ---------------------------------------------------------------- TLS for CONNECT

    private synchronized SSLSocketFactory tls() throws Exception {
        if (tls == null) {
            String path = System.getProperty("school.keystore", "target/stub-tls/server.p12");
            char[] password = System.getProperty("school.keystorePassword", "changeit").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(path);
            try {
                store.load(in, password);
            } finally {
                in.close();
            }
            for (Enumeration<String> e = store.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                if (store.isKeyEntry(alias)) {
                    Certificate[] chain = store.getCertificateChain(alias);
                    KeyManager km = new OneKey(alias, (PrivateKey) store.getKey(alias, password),
                            Arrays.copyOf(chain, chain.length, X509Certificate[].class));
                    // The default provider's context (Conscrypt under Robolectric), no KeyManagerFactory:
                    // the JDK's SunJSSE can't be initialised there.
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(new KeyManager[] {km}, new TrustManager[] {new NoClientCertificates()}, null);
                    tls = context.getSocketFactory();
                    return tls;
                }
            }
            throw new KeyStoreException("no private key in " + path);
        }
        return tls;
    }

    /** Serves the one key and chain of the keystore. */
    private static class OneKey extends X509ExtendedKeyManager {
        private final String alias;
        private final PrivateKey key;
        private final X509Certificate[] chain;

        OneKey(String alias, PrivateKey key, X509Certificate[] chain) {
            this.alias = alias;
            this.key = key;
            this.chain = chain;
        }

        private String aliasFor(String keyType) {
            return keyType == null || keyType.equalsIgnoreCase(key.getAlgorithm()) ? alias : null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return aliasFor(keyType);
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            return aliasFor(keyType);
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return aliasFor(keyType) == null ? null : new String[] {alias};
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String name) {
            return alias.equals(name) ? chain.clone() : null;
        }

        @Override
        public PrivateKey getPrivateKey(String name) {
            return alias.equals(name) ? key : null;
        }
    }

    /** The server asks no client for a certificate; any offered is refused. */
    private static class NoClientCertificates implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("client certificates are not accepted");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("not a client");
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    // ---------------------------------------------------------------- the back end's paths

    private Reply route(String method, String path, Map<String, String> q, String body) throws IOException {
        if (path.equals("studentProfileDownload")) {
            String file = seed.files.get(arg(q.get("filePath")));
            return file == null ? new Reply(404, "text/plain", "no such file".getBytes("UTF-8"))
                    : new Reply(200, file.endsWith(".png") ? "image/png" : "image/jpeg",
                    Files.readAllBytes(new File(dir, file).toPath()));
        }
        boolean post = path.equals("addMeeting") || path.equals("addZoomMeeting");
        if (!KNOWN.contains(path)) {
            return json(404, status("404", "no such path: /" + path));
        } else if (post != method.equals("POST")) {
            return json(405, status("405", method + " is not served on /" + path));
        }
        Object answer;
        if (post) {
            MeetingRequest m;
            try {
                m = GSON.fromJson(body, MeetingRequest.class);
            } catch (JsonParseException e) {
                return json(200, status("400", "the body is not JSON: " + e.getMessage()));
            }
            if (m == null || !seed.schemaName.equals(arg(m.schemaName))) {
                answer = status("400", "unknown schemaName");
            } else {
                answer = path.equals("addMeeting") ? addMeeting(m) : addZoomMeeting(m);
            }
        } else if (!seed.schemaName.equals(arg(q.get("schemaName")))) {
            answer = status("400", "unknown schemaName");
        } else {
            answer = get(path, q);
        }
        return json(200, answer);
    }

    private static final Set<String> KNOWN = new HashSet<String>(Arrays.asList("getTeacherClassSectionSubjects",
            "getTestsForTeacherDashBoard", "getTeacherMeetingDetailsForHome", "getTeacherSectionMeetingDetails",
            "getSectionMeetingDetails", "getBranchHosts", "addMeeting", "addZoomMeeting", "getZAK",
            "getDefaultCourseClassByInstType", "getStudentSubjects", "getStudentTests", "getLastChaptersForPractice",
            "getStudentPendingHomeWorkCount", "getStudentOverallAttendance", "getTimeTableForStudentDashBoard"));

    private Object get(String path, Map<String, String> q) {
        String branchId = arg(q.get("branchId"));
        String sectionId = arg(q.get("sectionId"));
        String userId = arg(q.get("userId"));
        String month = arg(q.get("monthId"));
        String year = arg(q.get("yearId"));
        if (path.equals("getTeacherClassSectionSubjects")) {
            return ok("userClassSubjects", teacherClasses(userId));
        } else if (path.equals("getTestsForTeacherDashBoard")) {
            List<Object> tests = new ArrayList<Object>();
            for (Test t : sortedTests()) {
                if ("SCHEDULED".equals(t.status) && matches(userId, t.createdBy) && matches(branchId, t.branchId)) {
                    tests.add(obj("testId", t.testId, "testName", t.testName, "testStartDate", t.testStartDate,
                            "categoryName", t.category));
                }
            }
            return ok("TestCategories", tests);
        } else if (path.equals("getTeacherMeetingDetailsForHome")) {
            return ok("meetingdetails", meetings(branchId, null, userId, null, month, year));
        } else if (path.equals("getTeacherSectionMeetingDetails") || path.equals("getSectionMeetingDetails")) {
            boolean teacher = path.equals("getTeacherSectionMeetingDetails");
            List<Object> found = meetings(branchId, sectionId, teacher ? userId : null,
                    teacher ? arg(q.get("subjectId")) : null, month, year);
            return found.isEmpty() ? status("300", "no meetings") : ok("meetingdetails", found);
        } else if (path.equals("getBranchHosts")) {
            List<Object> hosts = new ArrayList<Object>();
            for (ZoomHost h : seed.zoomHosts) {
                if (matches(branchId, h.branchId)) {
                    hosts.add(obj("mail", h.mail));
                }
            }
            return ok("hostDetails", hosts);
        } else if (path.equals("getZAK")) {
            return zak(arg(q.get("meetNumber")), arg(q.get("host")));
        } else if (path.equals("getDefaultCourseClassByInstType")) {
            return ok("defaultCourseClasses", courses(branchId, arg(q.get("courseId")), arg(q.get("classId"))));
        } else if (path.equals("getTimeTableForStudentDashBoard")) {
            return ok("timeTableforStudentDB", timeTable(sectionId));
        }
        Student student = seed.student;                  // the rest are the student's
        if (!student.studentId.equals(arg(q.get("studentId")))) {
            return status("300", "unknown student");
        } else if (path.equals("getStudentSubjects")) {
            return ok("studentSub", studentSubjects(student, sectionId, arg(q.get("classId"))));
        } else if (path.equals("getStudentTests")) {
            return ok("StudentTest", studentTests(student, branchId, "active".equalsIgnoreCase(q.get("flag"))));
        } else if (path.equals("getLastChaptersForPractice")) {
            return ok("studentPracticeChapters", lastChapters(student));
        } else if (path.equals("getStudentPendingHomeWorkCount")) {
            int pending = 0;
            for (Homework h : seed.homework) {
                if (h.sectionId.equals(student.classCourseSectionId) && !h.submittedBy.contains(student.studentId)) {
                    pending++;
                }
            }
            return ok("pendingHW", String.valueOf(pending));
        }
        List<String> days = new ArrayList<String>();      // getStudentOverallAttendance
        for (AttendanceDays a : seed.attendanceDays) {
            if (a.sectionId.equals(student.classCourseSectionId)) {
                days.addAll(a.dates);
            }
        }
        int leaves = 0;
        for (Leave l : seed.leaves) {
            if (l.studentId.equals(student.studentId) && days.contains(l.date)) {
                leaves++;
            }
        }
        return ok("attendanceTakenDays", days.size(), "studentLeaves", leaves);
    }

    /** The teacher's courses, each with the classes and sections the teacher teaches and the subjects taught there. */
    private List<Object> teacherClasses(String userId) {
        List<Object> courses = new ArrayList<Object>();
        for (Course c : seed.courses) {
            List<Object> classes = new ArrayList<Object>();
            for (CourseClass cc : c.classes) {
                List<Object> sections = new ArrayList<Object>();
                for (Section s : seed.sections) {
                    List<String> taught = new ArrayList<String>();
                    for (Teaching t : seed.teaching) {
                        if (t.userId.equals(userId) && t.sectionId.equals(s.sectionId)
                                && s.courseId.equals(c.courseId) && s.classId.equals(cc.classId)) {
                            taught.addAll(t.subjectIds);
                        }
                    }
                    if (!taught.isEmpty()) {
                        sections.add(obj("sectionId", s.sectionId, "sectionName", s.sectionName,
                                "subjects", subjects(taught)));
                    }
                }
                if (!sections.isEmpty()) {
                    classes.add(obj("classId", cc.classId, "className", cc.className, "sections", sections));
                }
            }
            if (!classes.isEmpty()) {
                courses.add(obj("courseId", c.courseId, "courseName", c.courseName, "classes", classes));
            }
        }
        return courses;
    }

    /** The branch's courses with their classes and subjects; the asked-for course and class come first. */
    private List<Object> courses(String branchId, String courseId, String classId) {
        List<Object> courses = new ArrayList<Object>();
        for (Course c : seed.courses) {
            if (matches(branchId, c.branchId)) {
                List<Object> classes = new ArrayList<Object>();
                for (CourseClass cc : c.classes) {
                    Object o = obj("classId", cc.classId, "className", cc.className,
                            "subjects", subjects(cc.subjectIds));
                    classes.add(cc.classId.equals(classId) ? 0 : classes.size(), o);
                }
                Object o = obj("courseId", c.courseId, "courseName", c.courseName, "classes", classes);
                courses.add(c.courseId.equals(courseId) ? 0 : courses.size(), o);
            }
        }
        return courses;
    }

    /** The subjects of the student's class: the common ones and the electives the student chose. */
    private List<Subject> studentSubjects(Student student, String sectionId, String classId) {
        if (classId == null) {
            for (Section s : seed.sections) {
                if (s.sectionId.equals(sectionId == null ? student.classCourseSectionId : sectionId)) {
                    classId = s.classId;
                }
            }
        }
        List<String> chosen = new ArrayList<String>();
        for (Electives e : seed.studentElectives) {
            if (e.studentId.equals(student.studentId)) {
                chosen.addAll(e.subjectIds);
            }
        }
        List<Subject> out = new ArrayList<Subject>();
        for (Course c : seed.courses) {
            for (CourseClass cc : c.classes) {
                if (cc.classId.equals(classId)) {
                    for (Subject s : subjects(cc.subjectIds)) {
                        if ("NA".equals(s.electiveGroupId) || chosen.contains(s.subjectId)) {
                            out.add(s);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** The tests of the student's section grouped by category, each with the student's status. */
    private List<Object> studentTests(Student student, String branchId, boolean activeOnly) {
        Map<String, List<Object>> byCategory = new LinkedHashMap<String, List<Object>>();
        for (Test t : sortedTests()) {
            if (t.sectionIds.contains(student.classCourseSectionId) && matches(branchId, t.branchId)
                    && (!activeOnly || "SCHEDULED".equals(t.status))) {
                String status = "NOT_STARTED";
                for (Attempt a : seed.testAttempts) {
                    if (a.studentId.equals(student.studentId) && a.testId.equals(t.testId)) {
                        status = a.status;
                    }
                }
                if (!byCategory.containsKey(t.category)) {
                    byCategory.put(t.category, new ArrayList<Object>());
                }
                byCategory.get(t.category).add(obj("testId", t.testId, "testName", t.testName,
                        "testStartDate", t.testStartDate, "studentTestStatus", status));
            }
        }
        List<Object> groups = new ArrayList<Object>();
        for (Map.Entry<String, List<Object>> e : byCategory.entrySet()) {
            groups.add(obj("categoryName", e.getKey(), "tests", e.getValue()));
        }
        return groups;
    }

    /** The chapter last practised in each subject, the latest first. */
    private List<Object> lastChapters(Student student) {
        List<Practice> mine = new ArrayList<Practice>();
        for (Practice p : seed.practice) {
            if (p.studentId.equals(student.studentId)) {
                mine.add(p);
            }
        }
        Collections.sort(mine, new Comparator<Practice>() {
            @Override
            public int compare(Practice a, Practice b) {
                return byTime(b.practisedOn, a.practisedOn);
            }
        });
        List<Object> out = new ArrayList<Object>();
        Set<String> seen = new HashSet<String>();
        for (Practice p : mine) {
            Subject s = subject(p.subjectId);
            if (seen.add(p.subjectId) && s != null) {
                out.add(obj("subjectId", s.subjectId, "subjectName", s.subjectName, "chapterName", p.chapterName,
                        "contentType", s.contentType, "topicId", p.topicId, "topicName", p.topicName));
            }
        }
        return out;
    }

    private List<Object> timeTable(String sectionId) {
        List<Object> days = new ArrayList<Object>();
        for (TimeTable t : seed.timeTables) {
            if (t.sectionId.equals(sectionId)) {
                for (Day d : t.days) {
                    List<Object> periods = new ArrayList<Object>();
                    for (Period p : d.periods) {
                        boolean isBreak = "1".equals(p.isBreak);
                        Subject s = subject(p.subjectId);
                        periods.add(obj("isBreak", isBreak ? "1" : "0", "breakDesc", isBreak ? p.breakDesc : null,
                                "subjectName", isBreak || s == null ? null : s.subjectName));
                    }
                    days.add(obj("workingDayName", d.workingDayName, "periods", periods));
                }
            }
        }
        return days;
    }

    // ---------------------------------------------------------------- meetings

    /** Meetings matching every given filter (null: not given), the earliest first, as LiveClass JSON. */
    private List<Object> meetings(String branchId, String sectionId, String userId, String subjectId,
                                  String month, String year) {
        List<Meeting> found = new ArrayList<Meeting>();
        synchronized (meetings) {
            for (Meeting m : meetings) {
                if (matches(branchId, m.branchId) && matches(sectionId, m.sectionId) && matches(userId, m.createdBy)
                        && matches(subjectId, m.subjectId) && inMonth(m.startTime, month, year)) {
                    found.add(m);
                }
            }
        }
        Collections.sort(found, new Comparator<Meeting>() {
            @Override
            public int compare(Meeting a, Meeting b) {
                return byTime(a.startTime, b.startTime);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Meeting m : found) {
            Subject s = subject(m.subjectId);
            out.add(obj("subjectName", s == null ? null : s.subjectName, "meetName", m.meetName,
                    "meetNumber", m.meetNumber, "meetPassword", m.meetPassword, "meetType", m.meetType,
                    "meetLink", m.meetLink, "startTime", m.startTime, "endTime", m.endTime,
                    "duration", m.duration, "host", m.host));
        }
        return out;
    }

    private Object addMeeting(MeetingRequest r) {
        Meeting m = newMeeting(r, arg(r.meetingName), arg(r.startTime));
        if (m == null) {
            return status("400", "needed: branchId, sectionId, subjectId, meetingName, startTime (yyyy-MM-dd HH:mm)");
        }
        m.meetType = arg(r.meetingType) == null ? "General" : arg(r.meetingType);
        m.meetLink = arg(r.meetingLink);
        m.meetNumber = arg(r.meetingNumber);
        m.meetPassword = arg(r.meetingPassword);
        m.endTime = arg(r.endTime);
        synchronized (meetings) {
            meetings.add(m);
        }
        return ok("message", "Meeting added");
    }

    private Object addZoomMeeting(MeetingRequest r) {
        ZoomObj z = r.zoomObj == null ? new ZoomObj() : r.zoomObj;
        Meeting m = newMeeting(r, arg(z.topic), arg(z.startTime));
        if (m == null || arg(z.duration) == null || !arg(z.duration).matches("\\d+")) {
            return status("400", "needed: branchId, sectionId, subjectId, zoomObj {topic, host, duration, startTime}");
        }
        ZoomHost host = host(r.branchId, z.host);
        if (host == null) {
            return status("404", "no Zoom host " + z.host + " in this branch");
        } else if (!host.authorised) {
            return status("302", "the host has not authorised Zoom");
        }
        m.meetType = "ZOOM";
        m.host = host.mail;
        m.duration = arg(z.duration);
        m.meetPassword = randomOf("abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        synchronized (meetings) {
            do {
                m.meetNumber = "8" + randomOf("0123456789", 10);
            } while (meeting(m.meetNumber) != null);
            meetings.add(m);
        }
        return ok("meetNumber", m.meetNumber, "meetPassword", m.meetPassword);
    }

    private Meeting newMeeting(MeetingRequest r, String name, String startTime) {
        if (arg(r.branchId) == null || arg(r.sectionId) == null || arg(r.subjectId) == null || name == null
                || normalised(startTime) == null) {
            return null;
        }
        Meeting m = new Meeting();
        m.branchId = arg(r.branchId);
        m.courseId = arg(r.courseId);
        m.classId = arg(r.classId);
        m.sectionId = arg(r.sectionId);
        m.subjectId = arg(r.subjectId);
        m.createdBy = arg(r.createdBy);
        m.meetName = name;
        m.startTime = startTime;
        return m;
    }

    /** A fresh start token for a Zoom meeting of that host. */
    private Object zak(String meetNumber, String hostMail) {
        Meeting m;
        synchronized (meetings) {
            m = meeting(meetNumber);
        }
        if (m == null || !"ZOOM".equals(m.meetType)) {
            return status("404", "no Zoom meeting " + meetNumber);
        } else if (hostMail == null || !hostMail.equalsIgnoreCase(m.host)) {
            return status("403", "the meeting is not this host's");
        }
        ZoomHost h = host(m.branchId, m.host);
        if (h == null || !h.authorised) {
            return status("302", "the host has not authorised Zoom");
        }
        byte[] token = new byte[32];
        RANDOM.nextBytes(token);
        return ok("meetNumber", m.meetNumber, "token", Base64.getUrlEncoder().withoutPadding().encodeToString(token),
                "id", h.zoomUserId);
    }

    private Meeting meeting(String meetNumber) {
        for (Meeting m : meetings) {
            if (m.meetNumber != null && m.meetNumber.equals(meetNumber)) {
                return m;
            }
        }
        return null;
    }

    private ZoomHost host(String branchId, String mail) {
        for (ZoomHost h : seed.zoomHosts) {
            if (h.mail.equalsIgnoreCase(arg(mail)) && matches(arg(branchId), h.branchId)) {
                return h;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private Subject subject(String id) {
        for (Subject s : seed.subjects) {
            if (s.subjectId.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private List<Subject> subjects(List<String> ids) {
        List<Subject> out = new ArrayList<Subject>();
        for (String id : ids) {
            if (subject(id) != null) {
                out.add(subject(id));
            }
        }
        return out;
    }

    private List<Test> sortedTests() {
        List<Test> tests = new ArrayList<Test>(seed.tests);
        Collections.sort(tests, new Comparator<Test>() {
            @Override
            public int compare(Test a, Test b) {
                return byTime(a.testStartDate, b.testStartDate);
            }
        });
        return tests;
    }

    /** "2026-3-5 9:30" or "2026-03-05 09:30" as "2026-03-05 09:30"; null if it is not such a time. */
    static String normalised(String time) {
        String[] p = time == null ? new String[0] : time.trim().split("[- :]+");
        try {
            return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d", Integer.parseInt(p[0]),
                    Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]));
        } catch (RuntimeException e) {          // too few parts or not numbers
            return null;
        }
    }

    private static int byTime(String a, String b) {
        return String.valueOf(normalised(a)).compareTo(String.valueOf(normalised(b)));
    }

    private static boolean inMonth(String startTime, String month, String year) {
        String t = normalised(startTime);
        try {
            return t != null && (month == null || Integer.parseInt(t.substring(5, 7)) == Integer.parseInt(month))
                    && (year == null || Integer.parseInt(t.substring(0, 4)) == Integer.parseInt(year));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A parameter's value, or null where it is missing, empty or the string "null". */
    private static String arg(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null") ? null : value.trim();
    }

    private static boolean matches(String given, String value) {
        return given == null || given.equals(value);
    }

    private static String decode(String s) {
        try {
            // Unlike URLDecoder alone, a malformed escape such as a stray % does not fail the
            // request; the raw text is kept as the value.
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static String randomOf(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = obj("StatusCode", "200");
        m.putAll(obj(keysAndValues));
        return m;
    }

    private static Map<String, Object> status(String code, String message) {
        return obj("StatusCode", code, "Message", message);
    }

    private static Reply json(int code, Object body) throws UnsupportedEncodingException {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes("UTF-8"));
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static class Request {
        String method, target;
        byte[] body;
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    // ---------------------------------------------------------------- school.json and the POST bodies as Gson reads them

    private static class Seed {
        String schemaName;
        Student student;
        Map<String, String> files;
        List<Subject> subjects;
        List<Course> courses;
        List<Section> sections;
        List<Teaching> teaching;
        List<Electives> studentElectives;
        List<Test> tests;
        List<Attempt> testAttempts;
        List<Practice> practice;
        List<Homework> homework;
        List<AttendanceDays> attendanceDays;
        List<Leave> leaves;
        List<TimeTable> timeTables;
        List<ZoomHost> zoomHosts;
        List<Meeting> meetings;
    }

    private static class Student {
        String studentId, classCourseSectionId;
    }

    /** Serialised as it is for StudentSub and TeacherCCSSSubject (no contentType where the seed has none). */
    private static class Subject {
        String subjectId, subjectName, subjectGroup, electiveGroupId, contentType;
    }

    private static class Course {
        String courseId, courseName, branchId;
        List<CourseClass> classes;
    }

    private static class CourseClass {
        String classId, className;
        List<String> subjectIds;
    }

    private static class Section {
        String sectionId, sectionName, courseId, classId;
    }

    private static class Teaching {
        String userId, sectionId;
        List<String> subjectIds;
    }

    private static class Electives {
        String studentId;
        List<String> subjectIds;
    }

    private static class Test {
        String testId, testName, category, testStartDate, createdBy, branchId;
        List<String> sectionIds;
        String status;
    }

    private static class Attempt {
        String studentId, testId, status;
    }

    private static class Practice {
        String studentId, subjectId, chapterName, topicId, topicName, practisedOn;
    }

    private static class Homework {
        String sectionId;
        List<String> submittedBy;
    }

    private static class AttendanceDays {
        String sectionId;
        List<String> dates;
    }

    private static class Leave {
        String studentId, date;
    }

    private static class TimeTable {
        String sectionId;
        List<Day> days;
    }

    private static class Day {
        String workingDayName;
        List<Period> periods;
    }

    private static class Period {
        String isBreak, breakDesc, subjectId;
    }

    private static class ZoomHost {
        String branchId, mail, zoomUserId;
        boolean authorised;
    }

    private static class Meeting {
        String branchId, courseId, classId, sectionId, subjectId, createdBy;
        String meetName, meetType, meetLink, meetNumber, meetPassword, host, startTime, endTime, duration;
    }

    private static class MeetingRequest {
        String schemaName, branchId, classId, courseId, sectionId, subjectId, createdBy;
        String meetingLink, meetingType, meetingPassword, meetingNumber, meetingName, startTime, endTime;
        ZoomObj zoomObj;
    }

    private static class ZoomObj {
        String topic, host, duration, startTime;
    }
}
