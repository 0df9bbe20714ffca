/*
 * A class within a course: its id, its name and the subjects taught in it, readable through
 * getters only.
 */
package quaretia.io.quaretia.Model;

import java.util.List;

public class CourseClass {
    private String classId;
    private String className;
    private List<StudentSub> subjects;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public List<StudentSub> getSubjects() {
        return subjects;
    }
}
