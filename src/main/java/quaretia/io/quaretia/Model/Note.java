/*
 * A checklist note as read from the local database: its row id, its text and a completed flag
 * stored as an int.
 */
package quaretia.io.quaretia.Model;

public class Note {
    private int id;
    private String note;
    private int completed;

    public Note(int id, String note, int completed) {
        this.id = id;
        this.note = note;
        this.completed = completed;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    /** 1 when the note is done, 0 otherwise. */
    public int isCompleted() {
        return completed;
    }
}
