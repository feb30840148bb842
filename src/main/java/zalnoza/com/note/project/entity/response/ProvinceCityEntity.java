/*
 * Holds a two-level location list: each payload entry is a province with its own list of cities,
 * all as public fields without logic.
 */
package zalnoza.com.note.project.entity.response;

import java.util.List;

public class ProvinceCityEntity {

    public String id;
    public String app;
    public String path;
    public String res;
    public String type;
    public int status;
    public Object token;
    public List<?> paramz;
    public List<PayloadBean> payload;

    public static class PayloadBean {

        public String proviceId;
        public String proviceName;
        /**
         * Null until assigned, like every reference field in these classes.
         */
        public List<CityInfoBean> cityInfo;

        public static class CityInfoBean {

            public String cityId;
            public String cityName;
        }
    }
}
