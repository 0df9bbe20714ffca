/*
 * An online class session as a read-only record: the subject, the meeting's name, number,
 * password, type and link, its start and end times, its duration and its host. Every field, times
 * and duration included, is a String, so any parsing or formatting is left to the code that reads
 * it.
 */
package quaretia.io.quaretia.Model;

public class LiveClass {
    private String subjectName;
    private String meetName;
    private String meetNumber;
    private String meetPassword;
    private String meetType;
    private String meetLink;
    private String startTime;
    private String endTime;
    private String duration;
    private String host;

    public String getSubjectName() {
        return subjectName;
    }

    public String getMeetName() {
        return meetName;
    }

    public String getMeetNumber() {
        return meetNumber;
    }

    public String getMeetPassword() {
        return meetPassword;
    }

    public String getMeetType() {
        return meetType;
    }

    public String getMeetLink() {
        return meetLink;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getHost() {
        return host;
    }
}
