/*
 * A course with its id, its name and its list of classes, readable through getters only.
 */
package quaretia.io.quaretia.Model;

import java.util.List;

public class Course {
    private String courseId;
    private String courseName;
    private List<CourseClass> classes;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public List<CourseClass> getClasses() {
        return classes;
    }
}
