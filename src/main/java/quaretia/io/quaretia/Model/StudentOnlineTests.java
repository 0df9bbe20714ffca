/*
 * Holds a list of online tests; getTests returns it, or null if unset.
 */
package quaretia.io.quaretia.Model;

import java.util.List;

public class StudentOnlineTests {
    private List<StudentOnlineTestObj> tests;

    public List<StudentOnlineTestObj> getTests() {
        return tests;
    }
}
