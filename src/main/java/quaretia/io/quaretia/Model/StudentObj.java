/*
 * Holds a student's name and id, the ids and names of their course, class and branch, a
 * class-course-section id and a profile picture value, all as strings. Only getters are declared,
 * and nothing in this class assigns the fields, so on a plain new instance every getter returns
 * null.
 */
package quaretia.io.quaretia.Model;

public class StudentObj {
    private String studentName;
    private String studentId;
    private String courseId;
    private String courseName;
    private String classId;
    private String className;
    private String classCourseSectionId;
    private String branchId;
    private String branchName;
    private String profilePic;

    public String getStudentName() {
        return studentName;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getClassCourseSectionId() {
        return classCourseSectionId;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
