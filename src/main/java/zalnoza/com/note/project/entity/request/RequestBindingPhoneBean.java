/*
 * Request body pairing a third-party openId with a phone number, plus name, picture, and province
 * and city ids, all set only by the constructor.
 */
package zalnoza.com.note.project.entity.request;

public class RequestBindingPhoneBean {

    String openId ;
    String  phone ;
    String name ;
    String pic ;
    String proviceId ;
    String cityId ;
    public RequestBindingPhoneBean(String openId, String phone, String name, String pic, String proviceId, String cityId) {
        this.openId = openId;
        this.phone = phone;
        this.name = name;
        this.pic = pic;
        this.proviceId = proviceId;
        this.cityId = cityId;
    }
}
