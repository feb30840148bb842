package zd.doc.baselib.http;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * The answers come as base64 of gzip data.
 */
public class Gzip {

    /**
     * The gunzipped UTF-8 text of base64 text, or "" when it can't be read.
     */
    public static String uncompress(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
