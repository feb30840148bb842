/*
 * Field-less event: its type alone is the signal, with no data.
 */
package zalnoza.com.note.project.entity.eventbus;

public class EventBusNoteTypeChangeEntity {


    public EventBusNoteTypeChangeEntity(){
    }
}
