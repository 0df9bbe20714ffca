/*
 * A teacher's user name, user id and branch id, held as Strings with getters only.
 */
package quaretia.io.quaretia.Model;

public class TeacherObj {
    private String userName;
    private String userId;
    private String branchId;

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getBranchId() {
        return branchId;
    }
}
