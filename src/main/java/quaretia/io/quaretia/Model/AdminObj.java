/*
 * Holds one user name, exposed by a getter and no setter.
 */
package quaretia.io.quaretia.Model;

public class AdminObj {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
