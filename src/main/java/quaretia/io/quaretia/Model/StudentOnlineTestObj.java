/*
 * A student's view of one online test: its name, its start date and the student's status for it,
 * all Strings.
 */
package quaretia.io.quaretia.Model;

public class StudentOnlineTestObj {
    private String testName;
    private String testStartDate;
    private String studentTestStatus;

    public String getTestName() {
        return testName;
    }

    public String getTestStartDate() {
        return testStartDate;
    }

    public String getStudentTestStatus() {
        return studentTestStatus;
    }
}
