/*
 * A subject as offered to a student: its id, name, group, elective group id and content type, kept
 * as Strings and readable through getters only.
 */
package quaretia.io.quaretia.Model;

public class StudentSub {
    private String subjectId;
    private String subjectName;
    private String subjectGroup;
    private String electiveGroupId;
    private String contentType;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectGroup() {
        return subjectGroup;
    }

    public String getElectiveGroupId() {
        return electiveGroupId;
    }

    public String getContentType() {
        return contentType;
    }
}
