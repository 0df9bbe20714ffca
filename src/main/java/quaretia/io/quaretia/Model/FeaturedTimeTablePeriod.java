/*
 * One timetable period: a break flag kept as a String, a break description and a subject name, all
 * read-only.
 */
package quaretia.io.quaretia.Model;

public class FeaturedTimeTablePeriod {
    private String isBreak;
    private String breakDesc;
    private String subjectName;

    public String getIsBreak() {
        return isBreak;
    }

    public String getBreakDesc() {
        return breakDesc;
    }

    public String getSubjectName() {
        return subjectName;
    }
}
