/*
 * A test as a teacher sees it: its name and start date, read-only.
 */
package quaretia.io.quaretia.Model;

public class TeacherTestsObj {
    private String testName;
    private String testStartDate;

    public String getTestName() {
        return testName;
    }

    public String getTestStartDate() {
        return testStartDate;
    }
}
