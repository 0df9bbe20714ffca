/*
 * A course's name and id. It is Serializable with a fixed serialVersionUID, so its serialized form
 * does not rest on a computed class hash.
 */
package quaretia.io.quaretia.Model;

import java.io.Serializable;

public class TeacherCCSSObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private String courseName;
    private String courseId;

    public String getCourseName() {
        return courseName;
    }

    public String getCourseId() {
        return courseId;
    }
}
