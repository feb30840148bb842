package zd.doc.baselib.http;

import com.google.gson.Gson;

/**
 * One shared Gson for the request bodies and the answers.
 */
public class GsonWrapper {

    private static GsonWrapper instance;
    private final Gson gson = new Gson();

    private GsonWrapper() {
    }

    public static synchronized GsonWrapper instanceOf() {
        if (instance == null) {
            instance = new GsonWrapper();
        }
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * The object read from json, or null where json is not JSON of that shape.
     */
    public <T> T parseJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
