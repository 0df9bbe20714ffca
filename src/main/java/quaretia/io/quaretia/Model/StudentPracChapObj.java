/*
 * A chapter a student practised: the subject and chapter names, the content type, and the topic's
 * id and name, all Strings exposed through getters only.
 */
package quaretia.io.quaretia.Model;

public class StudentPracChapObj {
    private String subjectName;
    private String chapterName;
    private String contentType;
    private String topicId;
    private String topicName;

    public String getSubjectName() {
        return subjectName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }
}
