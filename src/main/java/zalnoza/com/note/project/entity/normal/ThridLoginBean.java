/*
 * Serializable holder of a third-party login profile: name, avatar image, openid and an integer
 * type, all public and mutable.
 */
package zalnoza.com.note.project.entity.normal;

import java.io.Serializable;

public class ThridLoginBean implements Serializable {
    public String name ;
    public String headImg ;
    public String openid ;
    public int type ;


    public ThridLoginBean(String name, String headImg, String openid, int type) {
        this.name = name;
        this.headImg = headImg;
        this.openid = openid;
        this.type = type;
    }


}
