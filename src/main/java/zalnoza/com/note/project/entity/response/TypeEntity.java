/*
 * Holds a type list response whose payload entries carry id, name, parent, a selection flag and an
 * order, with toString methods rendering the envelope and each entry as text.
 */
package zalnoza.com.note.project.entity.response;

import java.io.Serializable;
import java.util.List;

public class TypeEntity {

    public String id;
    public String app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    @Override
    public String toString() {
        // Concatenation turns null fields into the text null, and payload prints through
        // List.toString, which calls PayloadBean.toString for each entry.
        return "TypeEntity{" +
                "id='" + id + '\'' +
                ", app='" + app + '\'' +
                ", path='" + path + '\'' +
                ", res='" + res + '\'' +
                ", type='" + type + '\'' +
                ", status=" + status +
                ", token=" + token +
                ", paramz=" + paramz +
                ", payload=" + payload +
                '}';
    }

    /**
     * Only this nested class is Serializable; with no explicit serialVersionUID the runtime
     * derives one from the class shape, so field changes break reading earlier serialized data.
     */
    public static class PayloadBean implements Serializable {

        public String type;
        public String id;
        public String name;
        public String parent;
        public boolean isSelect;

        /**
         * Sets only type; the other fields stay null, false or 0.
         */
        public PayloadBean(String type) {
            this.type = type;
        }

        public PayloadBean() {
        }

        public int order;


        @Override
        public String toString() {
            // Leaves out isSelect; new PayloadBean("a") prints PayloadBean{type='a', id='null',
            // name='null', parent='null', order=0}.
            return "PayloadBean{" +
                    "type='" + type + '\'' +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", parent='" + parent + '\'' +
                    ", order=" + order +
                    '}';
        }
    }
}
