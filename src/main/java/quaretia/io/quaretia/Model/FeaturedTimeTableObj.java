/*
 * One working day of a timetable: the day's name and its list of periods, read-only.
 */
package quaretia.io.quaretia.Model;

import java.util.List;

public class FeaturedTimeTableObj {
    private String workingDayName;
    private List<FeaturedTimeTablePeriod> periods;

    public String getWorkingDayName() {
        return workingDayName;
    }

    public List<FeaturedTimeTablePeriod> getPeriods() {
        return periods;
    }
}
