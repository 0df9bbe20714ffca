/*
 * A teaching subject's id, name and content type as read-only strings. It is Serializable, and the
 * fixed serialVersionUID lets older serialized instances still load after compatible field
 * changes.
 */
package quaretia.io.quaretia.Model;

import java.io.Serializable;

public class TeacherCCSSSubject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String subjectId;
    private String subjectName;
    private String contentType;

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getContentType() {
        return contentType;
    }
}
