/*
 * Event payload carrying a single note id for subscribers.
 */
package zalnoza.com.note.project.entity.eventbus;

public class EventBusNoteBuyEntity {
    public String  noteId ;

    public EventBusNoteBuyEntity( String noteId) {
        this.noteId = noteId;
    }
}
